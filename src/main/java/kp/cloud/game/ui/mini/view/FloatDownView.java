/*
 * Wraps a FloatingDownBtn in a full-size layer and passes the listener, status and progress
 * straight to it.
 */
package kp.cloud.game.ui.mini.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Layer over the game that holds the floating download button at the right edge.
 */
public class FloatDownView extends FrameLayout {
    private final FloatingDownBtn mDownBtn;

    public FloatDownView(Context context) {
        super(context);
        mDownBtn = new FloatingDownBtn(context);
        // Wrap size, pinned to the right edge (end in right-to-left layouts) and centered
        // vertically.
        addView(mDownBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setOnDownListener(FloatingDownBtn.OnFloatBtnClickListener listener) {
        mDownBtn.setOnFloatBtnClickListener(listener);
    }

    public void setDownloadStatus(int status, String desc) {
        mDownBtn.setStatus(status, desc);
    }

    public void setProgress(int percent, String text) {
        mDownBtn.setProgress(percent, text);
    }
}
