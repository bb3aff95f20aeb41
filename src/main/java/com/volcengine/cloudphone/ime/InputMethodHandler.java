/*
 * Contract for an input view placed in a parent: prepare sets the input type, IME options, hint
 * and text, show and hide control its display, and an InputListener receives the resulting
 * selection, text, editor action and key events.
 */
package com.volcengine.cloudphone.ime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface InputMethodHandler {
    void attach(Context context, ViewGroup parent);

    void prepare(int inputType, int imeOptions, String hint, String currentText);

    void show(String currentText, int selectionStart, int selectionEnd);

    void hide();

    View getView();

    void setInputListener(InputListener listener);

    interface InputListener {
        void onSelectionChanged(int selStart, int selEnd);

        void onTextInput(String text);

        void onEditorAction(String text, int actionId);

        /**
         * Carries the current text and selection along with the key code and action.
         */
        void onKeyEvent(String text, int selectionStart, int selectionEnd, int keyCode, int action);
    }
}
