/*
 * Parses a response envelope into a Result that is itself a copy of the data object, so data
 * fields can be read directly on it, with code and msg kept beside them.
 */
package elvetia.gamebox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新接口应答 {"code":0,"msg":"","data":{...}} 的解析. 结果本身即为data对象, 另带code与msg.
 */
public class QueueResponseParser {

    public static class Result extends JSONObject {
        public final int code;
        public final String msg;
        public final JSONObject data;

        Result(int code, String msg, JSONObject data) throws JSONException {
            // A missing or non-object data becomes an empty object while the data field stays
            // null; for example, {"code":5} gives an empty Result with code 5.
            super(data == null ? "{}" : data.toString());
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public boolean isSuccess() {
            return code == 0;
        }
    }

    public static Result parse(String response) throws JSONException {
        JSONObject envelope = new JSONObject(response);
        // A missing code defaults to -1, so it never counts as success.
        return new Result(envelope.optInt("code", -1), envelope.optString("msg"), envelope.optJSONObject("data"));
    }

    public static Result parseResult(String response) throws JSONException {
        return parse(response);
    }
}
