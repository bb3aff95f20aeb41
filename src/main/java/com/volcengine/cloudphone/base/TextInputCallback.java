/*
 * Forwards input method events to the shared TextInputManager: typed text becomes a text update,
 * editor actions and key events with selection bounds become send calls, and selection changes are
 * only logged.
 */
package com.volcengine.cloudphone.base;

import app.control.TextInputManager;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudphone.ime.InputMethodHandler;

class TextInputCallback implements InputMethodHandler.InputListener {


    final CloudPhoneView phoneView;

    TextInputCallback(CloudPhoneView phoneView) {
        this.phoneView = phoneView;
    }

    @Override
    public void onTextInput(String text) {
        AcLog.d("TextInputManager", "onInput " + text);
        TextInputManager.getInstance().updateText(text);
    }

    @Override
    public void onEditorAction(String text, int actionId) {
        AcLog.d("TextInputManager", "send text " + text + " actionId " + actionId);
        TextInputManager.getInstance().setText(text, actionId);
    }

    @Override
    public void onKeyEvent(String text, int selStart, int selEnd, int keyCode, int keyAction) {
        AcLog.d(
                "TextInputManager",
                "send text "
                + text
                + " selStart "
                + selStart
                + " selEnd "
                + selEnd
                + " keyCode "
                + keyCode
                + " keyAction "
                + keyAction);
        TextInputManager.getInstance().sendTextInputEvent(text, selStart, selEnd, keyCode, keyAction);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        AcLog.d("TextInputManager", "onSelectionChange  selStart " + selStart + " selEnd " + selEnd);
    }
}
