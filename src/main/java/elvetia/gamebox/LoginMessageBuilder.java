/*
 * Flattens the top-level entries of a JSON object string into strings and passes them, with the
 * game's package, to TransparentMessageCodec, which wraps them as a checked message.
 */
package elvetia.gamebox;

import android.content.Context;

import com.baidu.operationsdk.commonlib.OperationAction;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 登录透传消息: 把JSON对象形式的登录参数编码为发给云端游戏的CLOUD_LOGIN消息
 */
public class LoginMessageBuilder {
    private static final LoginMessageBuilder INSTANCE = new LoginMessageBuilder();

    /**
     * The context is ignored; all callers share one instance, which holds no state.
     */
    public static LoginMessageBuilder getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * @return 参数不是JSON对象时为null
     */
    public String build(GameInfoInner game, String params) {
        try {
            JSONObject obj = new JSONObject(params);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into a string, so nested objects and arrays travel
                // as their JSON text and a number as, for example, "3".
                map.put(key, obj.optString(key));
            }
            return TransparentMessageCodec.encode(game.getPkgName(), OperationAction.CLOUD_LOGIN, map);
        } catch (Exception e) {
            return null;
        }
    }
}
