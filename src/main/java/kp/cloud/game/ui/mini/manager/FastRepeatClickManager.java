/*
 * A process-wide singleton that filters repeated taps: a call counts as a fast repeat when the
 * same view id was recorded less than a time window ago. The window is 800 ms unless given.
 */
package kp.cloud.game.ui.mini.manager;

public class FastRepeatClickManager {

	private static final long DIFF = 800;
	
	private long lastClickTime = 0;
	private int lastViewId = -1;

	private FastRepeatClickManager() {

	}

	private static class RepeatClickManagerHolder {
		/**
		 * The holder class is loaded only on the first getInstance call, so the instance is
		 * created lazily, once.
		 */
		private static final FastRepeatClickManager INSTANCE = new FastRepeatClickManager();
	}

	public static FastRepeatClickManager getInstance() {
		return RepeatClickManagerHolder.INSTANCE;
	}

	public boolean isFastDoubleClick() {
		return isFastDoubleClick(-1, DIFF);
	}
	
	public boolean isFastDoubleClick(int viewId) {
		return isFastDoubleClick(viewId, DIFF);
	}

	/**
	 * A repeat returns true without updating the stored time, so the window keeps counting from
	 * the last accepted click. For example, with an accepted click at t=1000, a click at 1500 is a
	 * repeat, and one at 1900 (900 ≥ 800) is accepted and stored. The first call is never a
	 * repeat, because lastClickTime starts at 0.
	 */
	public boolean isFastDoubleClick(int viewId, long diff) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (Math.abs(timeD) < diff && lastViewId == viewId && lastClickTime > 0) {
			return true;
		}
		lastClickTime = time;
		lastViewId = viewId;
		return false;
	}
}
