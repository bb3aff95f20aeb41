/*
 * A SeekBar that ignores all touch input, so its progress can be changed only from code.
 */
package kp.cloud.game.ui.def;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 加载进度条，不允许手动拖拉操作，只允许设置比例，进行展示。
 */

public class LoadingSeekBar extends SeekBar {
    public LoadingSeekBar(Context context) {
        super(context);
    }

    public LoadingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means the bar never handles touches, so dragging
        // cannot move the thumb.
        return false;
    }
}
