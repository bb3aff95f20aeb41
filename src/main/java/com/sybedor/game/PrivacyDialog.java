/*
 * Shows a modal agreement dialog whose text carries two tappable titles and whose two buttons
 * report the user's choice to a registered OnLoginListener. The window width comes from the
 * orientation passed to the constructor. Each title opens WebViewActivity with its own address in
 * the "url" extra. Back presses and key-down events are swallowed, so the buttons are the only way
 * to act. Agree closes the dialog before calling onAgree; disagree only calls onDisagree and
 * leaves the dialog open.
 */
package com.sybedor.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import kp.cloud.game.utils.DensityUtil;

/**
 * 协议框：
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "AccountActivity";

    public interface OnLoginListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * Chooses the size in onCreate: 1 gives 320dp wide with wrapped height, 0 gives 420dp wide,
     * and any other value gives a fixed 320dp by 320dp box.
     */
    private int orientation;

    public void setCallback(OnLoginListener mCallback) {
        this.mCallback = mCallback;
    }

    private OnLoginListener mCallback;

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        // Keeps the listener in a field as well as handing it to Dialog, so the base class still
        // runs it on dismiss.
        this.mOnDismissListener = mOnDismissListener;
        super.setOnDismissListener(mOnDismissListener);
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    public PrivacyDialog(Activity activity, int orientation) {
        super(activity, R.style.MyTheme_CustomDialog_Background);
        this.orientation = orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_dialog_privacy);
        // Tapping outside the window does not cancel the dialog.
        setCanceledOnTouchOutside(false);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (orientation == 1) {
            params.width = DensityUtil.dip2px(getContext(), 320f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (orientation == 0) {
            // For example, orientation 0 makes the window 420dp wide while its height follows the
            // content.
            params.width = DensityUtil.dip2px(getContext(), 420f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = DensityUtil.dip2px(getContext(), 320f);
            params.height = DensityUtil.dip2px(getContext(), 320f);
        }

        argumentView();

        findViewById(R.id.login_demo_privace_cancel).setOnClickListener(this);
        findViewById(R.id.login_demo_privacy_ensure).setOnClickListener(this);
    }

    private void argumentView() {
        TextView argument = findViewById(R.id.argument);
        final SpannableStringBuilder sp = new SpannableStringBuilder();
        // The span offsets below depend on this exact text: 4 to 10 covers characters 4 to 9, the
        // first bracketed title, and 12 to 20 covers characters 12 to 19, the second title. If the
        // wording changes, these offsets must change too.
        sp.append("我已阅读《隐私政策》以及《用户服务协议》");
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私政策
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The target page is passed under the "url" extra key; the user-agreement span
                // below does the same.
                intent.putExtra("url", "http://elb3.example/privacy");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links are drawn in the same blue with no underline, overriding the default
                // link style.
                ds.setColor(Color.parseColor("#304ece"));
                ds.setUnderlineText(false);
            }
        }, 4, 10, 0);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //用户协议
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "http://elb3.example/user");
                getContext().startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#304ece"));
                ds.setUnderlineText(false);
            }
        }, 12, 20, 0);

        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        argument.setMovementMethod(LinkMovementMethod.getInstance());
        argument.setText(sp, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super consumes every key-down event.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_demo_privace_cancel:
                // If setCallback was never called, disagree does nothing at all.
                if (null != mCallback) {
                    mCallback.onDisagree();
                }
                break;
            case R.id.login_demo_privacy_ensure:
                // The dialog is closed first, so onAgree runs after it has left the screen.
                dismiss();
                if (null != mCallback) {
                    mCallback.onAgree();
                }
                break;
        }
    }


}
