/*
 * Stores the account auth token and one cloud phone token per code in a single private
 * SharedPreferences file. Any value that was never stored reads back as an empty string.
 */
package com.yd.elvetia.gameboxlib.impl;

import android.content.Context;

public class AppConfigMgr {
    private static final String PREFS_FILE = "gb_app_config";
    private static final String PREFS_KEY_ACCOUNT_AUTH = "account_auth";
    private static final String PREFS_DEVICE_TOKEN = "device_token";

    public static String getAccountAuth(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_KEY_ACCOUNT_AUTH, "");
    }

    public static void setAccountAuth(Context context, String authToken) {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(PREFS_KEY_ACCOUNT_AUTH, authToken).apply();
    }

    /**
     * Each code gets its own key, PREFS_DEVICE_TOKEN with the code appended, so tokens for
     * different codes never overwrite each other. apply() writes to disk in the background, but a
     * get on the same file right after it already sees the new value.
     */
    public static void setCloudPhoneToken(Context context, String code, String token) {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(PREFS_DEVICE_TOKEN + code, token).apply();
    }

    public static String getCloudPhoneToken(Context context, String code) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_DEVICE_TOKEN + code, "");
    }

}
