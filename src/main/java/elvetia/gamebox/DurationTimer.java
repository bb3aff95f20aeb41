/*
 * Measures time since construction with elapsedRealtime, which keeps counting through deep sleep
 * and ignores wall-clock changes.
 */
package elvetia.gamebox;

import android.os.SystemClock;

/**
 * 计时器: 从创建起计时(毫秒)
 */
public class DurationTimer {
    private final long start = SystemClock.elapsedRealtime();

    public long getDuration() {
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public String toString() {
        return getDuration() + "ms";
    }
}
