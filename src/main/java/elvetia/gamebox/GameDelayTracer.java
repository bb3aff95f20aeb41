/*
 * Collects ping samples in a plain list. record adds whether or not running is set, and stop and
 * reset each touch only their own state.
 */
package elvetia.gamebox;

import java.util.ArrayList;
import java.util.List;

/**
 * 首帧前的网络延时采样: 从创建起记录, 首帧时停止
 */
public class GameDelayTracer {
    private final List<Integer> samples = new ArrayList<>();
    private boolean running = true;

    public boolean isRunning() {
        return running;
    }

    public void record(int pingMs) {
        samples.add(pingMs);
    }

    public void stop() {
        running = false;
    }

    public void reset() {
        samples.clear();
    }
}
