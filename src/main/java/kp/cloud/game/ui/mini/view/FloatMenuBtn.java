/*
 * A draggable floating button that shows a ping value in milliseconds, coloured by threshold
 * bands. onPingChanged stores the latest ping and starts a handler loop. That loop redraws about
 * once a second until stopInvalidate clears isRunning or the view is garbage-collected.
 * hideDelayView hides the text for good and stops new loops from starting.
 */
package kp.cloud.game.ui.mini.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import kp.cloud.game.R;

public class FloatMenuBtn extends BaseMoveView {
	boolean hideDelay;
	private static final String TAG = "FloatingBarView";
	private static final boolean DEBUG = true;
	private int[] mThresValues;
	private int[] mTextColorResIds;
	private ImageView mIcon;
	private ImageView mTextBg;
	private TextView mText;
	private RelativeLayout mFloatingView;
	private int mLastPing;
	boolean isRunning = false;
	UpdateHandler mHandler;

	public FloatMenuBtn(Context context) {
		super(context);
		initView();
	}

	public FloatMenuBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView() {
		mFloatingView = (RelativeLayout) inflate(getContext(), R.layout.kp_view_floating_bar, null);
		addView(mFloatingView);
		mIcon = mFloatingView.findViewById(R.id.floating_icon);
		mTextBg = mFloatingView.findViewById(R.id.iv_text_bg);
		mText = mFloatingView.findViewById(R.id.floating_text);
		mIcon.setVisibility(VISIBLE);
	}

	/**
	 * This must be called before the first update tick, because onChangedInternal reads both
	 * arrays. There must be exactly one more colour than there are thresholds, for values above
	 * every threshold.
	 */
	public void initIcons(int[] thresValues, int[] textColorResIds) {
		if (thresValues == null || textColorResIds == null) {
			throw new IllegalStateException("error init FloatingBarView");
		}

		if (thresValues.length != textColorResIds.length - 1) {
			throw new IllegalStateException("error init FloatingBarView");
		}

		mThresValues = thresValues;
		mTextColorResIds = textColorResIds;
	}

	/**
	 * Only a changed value triggers work, and it only ensures the loop runs. The loop reads
	 * mLastPing on its next tick.
	 */
	public void onPingChanged(int value) {
		if (value != mLastPing) {
			invalidate();
			mLastPing = value;
			startInvalidate();
		}
	}

	/**
	 * This does nothing when the text is hidden or a loop is already running. The handler is
	 * created lazily, and Handler's no-argument constructor binds it to the calling thread's
	 * looper.
	 */
	synchronized private void startInvalidate() {
		if (hideDelay || isRunning) {
			return;
		}
		isRunning = true;
		if (mHandler == null) {
			mHandler = new UpdateHandler(this);
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Clearing isRunning makes the next handleMessage return without rescheduling. Dropping
	 * mHandler means the next start builds a new one.
	 */
	synchronized public void stopInvalidate() {
		isRunning = false;
		mHandler = null;
	}

	/**
	 * This picks the first band whose threshold exceeds the ping. With thresholds {50, 100} and
	 * three colours, ping 70 takes the second colour, and ping 150 falls through to the last.
	 */
	private void onChangedInternal() {
		for (int i = 0; i < mThresValues.length; ++i) {
			if (mLastPing < mThresValues[i]) {
				updateView(mTextColorResIds[i]);
				return;
			}
		}

		updateView(mTextColorResIds[mTextColorResIds.length - 1]);
	}

	/**
	 * No code shown resets hideDelay, so startInvalidate stays a no-op after this call.
	 */
	public void hideDelayView() {
		hideDelay = true;
		if (mText != null) {
			mText.setVisibility(GONE);
			mTextBg.setVisibility(GONE);
		}
	}

	private void updateView(int resId) {
		// Text and colour are refreshed only while the text is visible, but the icon is set on
		// every tick.
		if (mText.getVisibility() == VISIBLE) {
			mText.setText(String.valueOf(mLastPing) + "ms");
			mText.setTextColor(getContext().getResources().getColor(resId));
			mTextBg.setVisibility(VISIBLE);
		}
		mIcon.setImageResource(R.mipmap.kp_floating_bar_menu);
	}

	private static class UpdateHandler extends Handler {

		// 弱引用，避免 Handler 持有 View 导致内存泄露。
		WeakReference<FloatMenuBtn> ref;

		private UpdateHandler(FloatMenuBtn myView) {
			this.ref = new WeakReference<FloatMenuBtn>(myView);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each tick repaints from mLastPing and schedules the next one 1000 ms later. The
			// chain ends once isRunning is false or the view is gone.
			if (ref != null && ref.get() != null) {
				if (!ref.get().isRunning){
					return;
				}
				ref.get().onChangedInternal();
				sendEmptyMessageDelayed(0 , 1000);
			}
		}
	}
}
