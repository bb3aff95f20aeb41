/*
 * Moves an internal progress from 0 to 10000 toward a target set by each loading step, in ticks of
 * 50 ms on the main thread. Each tick hands the new value to updateChildProgress. Pausing,
 * reaching the target or detaching ends the tick chain, and restart begins a single new one.
 */
package kp.cloud.game.ui.def;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kp.cloud.game.ui.base.ILoadingView;

/**
 * A loading page whose progress (0 to 10000) moves smoothly to the mark of each loading step; the
 * subclass inflates its views and draws the progress.
 */
public abstract class DefaultLoadingPageView extends FrameLayout {
    private static final int TICK_MS = 50;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shown value, 0 to 10000; it only moves toward mTarget.
     */
    private int mProgress;
    /**
     * Highest step mark reached in the current load.
     */
    private int mTarget;
    private boolean mPaused;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The chain stops when paused or when the target is reached; restart starts it again.
            if (mPaused || mProgress >= mTarget) {
                return;
            }
            // A tenth of what is left each tick, at least one unit.
            mProgress += Math.max(1, (mTarget - mProgress) / 10);
            updateChildProgress(mProgress);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public DefaultLoadingPageView(Context context) {
        super(context);
        inflateView();
    }

    public DefaultLoadingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    protected abstract void inflateView();

    protected abstract void updateChildProgress(int progress);

    /**
     * Moves the progress to the step's mark: loading start 10%, init 30%, game info 50%, device
     * 70%, starting the game 90%, finished 100%. A new start (100) begins again from 0; an error
     * (108) keeps the progress where it is.
     */
    public void setProgressStatus(int status) {
        int target;
        switch (status) {
            // A new load resets both values, so the bar starts again from 0.
            case ILoadingView.STATUS_LOADING_START: mProgress = 0; mTarget = 0; target = 1000; break;
            case ILoadingView.STATUS_LOADING_UPDATE: target = 3000; break;
            case ILoadingView.STATUS_LOADING_LOADINFO: target = 5000; break;
            case ILoadingView.STATUS_LOADING_APPLYDEVICE: target = 7000; break;
            case ILoadingView.STATUS_LOADING_RUNGAME: target = 9000; break;
            case ILoadingView.STATUS_LOADING_FINISHED: target = 10000; break;
            // Unknown statuses, the error status among them, leave the progress and the ticking as
            // they are.
            default: return;
        }
        // Steps may report out of order; progress never goes back within one load.
        mTarget = Math.max(mTarget, target);
        updateChildProgress(mProgress);
        restart();
    }

    public void setPausePro(boolean pause) {
        mPaused = pause;
        restart();
    }

    private void restart() {
        // Removing the pending tick first keeps a single tick chain running.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking once the view leaves the window.
        mHandler.removeCallbacks(mTick);
    }
}
