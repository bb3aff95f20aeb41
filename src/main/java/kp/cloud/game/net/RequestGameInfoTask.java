/*
 * Requests one game's info for the corp key and package name, sent with the device id, and parses
 * the "d" object into a GameInfo.
 */
package kp.cloud.game.net;

import android.content.Context;

import org.json.JSONObject;

import kp.cloud.game.GameInfo;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.utils.PreferencesUtils;

/**
 * The server's info of one game for this user: execute(corpId, pkgName). The user is the phone's id as the
 * SDK gives it to the PaaS, kept in the SDK core's preferences before the SDK's first init in this process.
 */
public class RequestGameInfoTask extends RequestTask<GameInfo> {
    public RequestGameInfoTask(Context context) {
        super(context);
    }

    @Override
    protected String path(String... params) throws Exception {
        // The id comes from AppInfo first, then from the stored preference; when both are null,
        // encode sends an empty value.
        return "/kp/api/cp/game/info?corpKey=" + encode(params[0]) + "&pkgName=" + encode(params[1])
                + "&uuid=" + encode(AppInfo.getDeviceId() != null ? AppInfo.getDeviceId()
                : PreferencesUtils.getString(mContext, AppInfo.KEY_EVENT_DEVICE_ID, null));
    }

    @Override
    protected GameInfo parse(Object data) {
        return GameInfo.parse((JSONObject) data);
    }
}
