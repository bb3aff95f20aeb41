/*
 * Does two touch jobs. isPointInView hit-tests a child in its parent's coordinates.
 * obtainBriefMotionEvent turns one pointer of a MotionEvent into a BriefMotionEvent relative to
 * the render view, and can scale it to fractions of the view's size.
 */
package app.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.volcengine.androidcloud.common.message.model.event.BriefMotionEvent;

/**
 * Touch geometry for CloudPhoneView: hit tests on its children, and pooled touch samples placed
 * on the render view.
 */
public class ViewTouchUtils {

    /**
     * x and y are in the parent's coordinates; a null or hidden view is never hit.
     */
    public static boolean isPointInView(View view, float x, float y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        // getHitRect gives the child's bounds in its parent's coordinates, which is why x and y
        // must be in that space.
        view.getHitRect(rect);
        // The casts truncate, so x = 10.9 is tested as 10.
        return rect.contains((int) x, (int) y);
    }

    /**
     * The sample's position is relative to the render view; with normalize it is a fraction of the
     * view's width and height (0 to 1), so it maps onto the pod's screen whatever its resolution.
     */
    public static BriefMotionEvent obtainBriefMotionEvent(View renderView, MotionEvent event, int pointerIndex,
                                                          boolean normalize) {
        // Subtracting left and top assumes the event is in the render view's parent's coordinates.
        float x = event.getX(pointerIndex) - renderView.getLeft();
        float y = event.getY(pointerIndex) - renderView.getTop();
        // A view of zero width or height skips the division and keeps pixels, which avoids an
        // infinite or NaN result; for example, x = 540 on a width of 1080 becomes 0.5.
        if (normalize && renderView.getWidth() > 0 && renderView.getHeight() > 0) {
            x /= renderView.getWidth();
            y /= renderView.getHeight();
        }
        // Passes both the id of the pointer that was read and the id of the pointer the action is
        // about, which differ for multi-touch down and up events.
        return BriefMotionEvent.obtain().set(x, y, event.getActionMasked(), event.getPointerId(pointerIndex),
                event.getPointerId(event.getActionIndex()));
    }
}
