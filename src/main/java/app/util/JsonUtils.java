/*
 * Converts in both directions: a map to JSON text, and a JSON object's top-level keys to a map of
 * strings.
 */
package app.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Converts between flat maps and JSON objects.
 */
public class JsonUtils {

    /**
     * Nested maps become nested objects.
     */
    public static String toJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString gives the value as text, so numbers and booleans become strings and nested
            // objects or arrays become their JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
