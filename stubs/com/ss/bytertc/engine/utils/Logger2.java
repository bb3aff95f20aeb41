package com.ss.bytertc.engine.utils;

import android.util.Log;

/**
 * Stand-in for the RTC engine's logger.
 */
public final class Logger2 {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    private Logger2() {
    }
}
