/*
 * Reads the optional trial and timeout durations plus two pass-through strings from a JSON
 * request, for RunnableApplyDevice.createPassParams to forward. Missing durations become -1 and
 * missing strings null, so createPassParams leaves them out of the request body.
 */
package renranex.game.lib.core.kp.net;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class ExtraParams {
    public long availableTimeOut; //试玩时长
    public long foregroundTimeout; //前台游戏时长
    public long backgroundTimeout;  //后台游戏时长
    public String extTransData; //透传字段
    public String vmsMockInfo; //VMS环境模拟字段

    boolean queue = false;

    /**
     * A null argument is caught and still yields an instance, with every duration 0 and both
     * strings null.
     */
    public static ExtraParams readApplyParams(JSONObject jsonObject) {

        ExtraParams extraParams = new ExtraParams();
        try {
            extraParams.availableTimeOut = jsonObject.optLong("availableTime", -1);
            extraParams.foregroundTimeout = jsonObject.optLong("foregroundTimeout", -1);
            extraParams.backgroundTimeout = jsonObject.optLong("backgroundTimeout", -1);

            try {
                JSONObject jo = jsonObject.optJSONObject("extInfo");
                // extInfo is read only when it is a non-empty object, so both strings stay null
                // otherwise.
                if (jo != null && jo.length() > 0) {
                    extraParams.extTransData = jo.optString("extTransData", null);
                    extraParams.vmsMockInfo = jo.optString("vmsMockInfo", null);
                }
            } catch (Exception e) {
                Logger.Error(e.getMessage());
            }
        } catch (Exception e) {
            Logger.Error(e.getMessage());
        }
        return extraParams;
    }
}
