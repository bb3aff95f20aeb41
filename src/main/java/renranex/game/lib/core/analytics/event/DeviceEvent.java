/*
 * Reports device hardware and identity details tagged "device". getP gathers ids, brand, model, OS
 * version and level, screen size and resolution from AppInfo and DeviceUtils into a head and body
 * payload. send skips posting once a stored preference flag is set, and onSendSuccess sets that
 * flag after an HTTP 200, so after one success later events are not posted. The Context given to
 * the constructor serves both the preference lookups and the device queries.
 */
package renranex.game.lib.core.analytics.event;

import android.content.Context;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.utils.DeviceUtils;
import renranex.game.lib.core.utils.PreferencesUtils;

import org.json.JSONObject;

public class DeviceEvent extends BaseEvent<DeviceEvent> {
    /**
     * Preference key for the flag that marks the device info as already posted.
     */
    public static final String SPKEY_DEVICE_INFO_SEND = "sp_device_event_send";
    private Context context;

    /**
     * Builds a new event on each call; whether it posts depends on the flag checked in send.
     */
    public static synchronized void sendDeviceEvent(Context context) {
        new DeviceEvent(context).send();
    }

    public DeviceEvent(Context context) {
        super(BASE);
        this.context = context;
    }

    @Override
    public JSONObject getP() {
        String deviceId = AppInfo.getDeviceId();
        String appUserId = AppInfo.getAppUuid();
        String imei = DeviceUtils.getIMEI(context);
        String androidId = DeviceUtils.getAndroidId(context);
        String deviceBrand = DeviceUtils.getDeviceBrand();
        String deviceModel = DeviceUtils.getDeviceModel();
        String buildVersion = DeviceUtils.getBuildVersion();
        // Concatenation with an empty string turns numbers into text, and a null screen size
        // becomes the text null.
        String buildLevel = "" + DeviceUtils.getBuildLevel();
        String physicsScreenSize = "" + DeviceUtils.getPhysicsScreenSize(context);
        String resolution = DeviceUtils.getResolution(context);
        String oaid = AppInfo.getOaid();

        try {
            JSONObject dwObj = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("appUuid", appUserId);
            data.put("imei", (imei != null ? imei : ""));
            data.put("sysid", (androidId != null ? androidId : ""));
            data.put("sysos", "android");
            data.put("syslevel", buildLevel);
            data.put("sysversion", buildVersion);
            data.put("phonebrand", deviceBrand);
            data.put("phonetype", deviceModel);
            data.put("screensize", physicsScreenSize);
            data.put("resolution", resolution);
            data.put("oaid", oaid != null ? oaid : "");

            JSONObject comm = new JSONObject();
            comm.put("deviceid", deviceId);
            comm.put("corpkey", corpKey);
            comm.put("clttm", System.currentTimeMillis());
            comm.put("channel", (AppInfo.getChannel() != null ? AppInfo.getChannel() : ""));

            dwObj.put("head", comm);
            dwObj.put("body", data);

            return dwObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void send() {
        // Checked before super.send, so a skipped call leaves mRetryTimes unchanged, and a resend
        // after a failed reply also passes this check.
        boolean sended = PreferencesUtils.getBoolean(context, SPKEY_DEVICE_INFO_SEND, false);
        if (sended) {
            return;
        }
        super.send();
    }

    @Override
    public void onSendSuccess() {
        PreferencesUtils.setBoolean(context, SPKEY_DEVICE_INFO_SEND, true);
    }

    @Override
    public String getF() {
        return "device";
    }


}
