/*
 * Holds three constant integer arrays of attribute identifiers: 21 theme entries, 2 color entries
 * and 2 platform entries.
 */
package alarm.settings;

public abstract class StyleableIds {
    /**
     * The references are final, but elements can still be changed, so writing into them alters
     * what every reader sees.
     */
    public static final int[] themeAttrIds = {
            2130903264,
            2130903265,
            2130903266,
            2130903267,
            2130903268,
            2130903269,
            2130903505,
            2130903813,
            2130903818,
            2130903870,
            2130903945,
            2130904004,
            2130904005,
            2130904006,
            2130904007,
            2130904008,
            2130904009,
            2130904010,
            2130904037,
            2130904157,
            2130904386
    };
    public static final int[] colorAttrIds = {
            2130903618,
            2130903620
    };
    public static final int[] androidAttrIds = {
            16843039,
            16843040
    };
}
