/*
 * Tells the user that storage is insufficient. The constructor builds the view once, with a fixed
 * width and no dismissal on outside touch, and both the close icon and the clear button only
 * dismiss. showDialog fills a resource format string with the caller's text and shows the result.
 */
package kp.cloud.game.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import kp.cloud.game.R;
import kp.cloud.game.ui.mini.manager.FastRepeatClickManager;
import kp.cloud.game.utils.DensityUtil;

import renranex.game.kit.GameInfo;

/**
 * 存储空间不足弹框
 */
public class StorageInsuffDialog extends Dialog {

    private GameInfo mGameInfo;
    private TextView mTvContent;
    /**
     * Loaded from resources in initDialog and used by showDialog as the format, with the caller's
     * content as its only argument.
     */
    private String formartStr;

    /**
     * Uses the same custom dialog background theme as the download dialog.
     */
    public StorageInsuffDialog(Context context) {
        this(context, R.style.MyTheme_CustomDialog_Background);
    }

    public StorageInsuffDialog(Context context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    private void initDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.kp_view_dialog_storage, null);
        setContentView(view);
        formartStr = context.getResources().getString(R.string.game_down_storage_insuff);
        int mOrientation = context.getResources().getConfiguration().orientation;
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 320 dp in portrait and 376 dp in any other orientation; height wraps the
            // content.
            lp.width = mOrientation == Configuration.ORIENTATION_PORTRAIT ? DensityUtil.dip2px(getContext(), 320) : DensityUtil.dip2px(getContext(), 376);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // Taps outside do not close it; only the two controls below do.
        setCanceledOnTouchOutside(false);
        ImageView mIvDel = view.findViewById(R.id.ivDel);
        mTvContent = view.findViewById(R.id.tvContent);
        TextView mTvStorageCls = view.findViewById(R.id.tvStorageCls);
        mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())){
                    return;
                }
                dismiss();
            }
        });
        // The clear-storage text does the same as the close icon: it drops fast repeat taps and
        // dismisses.
        mTvStorageCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())){
                    return;
                }
                dismiss();
            }
        });

    }

    public void setGameInfo(GameInfo gameInfo) {
        mGameInfo = gameInfo;
    }

    /**
     * If formatting or show throws, the exception is printed and the dialog stays hidden.
     */
    public void showDialog(String content){
        try {
            mTvContent.setText(String.format(formartStr, content));
            show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
