/*
 * Sends a periodic heartbeat tagged "beet" while a play period runs. startTime creates one event
 * with its own handler thread and schedules message 1 every timeLen, 15 s, and each tick sends the
 * time elapsed since the previous tick. stopTime cancels any pending tick, sends a final event
 * with the remaining time and quits the thread. The static lock, isRunning flag and event field
 * link these calls, and startTime does nothing while isRunning is set.
 */
package renranex.game.lib.core.analytics.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import renranex.game.lib.core.analytics.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class BeetEvent extends BaseEvent<BeetEvent> {
    public static byte[] lock = new byte[0];
    public static boolean isRunning = false;
    public static BeetEvent event;
    /**
     * 间隔心跳时间
     */
    private static int timeLen = 15 * 1000;
    /**
     * clnttm marks the start of the current interval and wttm holds the last interval in ms: with
     * a start at 1000 and a tick at 16000, wttm becomes 15000 and clnttm moves to 16000.
     */
    private long clnttm;
    private long wttm;

    HandlerThread thread;
    Handler mHandler;

    /**
     * The check and creation share the lock, so concurrent starts create at most one event.
     */
    public static void startTime() {
        synchronized (lock) {
            if (isRunning) {
                return;
            }
            event = new BeetEvent();
            event.startSendPlayTime();
        }
    }

    public static void stopTime() {
        try {
            if (event != null) {
                event.stopSendPlayTime();
            }
            event = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BeetEvent() {
        super(BASE);
        thread = new HandlerThread("gameheart-thread");
        thread.start();
        mHandler = new MyHandler(thread.getLooper());
    }

    /**
     * Stamps the interval start before queuing the first tick, which the handler thread runs after
     * timeLen.
     */
    private synchronized void startSendPlayTime() {
        isRunning = true;
        clnttm = System.currentTimeMillis();
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 1, this), timeLen);
    }

    private synchronized void stopSendPlayTime() {
        isRunning = false;
        if (mHandler != null) {
            // A final event is sent only while a tick is still queued, carrying the time since the
            // last tick.
            if (mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
                try {
                    long time = clnttm;
                    clnttm = System.currentTimeMillis();
                    wttm = clnttm - time;
                    send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHandler = null;
        }

        try {
            if (thread != null) {
                // quit ends the looper and drops any messages still queued on it.
                thread.quit();
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getP() {
        // Built fresh on each call, unlike ActionEvent, so every send carries the current clnttm
        // and wttm.
        try {
            JSONObject json = new JSONObject();

            JSONObject hObj = new JSONObject();
            hObj.put("initid", initid);
            hObj.put("sessionid", sessionid);
            hObj.put("clnttm", clnttm);

            JSONObject bObj = new JSONObject();
            bObj.put("wttm", wttm);

            json.put("head", hObj);
            json.put("body", bObj);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getF() {
        return "beet";
    }

    private static class MyHandler extends Handler {
        public MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj != null && msg.obj instanceof BeetEvent) {
                    BeetEvent event = (BeetEvent) msg.obj;
                    long time = event.clnttm;
                    event.clnttm = System.currentTimeMillis();
                    event.wttm = event.clnttm - time;
                    // The same event object is sent on every tick, so its retry counter keeps
                    // falling and later failed posts are not resent once it reaches zero.
                    event.send();
                }

                // Reschedules only while the static isRunning flag is set, and stopSendPlayTime
                // clears that flag.
                if (isRunning) {
                    sendMessageDelayed(Message.obtain(this, 1, msg.obj), timeLen);
                }
            }
        }
    }
}
