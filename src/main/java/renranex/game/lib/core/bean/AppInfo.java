/*
 * Builds one process-wide holder of app and device identity. init parses the SDK version, OAID and
 * channel from a caller's map, then resolves a device id, a per-install UUID and a user-agent
 * string, which the static getters read back. Every getter returns null until init has run, and
 * only the first init call takes effect. The device id is looked up in preferences, then in an SD
 * file, then from the device, and is copied into that file; the UUID is kept only in preferences.
 */
package renranex.game.lib.core.bean;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

import renranex.game.lib.core.utils.DeviceUtils;
import renranex.game.lib.core.utils.FileUtils;
import renranex.game.lib.core.utils.Md5Util;
import renranex.game.lib.core.utils.PreferencesUtils;

public class AppInfo {
    public static final String KEY_EVENT_APP_UUID     = "kp_kit_base_appuuid";
    public static final String KEY_EVENT_DEVICE_ID    = "kp_kit_base_deviceid";
    /**
     * Set once by the first init call and null before that.
     */
    private static AppInfo info;
    public        String    sdkVerName;
    public        int       sdkVerCode;
    public        String    sdkVerType;
    private       Context   context;
    private       String    deviceId;
    private       String    appUuid;
    private       String    userAgent;
    private       String    oaid;
    public        String    channel;
    public final int    coreVerCode;
    public final String coreVerName;

    /**
     * Later calls are ignored even if they pass a different context or map, so the first map's
     * values stay for the life of the process.
     */
    public static void init(Context context, Map<String, Object> map) {
        if (info == null) {
            info = new AppInfo(context, map);
        }
    }

    public static AppInfo getInstance() {
        return info;
    }

    private AppInfo(Context context, Map<String, Object> map) {
        this.context = context;
        // A bad type stops only the rest of its own group. A non-String sdkVerName leaves
        // sdkVerCode at 0 and sdkVerType null, but oaid and channel are still read. A null map
        // fails each group the same way.
        try {
            sdkVerName   = map.containsKey("sdkVerName") ? (String) map.get("sdkVerName") : "";
            sdkVerCode   = map.containsKey("sdkVerCode") ? (int) map.get("sdkVerCode") : 1;
            sdkVerType   = map.containsKey("sdkVerType") ? (String) map.get("sdkVerType") : "";
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            oaid         = map.containsKey("oaid")       ? (String) map.get("oaid"       ) : "";
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            channel      = map.containsKey("channel")    ? (String) map.get("channel"    ) : null;
        } catch (Exception e){
            e.printStackTrace();
        }
        // These final fields are assigned outside the try blocks so every path sets them.
        coreVerCode = 1;
        coreVerName = "1.0.3";
        // Runs after parsing because the user agent is built from sdkVerName.
        initData();
    }

    private void initData() {
        initDeviceId();
        initAppUuid();
        initUserAgent();
    }

    private void initUserAgent() {
        String baseUA = "";
        try {
            String ua = System.getProperty("http.agent");
            if (ua != null) {
                // Keeps everything from the first "(": "Dalvik/2.1.0 (Linux; U; Android 11)" gives
                // "(Linux; U; Android 11)". If there is no "(", indexOf returns -1, substring
                // throws, and baseUA stays empty.
                baseUA = ua.substring(ua.indexOf("("));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With sdkVerName "1.0" this gives "KPClient/1.0 (Linux; U; Android 11)"; a null
        // sdkVerName prints as "null".
        userAgent = "KPClient/" + sdkVerName + " " + baseUA;
    }

    private void initDeviceId() {
        // Looks in preferences first, then the SD file, then asks the device.
        deviceId = PreferencesUtils.getString(context, KEY_EVENT_DEVICE_ID, null);
        if (deviceId == null) {
            // The file is named by the hash of the key, and an id found here is not copied back
            // into preferences.
            deviceId = FileUtils.readSDFile(Md5Util.md5(KEY_EVENT_DEVICE_ID));
        }
        if (deviceId == null) {
            deviceId = DeviceUtils.getDeviceId(context);
            if (deviceId != null) {
                PreferencesUtils.setString(context, KEY_EVENT_DEVICE_ID, deviceId);
            }
        }
        // Writes the file only when it is missing, so an existing file is never overwritten.
        if (!FileUtils.existSDFile(Md5Util.md5(KEY_EVENT_DEVICE_ID)) && deviceId != null) {
            FileUtils.writeSDFile(Md5Util.md5(KEY_EVENT_DEVICE_ID), deviceId);
        }
    }

    private void initAppUuid() {
        appUuid = PreferencesUtils.getString(context, KEY_EVENT_APP_UUID, null);
        if (appUuid == null) {
            // Hashes a new random UUID. Because it is stored only in preferences, clearing app
            // data produces a different value.
            appUuid = Md5Util.md5(UUID.randomUUID().toString());
            if (appUuid != null) {
                PreferencesUtils.setString(context, KEY_EVENT_APP_UUID, appUuid);
            }
        }
    }

    public static String getDeviceId() {
        return info != null ? info.deviceId : null;
    }

    public static String getAppUuid() {
        return info != null ? info.appUuid : null;
    }

    public static String getOaid() {
        return info != null ? info.oaid : null;
    }

    public static String getUserAgent() {
        return info != null ? info.userAgent : null;
    }

    public static String getSdkVerName() {
        return info != null ? info.sdkVerName : null;
    }

    public static String getSdkVerType() {
        return info != null ? info.sdkVerType : null;
    }

    public static String getChannel() {
        return info != null ? info.channel : null;
    }

    @Override
    public String toString() {
        // oaid, channel and sdkVerType are not included in this text.
        return "AppInfo{" + "context=" + context + ", deviceId='" + deviceId + '\'' + ", appUuid='" + appUuid + '\'' + ", userAgent='" + userAgent + '\'' + ", sdkVerName='" + sdkVerName + '\'' + ", sdkVerCode='" + sdkVerCode + '\'' + ", coreVerName='" + coreVerName + '\'' + ", coreVerCode='" + coreVerCode + '\'' + '}';
    }
}
