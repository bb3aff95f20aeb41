/*
 * A frame that the user can drag around its parent by touch, and that snaps to the nearest parent
 * edge on release. A touch that never leaves the view's bounds is reported as a click instead.
 * mDownPoint and isMove carry state from the down event through the move events to the up event.
 */
package kp.cloud.game.ui.mini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class BaseMoveView extends FrameLayout {
	/**
	 * Set once a drag starts and cleared on each new ACTION_DOWN; it decides between snapping and
	 * clicking on ACTION_UP.
	 */
	boolean isMove = false;
	/**
	 * The touch-down point in view-local coordinates.
	 */
	private float[] mDownPoint = new float[]{0.0F, 0.0F};

	public BaseMoveView(Context context) {
		super(context);
	}

	public BaseMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.mDownPoint[0] = event.getX();
				this.mDownPoint[1] = event.getY();
				isMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag begins only after the finger leaves the view's bounds. After that it
				// continues even when the finger is back inside.
				if (isMove || !this.pointInView(this, event.getX(), event.getY())) {
					isMove = true;
					// Event coordinates are local to the view, which moves with its translation.
					// Adding the offset from the down point to the current translation keeps the
					// grabbed point under the finger.
					int x = (int) (event.getX() - this.mDownPoint[0]);
					int y = (int) (event.getY() - this.mDownPoint[1]);
					setTranslationX(x + getTranslationX());
					setTranslationY(y + getTranslationY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isMove) {
					// This converts the lift-off point to parent coordinates by adding the view's
					// layout position and its translation.
					int moveX = (int) (getLeft() + getTranslationX() + event.getX());
					int moveY = (int) (getTop() + getTranslationY() + event.getY());
					int parentWidth = ((View) getParent()).getWidth();
					int parentHeight = ((View) getParent()).getHeight();
					int dLeftX = 0 + moveX;
					int dRightX = parentWidth - moveX;
					int dTopY = 0 + moveY;
					int dBottomY = parentHeight - moveY;
					// des is the finger's distance to the nearer side edge and ver its distance to
					// the nearer top or bottom edge. With a 1080x1920 parent and the finger at
					// (100, 900), des=100 and ver=900, so the view snaps to x=0.
					int des = Math.min(Math.abs(dLeftX), Math.abs(dRightX));
					int ver = Math.min(Math.abs(dTopY), Math.abs(dBottomY));
					int ly = moveY - (int) event.getY();
					int lx = moveX - (int) event.getX();
					int targetY;
					int targetX;
					// Snap to the nearest edge and keep the other axis inside the parent
					if (des < ver) {
						targetX = moveX < parentWidth / 2 ? 0 : parentWidth - getWidth();
						// ly is the view's top edge in the parent, clamped to [0, parentHeight -
						// height] so the view stays fully inside.
						targetY = ly > parentHeight - getHeight() ? parentHeight - getHeight() : (ly < 0 ? 0 : ly);
						setX(targetX);
						setY(targetY);
					} else {
						targetY = moveY < parentHeight / 2 ? 0 : parentHeight - getHeight();
						targetX = lx > parentWidth - getWidth() ? (parentWidth - getWidth()) : (lx >= 0 ? lx : 0);
						setX(targetX);
						setY(targetY);
					}
				} else {
					performClick();
				}
				break;
		}

		// Every event is consumed, so this view receives the whole gesture after ACTION_DOWN.
		return true;
	}

	/**
	 * With zero slop this checks that the local point lies within [0, width) and [0, height).
	 */
	private boolean pointInView(View localView, float localX, float localY) {
		float mSlop = 0;
		return localX >= -mSlop && localY >= -mSlop && localX < (localView.getRight() - localView.getLeft()) + mSlop && localY < (localView.getBottom() - localView.getTop()) + mSlop;
	}
}
