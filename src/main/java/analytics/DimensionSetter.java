/*
 * Validates a custom dimension and stores it on a Tracker under the key "dimension" followed by
 * its index.
 */
package analytics;

import analytics.implementation.TagUtils;
import analytics.implementation.Tracker;
import app.log.Logger2;

public abstract class DimensionSetter {
    private static final String tag = TagUtils.tagFor(DimensionSetter.class);

    private static String dimensionName(int dimensionId) {
        return "dimension" + dimensionId;
    }

    public static boolean setDimension(Tracker tracker, int index, String dimensionValue) {
        // Indexes below 1 are logged and rejected with false, leaving the tracker unchanged.
        if (index < 1) {
            Logger2.tag(tag).logWarning(null, "dimensionId should be great than 0 (arg: %d)", Integer.valueOf(index));
            return false;
        }
        if (dimensionValue != null && dimensionValue.length() > 255) {
            dimensionValue = dimensionValue.substring(0, 255);
            Logger2.tag(tag).logInfo("dimensionValue was truncated to 255 chars.");
        }
        // An empty string, including none left after trimming, is stored as null.
        if (dimensionValue != null && dimensionValue.length() == 0) {
            dimensionValue = null;
        }
        // Index 3, for example, is stored under the key dimension3.
        tracker.put(dimensionName(index), dimensionValue);
        return true;
    }
}
