/*
 * Only onTextChanged forwards anything; the before and after callbacks just log. It reads
 * lastText, active, inputListener, inputView and the stored selection directly from the handler,
 * so its output depends on the handler keeping those fields current.
 */
package com.volcengine.cloudphone.ime;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.volcengine.androidcloud.common.log.AcLog;

/**
 * Turns edits in the hidden input view into text or delete events for the owning
 * DefaultInputMethodHandler's listener.
 */
class TextChangeWatcher implements TextWatcher {
    /**
     * The owner whose fields decide whether each change is forwarded and how.
     */
    final DefaultInputMethodHandler handler;

    TextChangeWatcher(DefaultInputMethodHandler handler) {
        this.handler = handler;
    }

    @Override
    public void afterTextChanged(Editable s) {
        AcLog.v(this.handler.tag, "afterTextChanged s " + s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        AcLog.v(this.handler.tag, "beforeTextChanged s " + s + " start " + start + " count " + count + " after " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AcLog.v(this.handler.tag, "onTextChanged s " + s + " start " + start + " count " + count + " before " + before);

        // When lastText is empty, the equality check is skipped and every change goes on.
        if (!TextUtils.isEmpty(this.handler.lastText)) {
            // Ignore the change when the text is the one show() just set
            if (TextUtils.equals(this.handler.lastText, s.toString())) return;
        }
        // Changes made while the handler is inactive, or while it has no listener, are dropped.
        if (this.handler.active) {
            if (this.handler.inputListener != null) {
                // Net number of removed characters: deleting one gives before 1 and count 0, so 1;
                // typing one gives 0 - 1 = -1.
                int deleteLength = before - count;
                AcLog.v(this.handler.tag, "onTextChanged delete " + s + " deleteLength " + deleteLength + " mInputView.getText().toString() " + this.handler.inputView.getText().toString() + " lastSelectionStart " + this.handler.lastSelectionStart + " lastSelectionEnd " + this.handler.lastSelectionEnd);
                // A net removal of one or two characters becomes a single DEL ACTION_DOWN,
                // carrying the text after the edit and the stored selection. Anything else,
                // including a larger deletion or no net change, sends the whole new text through
                // onTextInput.
                if (deleteLength == 2 || deleteLength == 1) {
                    this.handler.inputListener.onKeyEvent(this.handler.inputView.getText().toString(), this.handler.lastSelectionStart, this.handler.lastSelectionEnd, KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_DOWN);
                } else {
                    this.handler.inputListener.onTextInput(s.toString());
                }
            }
        }
    }
}
