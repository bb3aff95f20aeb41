package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Bytedance's AppLog, an ad-analytics SDK whose servers can't be had here: it logs what it
 * would upload, to the Android log and the app's logger.
 */
public class AppLog {
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId " + initConfig.appId + " channel " + initConfig.channel);
    }

    /**
     * Only logs here, while AppLog itself tracks page and session time from these calls.
     */
    public static void onResume(Context context) {
        log("resume");
    }

    public static void onPause(Context context) {
        log("pause");
    }

    static void log(String msg) {
        Log.i("AppLog", msg);
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
