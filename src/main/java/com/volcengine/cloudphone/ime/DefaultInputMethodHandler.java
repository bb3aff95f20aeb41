/*
 * A single hidden EditText stands in for a remote text field. attach() creates the view and wires
 * its listeners, so it must run before any other method, since they all dereference inputView.
 * prepare() saves the input type, IME options and hint, sets pending and asks for the keyboard.
 * show() then copies the remote text and selection into the view and sets active. Editor-action
 * and selection callbacks reach the InputListener only while active is true and a listener has
 * been set. hide() clears active, the text, the keyboard and the saved state.
 */
package com.volcengine.cloudphone.ime;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.volcengine.androidcloud.common.log.AcLog;

/**
 * Mirrors the remote text field in a 1x1 local EditText so the soft keyboard can edit it, and
 * forwards the changes to the InputListener.
 */
public class DefaultInputMethodHandler implements InputMethodHandler {

    final String tag = "TextInputManager:" + DefaultInputMethodHandler.class.getSimpleName();
    private String currentText;
    /**
     * This is null until attach() runs.
     */
    CustomEditText inputView;
    private Context context;
    /**
     * This may be null; it is set only through setInputListener.
     */
    InputListener inputListener;
    /**
     * This is the gate for forwarding. It becomes true at the end of show() and false in hide().
     */
    boolean active;
    String lastText;
    /**
     * Set by prepare() and cleared by hide(); showKeyboard() only acts while it is set.
     */
    private boolean pending = false;
    /**
     * -1 means no value has been saved; hide() resets to it.
     */
    private int lastInputType = -1;
    private int lastImeOptions = -1;
    private String lastHintText = null;
    /**
     * These hold the selection last pushed in by show(). onSelectionChanged compares against them,
     * and hide() does not reset them.
     */
    int lastSelectionStart;
    int lastSelectionEnd;
    InputMethodManager inputMethodManager;

