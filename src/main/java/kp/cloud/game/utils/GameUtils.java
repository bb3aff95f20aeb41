/*
 * Formats a byte rate as KB/s below 1024 KB, and otherwise as MB/s with one decimal.
 */
package kp.cloud.game.utils;

import java.util.Locale;

public class GameUtils {
    /**
     * A rate in bytes per second as text after the prefix, e.g. "下载: 512KB/s" or "下载: 1.5MB/s".
     */
    public static String getDownBufSizeDesc(long bytesPerSecond, String prefix) {
        long kb = Math.max(bytesPerSecond, 0) / 1024;
        if (kb < 1024) {
            return prefix + kb + "KB/s";
        }
        // For example, 1,536,000 B/s is 1500 KB, and 1500/1024 = 1.46, shown as '1.5MB/s'.
        // Locale.US keeps the decimal separator a dot.
        return prefix + String.format(Locale.US, "%.1f", kb / 1024f) + "MB/s";
    }
}
