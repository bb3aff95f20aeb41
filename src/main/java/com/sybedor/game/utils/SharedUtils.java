/*
 * Reads and writes the privacy-agreement flag and the last mock device info JSON in one private
 * SharedPreferences file.
 */
package com.sybedor.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's own settings: whether the user has agreed to the privacy terms, and the last mock
 * device info.
 */
public class SharedUtils {
    private static final String NAME = "sybedor_game";
    private static final String KEY_AGREE = "agree";
    private static final String KEY_MOCK_INFO = "mock_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAgree(Context context) {
        // false until setAgreeFlag has been called.
        return prefs(context).getBoolean(KEY_AGREE, false);
    }

    public static void setAgreeFlag(Context context) {
        // apply writes to disk in the background, but the in-memory value is seen by isAgree at
        // once; the flag is only ever set to true here.
        prefs(context).edit().putBoolean(KEY_AGREE, true).apply();
    }

    public static void saveMockInfo(Context context, String json) {
        // The JSON is stored as given, and a new save overwrites the previous one.
        prefs(context).edit().putString(KEY_MOCK_INFO, json).apply();
    }
}
