/*
 * Places a draggable FloatMenuBtn at the top left over the game, colors it by ping, and opens a
 * lazily built menu dialog on a click. The menu acts on the GameController given by
 * setDeviceControl; no menu opens before one is set. After each menu click the labels are
 * refreshed from the controller's current state, and most actions are reported through
 * EventReporter. Resize, record and exit are passed to the listeners the host sets.
 */
package kp.cloud.game.ui.mini.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kp.cloud.game.GameInfo;
import kp.cloud.game.R;
import kp.cloud.game.utils.DensityUtil;

import renranex.game.kit.APIConstants;
import renranex.game.kit.EventReporter;
import renranex.game.kit.GameController;

import org.json.JSONObject;

/**
 * Layer over the game with the draggable menu button, which shows the ping and opens the game
 * menu: video quality, sound, picture size, the back key, recording, exit.
 */
public class FloatMenuView extends FrameLayout {
    public interface VideoResizeListener {
        void onVideoResize(boolean shrink);
    }

    /**
     * Kept in the same order as QUALITY_NAMES; the quality item cycles through this order.
     */
    private static final String[] QUALITIES = {APIConstants.DEVICE_VIDEO_QUALITY_FHD, APIConstants.DEVICE_VIDEO_QUALITY_HD,
            APIConstants.DEVICE_VIDEO_QUALITY_SD, APIConstants.DEVICE_VIDEO_QUALITY_FLUENCY};
    private static final String[] QUALITY_NAMES = {"超清", "高清", "标清", "流畅"};

    private final FloatMenuBtn mMenuBtn;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Dialog mMenuDialog;
    private GameController mController;
    private String mPkgVersion;
    private boolean mShrink;
    private VideoResizeListener mResizeListener;
    private OnClickListener mExitListener;
    private OnClickListener mRecordListener;

    public FloatMenuView(Context context) {
        super(context);
        mMenuBtn = new FloatMenuBtn(context);
        // Ping below 60 ms, below 120 ms, and slower.
        mMenuBtn.initIcons(new int[]{60, 120}, new int[]{R.color.kp_ping_good, R.color.kp_ping_fair, R.color.kp_ping_poor});
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        // 16 dp from the top and left edges.
        params.leftMargin = params.topMargin = DensityUtil.dip2px(context, 16);
        addView(mMenuBtn, params);
        mMenuBtn.setOnClickListener(v -> showMenuDialog());
    }

    public void setPkgVersion(String version) {
        mPkgVersion = version;
    }

    public void setResizeClickListener(VideoResizeListener listener) {
        mResizeListener = listener;
    }

    public void setOnExitClickListener(OnClickListener listener) {
        mExitListener = listener;
    }

    public void setOnRecordClickListener(OnClickListener listener) {
        mRecordListener = listener;
    }

    /** The game's picture starts fitted when it is shown at its own scale (gameVideoScale 1). */
    public void setDeviceControl(GameController controller, GameInfo info) {
        mController = controller;
        // A null GameInfo, or any other scale, starts in the full-screen state.
        mShrink = info != null && info.gameVideoScale == 1;
    }

    public void setHideDelayView(boolean hide) {
        // Only hides; passing false never shows the delay view again.
        if (hide) mMenuBtn.hideDelayView();
    }

    /** May be called from any thread. */
    public void onPingChanged(final int ping) {
        // Posted so the button is only touched on the main thread.
        mMainHandler.post(() -> mMenuBtn.onPingChanged(ping));
    }

    public void dismissMenuDialog() {
        if (mMenuDialog != null && mMenuDialog.isShowing()) mMenuDialog.dismiss();
    }

    private void showMenuDialog() {
        // Clicks are ignored until setDeviceControl has given a controller.
        if (mController == null) return;
        // Built once and reused, so the item listeners are wired only once.
        if (mMenuDialog == null) {
            mMenuDialog = new Dialog(getContext(), R.style.MyTheme_CustomDialog_Background);
            mMenuDialog.setContentView(R.layout.kp_dialog_float_menu);
            item(R.id.tvMenuQuality, v -> {
                // Steps to the next quality: HD goes to SD, FLUENCY wraps to FHD, and an unlisted
                // quality (index -1) goes to FHD.
                String quality = QUALITIES[(qualityIndex() + 1) % QUALITIES.length];
                mController.switchQuality(quality);
                report("SETTING_VIDEO_SWITCH", "quality", quality);
            });
            item(R.id.tvMenuAudio, v -> {
                boolean on = !mController.isAudioEnable();
                mController.setAudioSwitch(on);
                report("SETTING_AUDIO_SWITCH", "audio", on);
            });
            item(R.id.tvMenuResize, v -> {
                // Only flips the local state; the listener does the actual resizing.
                mShrink = !mShrink;
                if (mResizeListener != null) mResizeListener.onVideoResize(mShrink);
            });
            item(R.id.tvMenuBack, v -> {
                mController.sendPadKey(APIConstants.PAD_KEY_BACK);
                report("SETTING_BACKBTN_SEND", "key", APIConstants.PAD_KEY_BACK);
            });
            item(R.id.tvMenuRecord, v -> {
                // The menu closes before the listener runs, so a screen or dialog that the
                // listener opens is not covered by the menu.
                mMenuDialog.dismiss();
                if (mRecordListener != null) mRecordListener.onClick(v);
            });
            item(R.id.tvMenuExit, v -> {
                mMenuDialog.dismiss();
                if (mExitListener != null) mExitListener.onClick(v);
            });
        }
        refreshMenu();
        mMenuDialog.show();
        EventReporter.sendEvent("ACTIVITY_SETTING_CLICK");
    }

    private void item(int id, final OnClickListener action) {
        // Every action is followed by refreshMenu, so the labels show the state right after each
        // click.
        mMenuDialog.findViewById(id).setOnClickListener(v -> {
            action.onClick(v);
            refreshMenu();
        });
    }

    /**
     * -1 when the controller's quality is none of the listed ones; the menu then shows the
     * fallback label.
     */
    private int qualityIndex() {
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i].equals(mController.getVideoQuality())) return i;
        }
        return -1;
    }

    /**
     * Reads the controller on each refresh, so changes made outside the menu also show.
     */
    private void refreshMenu() {
        int quality = qualityIndex();
        ((TextView) mMenuDialog.findViewById(R.id.tvMenuQuality)).setText("画质: " + (quality >= 0 ? QUALITY_NAMES[quality] : "自动"));
        ((TextView) mMenuDialog.findViewById(R.id.tvMenuAudio)).setText(mController.isAudioEnable() ? "声音: 开" : "声音: 关");
        ((TextView) mMenuDialog.findViewById(R.id.tvMenuResize)).setText(mShrink ? "画面: 原比例" : "画面: 全屏");
        TextView version = mMenuDialog.findViewById(R.id.tvMenuVersion);
        version.setVisibility(mPkgVersion != null ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden.
        version.setText("版本 " + mPkgVersion);
    }

    /**
     * Building the JSON can throw a checked exception; any failure skips the report.
     */
    private static void report(String event, String key, Object value) {
        try {
            EventReporter.sendEvent(event, new JSONObject().put(key, value));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the button's redraws once the layer leaves the window.
        mMenuBtn.stopInvalidate();
    }
}
