// Stand-in for the analytics SDK's query parameter names.
package analytics.implementation;

public enum Fields {
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME("e_n"),
    EVENT_VALUE("e_v"),
    CAMPAIGN_NAME("_rcn"),
    CAMPAIGN_KEYWORD("_rck"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar");

    private final String key;

    Fields(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
