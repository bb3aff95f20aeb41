/*
 * Builds a modal loading dialog. A Builder collects the message, its visibility and the cancel
 * flags, and create() inflates the loading layout, applies the dialog theme and copies those flags
 * onto a new Loading. The static build method is the shortcut for a dialog with its text view
 * hidden and back-key cancel disabled.
 */
package kp.cloud.game.ui.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import kp.cloud.game.R;

public class Loading extends Dialog {
    /**
     * Hides the tip text and blocks back-key cancel; outside-touch cancel stays off through the
     * Builder default.
     */
    public static Loading build(Context context) {
        return new Builder(context)
                .setShowMessage(false)
                .setCancelable(false)
                .create();
    }

    public Loading(Context context) {
        super(context);
    }

    public Loading(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults are message shown and neither back-key nor outside-touch cancel, so a plain
         * Builder gives a dialog the user cannot dismiss.
         */
        private boolean isShowMessage = true;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示信息
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置是否显示提示信息
         */
        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * 设置是否可以按返回键取消
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 设置是否可以点击外部取消
         */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public Loading create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; the view only gains one when it is set as the dialog's
            // content below.
            View view = inflater.inflate(R.layout.kp_dialog_loading, null);
            Loading loadingDialog = new Loading(context, R.style.MyDialogLoadingStyle);
            TextView tipTextView = view.findViewById(R.id.tipTextView);
            // If the message is shown but setMessage was never called, setText receives null and
            // the tip shows empty.
            if (isShowMessage) {
                tipTextView.setText(message);
            } else {
                tipTextView.setVisibility(View.GONE);
            }

            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }
    }
}
