/*
 * Builds small JSON objects holding errcode and errmsg, from separate values or from an Error
 * instance.
 */
package renranex.game.lib.core.analytics;

import renranex.game.lib.core.err.Error;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMsg {
    public static JSONObject toJsonString(int errcode, String errmsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errcode", errcode);
            json.put("errmsg", errmsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null error yields an empty object rather than null, and a JSONException is only printed.
     */
    public static JSONObject toJsonString(Error error) {
        JSONObject json = new JSONObject();
        if (error != null) {
            try {
                json.put("errcode", error.code);
                json.put("errmsg", error.msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
