/*
 * Wraps android.util.Log behind one static switch that every caller shares; while the switch is
 * off, info and error drop their messages.
 */
package kp.cloud.game.utils;

import android.util.Log;

/**
 * Log output of the play screen, off until setEnableLog(true).
 */
public class Logger {
    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void info(String tag, String msg) {
        // String.valueOf logs a null message as the text 'null'.
        if (enableLog) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (enableLog) Log.e(tag, String.valueOf(msg));
    }
}
