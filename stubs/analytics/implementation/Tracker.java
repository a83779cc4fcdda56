// Stand-in for the analytics SDK's hit (its query parameters): one hit as key/value pairs.
package analytics.implementation;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();

    public Tracker() {
    }

    public Tracker(Tracker base) {
        values.putAll(base.values);
    }

    public synchronized Tracker set(Fields field, String value) {
        return put(field.toString(), value);
    }

    public synchronized Tracker setFloat(Fields field, Float value) {
        return set(field, value == null ? null : String.valueOf(value));
    }

    public synchronized Tracker put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }

    public synchronized String get(Fields field) {
        return values.get(field.toString());
    }

    public synchronized String get(String key) {
        return values.get(key);
    }
}
