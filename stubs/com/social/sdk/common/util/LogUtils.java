package com.social.sdk.common.util;

import android.util.Log;

/** Stand-in for the BelvaZo game SDK's log helper: writes to the Android log. */
public class LogUtils {
    private static final String TAG = "sqsdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
