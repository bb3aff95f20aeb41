/*
 * EditText that reports the Enter and Delete keys and selection changes to optional listeners,
 * without changing its own editing behavior. The listeners only observe: dispatchKeyEvent calls
 * them and then always passes the event to the superclass, so the key still edits the text. Each
 * listener can be set through its public field or its setter, and a null listener means that
 * callback is skipped.
 */
package com.volcengine.cloudphone.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.volcengine.androidcloud.common.log.AcLog;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final String tag = CustomEditText.class.getSimpleName();

    /**
     * Package-private, so only code in this package can implement these listener types, although
     * the fields that hold them are public.
     */
    interface OnSelectionChangeListener {
        void onSelectionChanged(int selectionStart, int selectionEnd);
    }

    interface OnEnterClickedListener {
        void onKey(KeyEvent event);
    }

    interface OnDelClickedListener {
        void onKey(KeyEvent event);
    }

    public OnSelectionChangeListener selectionChangeListener;
    public OnEnterClickedListener enterClickedListener;
    public OnDelClickedListener delClickedListener;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AcLog.i(tag, "CustomEditText dispatchKeyEvent " + event.toString());
        // The action is not checked, so both ACTION_DOWN and ACTION_UP events for these keys reach
        // the listener.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:{
                if (enterClickedListener != null) enterClickedListener.onKey(event);
                break;
            }
            case KeyEvent.KEYCODE_DEL: {
                if (delClickedListener != null) delClickedListener.onKey(event);
                break;
            }
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }



    @Override
    protected void onSelectionChanged(int selStart,
        int selEnd) {
        // The superclass handles the change first, and the listener then receives the same bounds.
        super.onSelectionChanged(selStart, selEnd);
        AcLog.v(tag, "CustomEditText onSelectionChanged selStart " + selStart + " selEnd " + selEnd);
        if (selectionChangeListener != null) selectionChangeListener.onSelectionChanged(selStart, selEnd);
    }

    public void setOnDelClickedListener(OnDelClickedListener delClickedListener) {
        this.delClickedListener = delClickedListener;
    }

    public void setOnEnterClickedListener(
        OnEnterClickedListener enterClickedListener) {
        this.enterClickedListener = enterClickedListener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }
}
