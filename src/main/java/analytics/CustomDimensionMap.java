/*
 * Holds dimension values in a concurrent map and serializes them as a JSON object string.
 */
package analytics;

import analytics.implementation.TagUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CustomDimensionMap {
    private static final String tag = TagUtils.tagFor(CustomDimensionMap.class);
    private final Map dimensions = new ConcurrentHashMap();

    public int size() {
        return this.dimensions.size();
    }

    @Override
    public String toString() {
        // An empty map yields null rather than the text {}.
        JSONObject jsonObject = new JSONObject(this.dimensions);
        if (jsonObject.length() > 0) {
            return jsonObject.toString();
        }
        return null;
    }
}
