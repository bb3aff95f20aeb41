/*
 * Builds the app-level analytics event tagged "app": a head with the session identity copied from
 * BASE plus the current user id and channel, and a body with platform, SDK version, SDK type and
 * user agent. The payload is built once and cached in mReqParams, so retries resend identical
 * values. sendDeviceEvent creates one event and sends it at once.
 */
package renranex.game.lib.core.analytics.event;

import android.content.Context;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent extends BaseEvent<AppEvent> {
    private static final String CLIENT_INFO_FILE = "MobClickAgent_ClientInfo.txt";

    public static void sendDeviceEvent(Context context) {
        new AppEvent(context).send();
    }

    public AppEvent(Context context) {
        super(BASE);
    }

    @Override
    public synchronized JSONObject getP() {
        if (mReqParams == null || mReqParams.length() <= 0) {
            try {
                mReqParams = new JSONObject();

                // head参数
                JSONObject fObj = new JSONObject();
                fObj.put("initid", initid);
                fObj.put("sessionid", sessionid);
                fObj.put("deviceid", deviceid);
                fObj.put("clttm", System.currentTimeMillis());
                fObj.put("corpkey", corpKey);
                // userid, channel and the body strings fall back to empty strings, so those keys
                // are present even when AppInfo returns null.
                fObj.put("userid", AppInfo.getAppUuid() != null ? AppInfo.getAppUuid() : "");
                fObj.put("channel", (AppInfo.getChannel() != null ? AppInfo.getChannel() : ""));

                // body参数
                JSONObject pObj = new JSONObject();
                // The platform value is fixed, while the SDK fields and user agent are read from
                // AppInfo on every build.
                pObj.put("from", "android");
                String sdkver = AppInfo.getSdkVerName();
                pObj.put("sdkver", sdkver != null ? sdkver : "");
                String sdktype = AppInfo.getSdkVerType();
                pObj.put("sdktype", sdktype != null ? sdktype : "");
                String ua = AppInfo.getUserAgent();
                pObj.put("ua", ua != null ? ua : "");

                mReqParams.put("head", fObj);
                mReqParams.put("body", pObj);
                return mReqParams;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return mReqParams;
        }
        return null;
    }

    @Override
    public String getF() {
        return "app";
    }
}
