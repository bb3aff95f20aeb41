/*
 * Encodes and decodes the JSON messages exchanged with the game on the cloud device. encode puts
 * the string parameters under "data" next to the package, action name and checked flag. decode
 * flattens "data" back into a map and adds the action.
 */
package elvetia.gamebox;

import com.baidu.operationsdk.commonlib.OperationAction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 与云设备上游戏之间的透传消息: {"pkg":包名,"action":动作,"checked":是否校验,"data":{参数}}
 */
public class TransparentMessageCodec {

    public static String encode(String pkg, OperationAction action, Map<String, String> params) {
        return encode(pkg, action, params, true);
    }

    public static String encode(String pkg, OperationAction action, Map<String, String> params, boolean checked) {
        try {
            // The action is written by its enum name, so decode returns that name, for example
            // "CLOUD_LOGIN". A null params becomes an empty data object.
            return new JSONObject().put("pkg", pkg).put("action", action.name()).put("checked", checked)
                    .put("data", new JSONObject(params == null ? new HashMap<String, String>() : params)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 参数加"action"; 不是本格式的消息时为null
     */
    public static Map<String, String> decode(String message) {
        try {
            JSONObject obj = new JSONObject(message);
            JSONObject data = obj.optJSONObject("data");
            Map<String, String> params = new HashMap<>();
            // A message without a data object fails here on null and returns null, and so does one
            // without an action. A data key named "action" is overwritten by the top-level action.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, data.optString(key));
            }
            params.put("action", obj.getString("action"));
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 消息在云设备上的接收方: 游戏包
     */
    public static String getSignature(String pkgName) {
        return pkgName;
    }
}
