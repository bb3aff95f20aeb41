/*
 * Measures the gaps between consecutive recordFrame calls and reports stutter statistics at a
 * fixed interval. The first recordFrame starts a HandlerThread. Its ReportHandler gets one message
 * per frame gap and, every reportIntervalMs, a report message. The counters live partly in the
 * outer object and partly in the handler. Reporting stops itself once the engine is not playing,
 * and the next recordFrame starts it again unless release() has run.
 */
package com.volcengine.cloudcore.blockreport;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.cloudcore.coreengine.ICoreEngine;

public class BlockCountReport {
    private final ICoreEngine engine;
    private  Handler handler;
    private long frameCount = 0;
    private long frameSum = 0;
    private HandlerThread thread;
    private boolean running; //  startReporting()防止多次创建、stopReporting()防止双次退出

    /**
     * Once release() sets this, startReporting returns early, so recordFrame can no longer bring
     * the thread back.
     */
    private boolean released = false;

    /**
     * 100 × 1000 = 100000 ms between reports; also the divisor for the frame rate.
     */
    private static long reportIntervalMs = 100 * 1000;
    /**
     * Static, so every instance shares it; -1 means no previous frame, so the next recordFrame
     * only stores its time.
     */
    private static long lastFrameTime = -1;
    /**
     * A gap must exceed this many ms, and stay under 10000, to count as a block.
     */
    private static long minBlockInterval = 200;

    private BlockCountReport(ICoreEngine engine) {
        this.engine = engine;
    }

    private synchronized void startReporting() {
        if (released) {
            return;
        }
        if (running) return;
        running = true;
        this.thread = new HandlerThread("Thread-BlockCountReport", 1);
        thread.start();
        this.handler = new ReportHandler(thread.getLooper());
        // The first report runs one interval after start; each report schedules the next while the
        // engine plays.
        this.handler.sendEmptyMessageDelayed(1, reportIntervalMs);
        AcLog.d("BlockCountReport", "start BlockCountReport");
        frameCount = 0;

    }

    private synchronized void stopReporting() {
        if (!running) return;
        running = false;
        this.handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
        // Cleared so that the first frame after a restart yields no gap spanning the stopped
        // period.
        lastFrameTime = -1;
        AcLog.d("BlockCountReport", "stop BlockCountReport");
        frameCount = 0;
    }

    public synchronized void release() {
        released = true;
        running = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    public static BlockCountReport create(ICoreEngine engine) {
        return new BlockCountReport(engine);
    }

    /**
     * Not synchronized. The first call starts the reporting thread; after release(),
     * startReporting does nothing and gaps are no longer sent.
     */
    public void recordFrame(int frameSum) {
        // This is also the restart path after a report found the engine no longer playing.
        if (!running) {
            startReporting();
        }
        long now = System.currentTimeMillis();
        // Read once into a local so the null check and the send use the same handler, even if
        // release() clears the field meanwhile.
        Handler handler = this.handler;
        if (lastFrameTime > 0 && handler != null) {
            Message msg = Message.obtain();
            // Boxed as a Long in obj, which handleMessage unboxes. Example: calls at 1000 and 1350
            // ms give 350, which counts as a block.
            msg.obj = now - lastFrameTime;
            msg.arg1 = frameSum;
            msg.what = 0;
            handler.sendMessage(msg);
        }
        lastFrameTime = now;
    }

    private class ReportHandler extends Handler {

        private int blockCount = 0;
        private long blockTotal = 0;

        public ReportHandler(Looper looper) {
            super(looper);
        }

        private boolean isBlockInterval(long interval) {
            // Both bounds are exclusive: 200 is not a block, 201 is, and gaps of 10000 ms or more
            // are ignored.
            boolean isBlock = interval > minBlockInterval && interval < 10000;
            if (isBlock)
                AcLog.d("BlockCountReport", "block frame interval:" + interval + " ms");
            return isBlock;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // 0：帧回调  1：上报
            if (what == 0) {
                long interval = (long) (msg.obj);
                int frameSum = msg.arg1;
                BlockCountReport.this.frameSum += frameSum;

                // 计算阻塞间隔
                if (isBlockInterval(interval)) {
                    blockCount++;
                    blockTotal += interval;
                }
                frameCount++;

            }else if (what == 1) {
                if (engine != null && engine.isPlaying()) {

                    // Calls per second over the interval: 6000 frame messages over 100000 ms give
                    // 60.0.
                    double avgRate = frameCount * 1000.0 / reportIntervalMs;
                    long avgIn = BlockCountReport.this.frameSum / (frameCount == 0 ? 1 : frameCount);
                    MonitorHelper.reportFrameBlock(System.currentTimeMillis(), blockTotal, reportIntervalMs, blockCount, avgRate, BlockCountReport.this.frameSum, "");
                    sendEmptyMessageDelayed(1, reportIntervalMs);

                }else{

                    // With the engine not playing, no next report is scheduled and the thread
                    // quits.
                    stopReporting();
                }
                // This resolves to the outer frameSum; both branches reset every counter for the
                // next interval.
                frameSum = 0;
                blockCount = 0;
                blockTotal = 0;
                frameCount = 0;

            }

        }

    }
}
