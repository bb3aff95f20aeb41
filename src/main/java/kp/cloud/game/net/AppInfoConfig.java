/*
 * Loads the corp's app settings in a background thread and stores the JSON "d" object as a string
 * in the preferences. The getters parse that stored string on each call and read one field each,
 * falling back to the JSON defaults.
 */
package kp.cloud.game.net;

import android.content.Context;

import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.ProferencesUtils;

import org.json.JSONObject;

/**
 * The app's settings from the game server, kept in the preferences: the last answer stays in use
 * when a later load fails.
 */
public class AppInfoConfig {
    private static final String KEY_APP_CONFIG = "kp_kit_app_config";

    /** Fetches the settings of the corp in the background. */
    public static void loadConfig(Context context, final String corpId) {
        // Only the application context goes into the thread, so an Activity passed in is not held
        // by the request.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                JSONObject json = RequestTask.get("/kp/api/cp/app/config?corpKey=" + RequestTask.encode(corpId));
                // Only an answer with code 0 replaces the stored settings; a failed request or any
                // other code leaves the previous ones in place.
                if (json.getInt("c") == 0) {
                    ProferencesUtils.setString(app, KEY_APP_CONFIG, json.getJSONObject("d").toString());
                }
            } catch (Exception e) {
                Logger.error("AppInfoConfig", e.getMessage());
            }
        }).start();
    }

    /**
     * Missing or unreadable stored settings give an empty object, so the getters return null, 0 or
     * false.
     */
    private static JSONObject config(Context context) {
        try {
            return new JSONObject(ProferencesUtils.getString(context, KEY_APP_CONFIG, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * JSON {"time":s,"step":KB,"speed":"type-min-max-KB,...","limit":"min-max-KB,..."} for
     * DownloadController; null when the server gave none.
     */
    public static String getDownloadSpeed(Context context) {
        JSONObject speed = config(context).optJSONObject("downloadSpeed");
        return speed != null ? speed.toString() : null;
    }

    /** How many times a day the exit dialog may show recommended games. */
    public static int getExitAlertNum(Context context) {
        // 0 when the server sent no value.
        return config(context).optInt("exitAlertNum");
    }

    /** Whether the ping is hidden in the float menu. */
    public static boolean getGameDelayHide(Context context) {
        return config(context).optBoolean("gameDelayHide");
    }

    /** Whether the download rate label shows. */
    public static boolean getGameDownRateShow(Context context) {
        return config(context).optBoolean("gameDownRateShow");
    }
}
