/*
 * A bare FrameLayout: its constructor only passes the context up, with no children, listeners or
 * state added.
 */
package kp.cloud.game.ui.mini.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Layer for the screen recording controls; the play screen keeps a place for it but shows none.
 */
public class FloatRecordView extends FrameLayout {
    public FloatRecordView(Context context) {
        super(context);
    }
}
