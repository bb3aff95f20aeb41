/*
 * Times the span from a caller-supplied start timestamp until received metadata echoes that
 * timestamp. startDetect arms a detection and a 5 s timeout on a private HandlerThread.
 * onMetadataReceived posts each metadata buffer to the same thread, where calculateDelay ends
 * detection on the first buffer containing the start time. Success and timeout both report to
 * MonitorHelper and the listener. Both run on that one thread and check detecting first, so a late
 * timeout cannot report after a success.
 */
package com.volcengine.cloudcore.bytertcengine;

import android.os.Handler;
import android.os.HandlerThread;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;

import org.json.JSONObject;

public class TouchDelayDetectProxy implements ISeiObserver{
    private final DetectDelayListener listener;
    private HandlerThread thread;
    private Handler handler;
    /**
     * One Runnable instance, so removeCallbacks in startDetect can cancel the pending timeout.
     */
    private final Runnable delayTimeout = this::onDelayTimeout;

    private long startTime;

    private int checkFrames;

    //默认停止
    private volatile boolean detecting;

    public TouchDelayDetectProxy(DetectDelayListener listener) {
        this.listener = listener;
        initThread();
    }

    private void onDelayTimeout() {
        // not detected success after 5s
        if (detecting) {
            // The stop code -1 is only logged; clearing detecting keeps a later match from also
            // reporting.
            stopDetect(-1);
            MonitorHelper.reportFrameDetectDelay(-1, -1L, -1L, checkFrames, -1, -1);
            listener.onDetectDelayResult(false, -1L, -1L, -1, -1);
        }
    }

    public void destroy() {
        AcLog.d("TouchDelayDetectProxy", "TouchDelayDetectProxy destroy");
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    public boolean initThread() {
        thread = new HandlerThread("detect_touch_delay");
        thread.start();
        handler = new Handler(thread.getLooper());
        return true;
    }

    @Override
    public void onMetadataReceived(byte[] metadata, String uid, long pts) {
        AcLog.d("TouchDelayDetectProxy", "onMetadataReceived size " + metadata.length + " uid " + uid + " timeStampMs " + pts);
        postCheckInfo(metadata);
    }

    private void calculateDelay(byte[] metadata) {
        if (!detecting || metadata == null) return;
        // cost covers only this method's decode, match and parse time, while delay below runs from
        // startTime.
        long start = System.currentTimeMillis();
        String checkInfo = new String(metadata).trim();
        AcLog.d("TouchDelayDetectProxy", "calculateDelay checkInfo " + checkInfo);
        // A substring test: checkInfo matches if it contains the decimal digits of startTime
        // anywhere.
        if (matchesStartTime(checkInfo)) {
            stopDetect(0);

            int frameIndex = -1;
            int interval = -1;
            try {
                JSONObject jsonObject = new JSONObject(checkInfo);
                // Missing keys fall back to -1; malformed JSON leaves both at -1 and is only
                // logged.
                frameIndex = jsonObject.optInt("frame_index", -1);
                interval = jsonObject.optInt("interval_ms", -1);
            } catch (Exception e) {
                AcLog.e("TouchDelayDetectProxy", "detect_delay not find frame_index, and interval");
            }
            long time = System.currentTimeMillis();
            long cost = time - start;
            // Example: startTime 1000 and a match handled at 1250 give a delay of 250.
            long delay = time - startTime;
            MonitorHelper.reportFrameDetectDelay(0, cost, delay, checkFrames, frameIndex, interval);
            AcLog.i("TouchDelayDetectProxy", "detect_delay detect success: delay: "+delay+",cost:"+cost+", frameIndex="+frameIndex+", interval="+interval+ " mCheckFrames " + checkFrames);
            listener.onDetectDelayResult(true, cost, delay, frameIndex, interval);
        }
    }

    /**
     * Overwrites any earlier detection's start time and frame count; if destroy() has run, no
     * timeout is scheduled.
     */
    public void startDetect(long startTimeMillis, int checkFrames) {
        this.startTime = startTimeMillis;
        this.detecting = true;
        this.checkFrames = checkFrames;
        AcLog.i("TouchDelayDetectProxy", "detect_delay: start detect delay startTime " + startTimeMillis + " frames " + checkFrames);
        if (handler != null) {
            // not detected success after 5 seconds; an earlier detection's timeout is dropped
            handler.removeCallbacks(delayTimeout);
            handler.postDelayed(delayTimeout, 5000L);
        }
    }

    private void stopDetect(int code) {
        if (code != 0) AcLog.d("TouchDelayDetectProxy", "detect_delay stop detect feature frame: reason:" + code);
        this.detecting = false;
    }

    private boolean matchesStartTime(String checkInfo) {
        if (checkInfo == null) return false;
        // String.valueOf gives the plain decimal form, so 1000 becomes "1000".
        return checkInfo.contains(String.valueOf(startTime));
    }

    public void postCheckInfo(byte[] metadata) {
        // Hands the work to the detect thread so it is ordered with the timeout runnable.
        handler.post(() -> calculateDelay(metadata));
    }

    @Override
    public byte[] onReadyToSendMetadata(long timeStampMs) {
        // Nothing is attached to outgoing frames.
        return new byte[0];
    }

    public interface DetectDelayListener {
        void onDetectDelayResult(boolean success, long cost, long delay, int frameIndex, int interval);
    }
}