    /**
     * Handles only a delete with an empty caret at position 0, where the text does not change.
     * Only the down action is forwarded, so one press sends one key. Deletions elsewhere are
     * reported by TextChangeWatcher.
     */
    private void sendDeleteKey(KeyEvent event) {
        if (inputView.getSelectionStart() ==
            inputView.getSelectionEnd() && inputView.getSelectionStart() ==
            0) {
            // Deleting at position 0 changes no text, so the key itself is forwarded
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The listener receives the whole current text, the caret as 0,0, and the key code
                // and action from the event.
                inputListener.onKeyEvent(inputView.getText().toString(), inputView.getSelectionStart(),
                    inputView.getSelectionEnd(), event.getKeyCode(), event.getAction());
                AcLog.v(tag, "send del keycode: " + inputView.getText().toString());
                return;
            }
            return;
        }
    }

    @Override
    public void attach(Context context, ViewGroup parent) {
        // The context is kept so hide() can look up the input method service again.
        this.context = context;
        inputView = new CustomEditText(context);
        // Kept at 1x1 pixel at the top of the parent, so it can hold focus and receive keyboard
        // input without taking visible space.
        inputView.setHeight(1);
        inputView.setWidth(1);
        inputMethodManager =
            (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The watcher is given this handler, so it can read the handler's state, such as active.
        inputView.addTextChangedListener(new
            TextChangeWatcher(this));
        inputView.setOnEditorActionListener(this::onEditorAction);
        inputView.setOnSelectionChangeListener(this::onSelectionChanged);
        inputView.setOnEnterClickedListener(DefaultInputMethodHandler::onEnterClicked);
        // Back-space presses from CustomEditText are routed to sendDeleteKey.
        inputView.setOnDelClickedListener(this::sendDeleteKey);

        FrameLayout.LayoutParams
            layoutParams = new FrameLayout.LayoutParams(1, 1, Gravity.TOP);
        parent.addView(inputView, layoutParams);
    }

    private static void onEnterClicked(KeyEvent event) {

    }

    public View focusInputView() {
        // Focus is requested before the view is returned, because showSoftInput acts on a focused
        // view.
        inputView.requestFocus();
        return inputView;
    }

    /**
     * Does nothing unless prepare() ran since the last hide(). Otherwise it reapplies the saved
     * type, options and hint, then forces the keyboard up.
     */
    public void showKeyboard() {
        AcLog.d(tag,
            "prepare mLastInputType" + lastInputType + " mLastImeOptions " + lastImeOptions +
                " mLastHintText " + lastHintText);
        if (!pending) {
            return;
        }

        // Each saved value is reapplied only when set. A prepare() with a null hint leaves
        // lastHintText null, so the view's current hint stays.
        if (lastInputType != -1) {
            inputView.setInputType(lastInputType);
        }
        if (lastImeOptions != -1) {
            // Extract UI is suppressed so the keyboard does not open a full-screen editor in
            // landscape.
            inputView.setImeOptions(lastImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        if (lastHintText != null) {
            inputView.setHint(lastHintText);
        }
        // SHOW_FORCED is used here, while prepare() uses SHOW_IMPLICIT, so this call brings the
        // keyboard up even where the implicit request was ignored.
        inputMethodManager.showSoftInput(focusInputView(),
            InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void hide() {
        AcLog.d(tag, "hide");

        // Cleared before the text is emptied, so the watcher does not forward the clearing as
        // input.
        active = false;
        inputView.setText("");

        // No flag, so the keyboard that showKeyboard() forced up is hidden too.
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
            hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        // The saved state is reset, so a later show() without a new prepare() does not bring the
        // keyboard back.
        pending = false;
        lastHintText = null;
        lastInputType = -1;
        lastImeOptions = -1;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (active && this.inputListener != null)  {
            AcLog.i(tag, "EditTextInputView onEditorAction actionId " + actionId + " event " + event);
            // Only the full text and the action id are sent; the KeyEvent, which may be null, is
            // not forwarded.
            this.inputListener.onEditorAction(this.inputView.getText().toString(), actionId);
        }

        // Always consumes the action, so the default editor behavior never runs, even when
        // inactive.
        return true;
    }

    private void onSelectionChanged(int selStart, int selEnd) {
        // A selection matching the one last received in show() is not echoed back to the listener.
        if (selStart == lastSelectionStart && selEnd == lastSelectionEnd) {
            return;
        }
        if (active && this.inputListener != null) {
            this.inputListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public void prepare(int type, int imeOptions, String hint, String currentText) {
        AcLog.d(tag, "prepare inputType " + type + " imeOptions " + imeOptions +
            " hintText " + hint);
        // Both values are saved even when they are -1, so a -1 passed in also turns off the
        // reapplication in showKeyboard().
        lastInputType = type;
        lastImeOptions = imeOptions;
        // The view's text is replaced before the input type changes. Nothing here touches active,
        // so it keeps whatever value it had before.
        this.inputView.setText(currentText);
        inputView.setInputType(type);
        inputView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (hint != null) {
            inputView.setHint(hint);
            lastHintText = hint;
        }
        inputMethodManager.showSoftInput(focusInputView(),
            InputMethodManager.SHOW_IMPLICIT);
        // pending is set only after the implicit request, so the forced retry happens on the next
        // show().
        pending = true;
    }

    @Override
    public void show(String currentText, int selectionStart, int selectionEnd) {
        AcLog.d(tag, "show currentText " + currentText + " selectionStart " + selectionStart +
            " selectionEnd " + selectionEnd);
        AcLog.d(tag,
            "mInputView " + inputView.getText().toString() + " selection start" + " "
                + inputView.getSelectionStart() + " selection end" + " " + inputView.getSelectionEnd());

        // The keyboard is raised before the text is copied. For example, prepare() followed by
        // show() ends with both an implicit and a forced keyboard request.
        if (pending) {
            showKeyboard();
        }

        this.currentText = currentText;
        this.lastSelectionStart = selectionStart;
        this.lastSelectionEnd = selectionEnd;
        lastText = currentText;
        // The text is replaced only when it differs, so identical text does not reset the view's
        // content and selection.
        if (!TextUtils.equals(currentText, inputView.getText().toString())) {
            inputView.setText(currentText);
        }
        // setSelection throws when the range exceeds the text length; the error is logged and the
        // old selection stays.
        if (selectionStart != inputView.getSelectionStart() || selectionEnd != inputView.getSelectionEnd()) {
            try {
                inputView.setSelection(selectionStart, selectionEnd);
            } catch (Exception e) {
                AcLog.e(tag, e.toString());
            }
        }
        // Set only after the text and selection are in place.
        active = true;
    }

    @Override
    public View getView() {
        return inputView;
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }
}
