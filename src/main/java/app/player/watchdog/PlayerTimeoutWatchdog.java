/*
 * Turns a missing first frame into a reported timeout. init arms a one-shot main-looper timer and
 * subscribes on DataBus to "firstRemoteVideoFrame", whose arrival cancels the timer. If the timer
 * fires, onTimeout logs, reports the time to monitoring and sends FIRST_FRAME_TIMEOUT to the
 * player listener. release cancels the timer, drops the listener and unregisters everything this
 * owner subscribed.
 */
package app.player.watchdog;

import android.os.Handler;
import android.os.Looper;

import app.events.DataBus;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.model.CommonEvent;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;

/**
 * Play-timeout watchdog: when no remote video frame has come within FIRST_FRAME_TIMEOUT_MS of
 * init, the timeout is reported and the player listener gets a FIRST_FRAME_TIMEOUT event.
 */
public class PlayerTimeoutWatchdog implements PlayerModule {
    /**
     * 30 * 1000 = 30000 ms.
     */
    static final long FIRST_FRAME_TIMEOUT_MS = 30 * 1000;

    /**
     * Bound to the main looper, so onTimeout always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable kept in a field, because removeCallbacks only removes the same instance that
     * was posted; a fresh method reference would not match.
     */
    private final Runnable timeout = this::onTimeout;
    private IPlayerListener playerListener;
    private DataBus.Subscriber subscriber;

    @Override
    public void init(PlayerContext context) {
        playerListener = context.getPlayerListener();
        // Subscriptions are keyed to this owner, which lets release drop them all with
        // unregisterAll.
        subscriber = DataBus.getInstance().forOwner(this);
        subscriber.register("firstRemoteVideoFrame", event -> handler.removeCallbacks(timeout));
        handler.postDelayed(timeout, FIRST_FRAME_TIMEOUT_MS);
    }

    private void onTimeout() {
        AcLog.w("PlayerTimeoutWatchdog", "no first frame in " + FIRST_FRAME_TIMEOUT_MS + " ms");
        MonitorHelper.reportFirstFrameTimeout(System.currentTimeMillis());
        // The listener is null after release, and then nothing is sent.
        if (playerListener != null) {
            playerListener.onPlayEvent(new CommonEvent(CommonEvent.FIRST_FRAME_TIMEOUT));
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(timeout);
        playerListener = null;
        // subscriber is null if release comes before init.
        if (subscriber != null) {
            subscriber.unregisterAll();
        }
    }
}
