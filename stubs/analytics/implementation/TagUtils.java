// Stand-in for the analytics SDK's log-tag helper.
package analytics.implementation;

public final class TagUtils {
    private TagUtils() {
    }

    public static String tagFor(Class<?> type) {
        return "Analytics:" + type.getSimpleName();
    }
}
