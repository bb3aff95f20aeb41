/*
 * Reads one key, with a fixed fallback when the key is absent or holds JSON null: null for
 * strings, -1 for ints, 0 for longs and false for booleans. A present value of the wrong type also
 * falls back, except that optString turns a non-string value into its string form.
 */
package renranex.game.lib.core.kp.net;

import org.json.JSONObject;

public class JsonUtils {
    public static String optString(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    public static int optInt(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return -1;
        }
        return jsonObject.optInt(key, -1);
    }

    public static long optLong(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return 0;
        }
        return jsonObject.optLong(key);
    }

    public static boolean optBoolean(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return false;
        }
        return jsonObject.optBoolean(key, false);
    }
}
