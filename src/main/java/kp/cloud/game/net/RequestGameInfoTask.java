package kp.cloud.game.net;

import android.content.Context;

import org.json.JSONObject;

import kp.cloud.game.GameInfo;
import kp.cloud.game.utils.DeviceUtils;

/**
 * The server's info of one game for this user: execute(corpId, pkgName).
 */
public class RequestGameInfoTask extends RequestTask<GameInfo> {
    public RequestGameInfoTask(Context context) {
        super(context);
    }

    @Override
    protected String path(String... params) throws Exception {
        return "/kp/api/cp/game/info?corpKey=" + encode(params[0]) + "&pkgName=" + encode(params[1])
                + "&uuid=" + encode(DeviceUtils.getAndroidId(mContext));
    }

    @Override
    protected GameInfo parse(Object data) {
        return GameInfo.parse((JSONObject) data);
    }
}
