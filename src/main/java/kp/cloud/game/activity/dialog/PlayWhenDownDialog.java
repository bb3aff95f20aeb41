/*
 * Shows an in-game content download as a dialog with a progress ring and two speed buttons,
 * letting the player pause, resume, pick low or full speed, or install once the download is
 * finished. The constructor inflates the layout, sizes the window, binds views and click handlers,
 * then pushes the manager's current progress if it is not actively downloading. Callers feed
 * changes through updateProgress and updateDownStatus; both store a value and redraw every control
 * through notifyProgressUI, which switches on the last stored state. Speed-button clicks change
 * the manager's speed-limit flag, start the download when it is idle, stopped or failed, redraw,
 * and tell the optional listener which control was hit.
 */
package kp.cloud.game.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.R;
import kp.cloud.game.databus.DataBus;
import kp.cloud.game.databus.DataBusConts;
import kp.cloud.game.download.DownloadManager;
import kp.cloud.game.ui.def.CircularProgressView;
import kp.cloud.game.ui.mini.manager.FastRepeatClickManager;
import kp.cloud.game.utils.DensityUtil;
import kp.cloud.game.utils.NetUtils;
import kp.cloud.game.utils.ProferencesUtils;

import renranex.game.kit.EventReporter;

/**
 * 更新游戏提示框
 */
public class PlayWhenDownDialog extends Dialog {

    private ImageView mIvDel;
    private ImageView mIvDownStatusIcon;
    private RelativeLayout mLayoutProgress;
    private CircularProgressView mProgressView;
    private TextView mTvDownload;
    private TextView mTvDesc;
    private TextView mTvLimit;
    private TextView mTvFull;
    private LinearLayout mLayoutDownLimit;
    private RelativeLayout mLayoutDownFull;
    private ImageView mIvRecommand;
    /**
     * Codes passed to IPlayWhenDownListener.onDownloadClick: 11 from the low-speed button, 12 from
     * the progress ring, 13 from the full-speed button.
     */
    public static final int TYPE_CLICK_LIMIT = 11;
    public static final int TYPE_CLICK_PROGRESS = 12;
    public static final int TYPE_CLICK_FULL = 13;

    private IPlayWhenDownListener mListener;
    /**
     * When true and on Wi-Fi, taps on the progress ring are ignored; when false, starting a
     * download through this dialog writes the "kp_download_start" preference.
     */
    private boolean isWifiAutoDownload = true;

    /**
     * Last state given to updateDownStatus; it picks the branch in notifyProgressUI, and a value
     * no case matches leaves every view as it was.
     */
    private int state;
    /**
     * Percentage shown in the ring, the centre text and the description, set by updateProgress.
     */
    private int progress;
    private DownloadManager downloadManager;
    /**
     * Refreshed at construction and on every redraw, so the progress-ring click handler sees the
     * Wi-Fi status from the latest redraw, not from the moment of the tap.
     */
    private boolean isWifi;

    /**
     * Drawable ids for a speed button's background when unselected or selected, assigned in
     * initData.
     */
    private int mSpeedUnSelect;
    private int mSpeedSelected;

    private Context mContext;
    /**
     * Text colours #333333 and #666666, parsed once in initData.
     */
    private int color_333, color_666;


    /**
     * The manager may be null here: initDialog and showDialog check for it, while notifyProgressUI
     * and the click handlers call it directly.
     */
    public PlayWhenDownDialog(Context context, DownloadManager aDownloadManger, boolean isWifiAutoDownload) {
        super(context, R.style.MyTheme_CustomDialog_Background);
        downloadManager = aDownloadManger;
        mContext = context;
        this.isWifiAutoDownload = isWifiAutoDownload;
        initDialog(context);

    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.kp_view_dialog_playdown, null);
        setContentView(view);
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
        setCanceledOnTouchOutside(true);
        isWifi = NetUtils.isWiFi(context);
        // Views must be bound before initData hides the badge and before initEvent attaches
        // listeners.
        initView(view);
        initData();
        initEvent();
        // While not actively downloading, the stored progress is shown at once, with negative
        // values clamped, so -1 displays as 0%.
        if (downloadManager != null && downloadManager.getDownloadState() != DownloadManager.STATE_STARTED) {
            int p = downloadManager.getDownloadProgress();
            updateProgress(p >= 0 ? p : 0);
        }
    }

    /**
     * On Wi-Fi the text leaves out the percentage; otherwise it includes it, so progress 42 with
     * the limit on gives "正在低速更新，已更新42%...".
     */
    private String getDowningDesc(int progress, boolean isLimitSpeed) {
        String str;
        if (isWifi) {
            String wifiLimitTip = "正在低速更新，解锁完整游戏内容";
            String wifiFullTip = "正在高速更新，解锁完整游戏内容";
            str = isLimitSpeed ? wifiLimitTip : wifiFullTip;
        } else {
            String netLimitTip = "正在低速更新，已更新" + progress + "%...";
            String netFullTip = "正在高速更新，已更新" + progress + "%...";
            str = isLimitSpeed ? netLimitTip : netFullTip;
        }
        return str;

    }

    private void initView(View view) {
        mIvDel = view.findViewById(R.id.ivDel);
        mLayoutProgress = view.findViewById(R.id.layoutProgress);
        mProgressView = view.findViewById(R.id.circularProgress);
        mTvDownload = view.findViewById(R.id.tvDownload);
        mTvDesc = view.findViewById(R.id.tvDesc);
        mTvLimit = view.findViewById(R.id.tvTextLimit);
        mIvDownStatusIcon = view.findViewById(R.id.ivDownStatusIcon);
        mTvFull = view.findViewById(R.id.tvTextFull);
        mLayoutDownLimit = view.findViewById(R.id.layoutDownloadLimit);
        mLayoutDownFull = view.findViewById(R.id.layoutDownloadFull);
        mIvRecommand = view.findViewById(R.id.ivRecommand);
    }


    private void initData() {

        color_333 = Color.parseColor("#333333");
        color_666 = Color.parseColor("#666666");

        mSpeedUnSelect = R.drawable.kp_download_speed_unselected;
        mSpeedSelected = R.drawable.kp_download_speed_selected;

        // The badge stays hidden until a redraw in a state that makes it visible.
        mIvRecommand.setVisibility(View.GONE);
    }

    /**
     * Only the percentage changes; the current state branch is redrawn with it.
     */
    public void updateProgress(int value) {
        progress = value;
        notifyProgressUI();
    }

    public void updateDownStatus(int curDownState) {
        state = curDownState;
        notifyProgressUI();
    }

    /**
     * Rereads Wi-Fi status and the speed-limit flag, then sets the icon, ring, centre text, both
     * buttons' backgrounds, labels and colours, the description and the badge for the stored
     * state.
     */
    private void notifyProgressUI() {
        isWifi = NetUtils.isWiFi(mContext);
        boolean isSpeedLimit = downloadManager.isSpeedLimitEnable();
        int resDownload = R.mipmap.kp_ic_dialog_download;
        int resStop = R.mipmap.kp_ic_dialog_stop;
        int resError = R.mipmap.kp_ic_dialog_error;
        int resInstall = R.mipmap.kp_ic_dialog_finish;
        String contentStopShow = "已暂停更新，点击继续更新…已更新";
        String contentStopHide = "暂停更新";
        String contentStartShow = "更新出错，点击重试…已更新";
        String txtContinue = "继续更新";
        String txtRetry = "重试";
        String txtFaDowning = "正在低速更新";
        String txtFaDown = "低速更新";
        String txtFfDowning = "正在全速更新";
        String txtFfDown = "全速更新";
        String txtInstall = "立即安装";
        String txtAfter = "下次再说";
        String txtUpdateTip = "边玩边下，解锁完整游戏内容";
        String txtDigTip = "更新完成，安装解锁更多游戏内容！";

        switch (state) {
            // Waiting: neither button is selected, and the centre always shows the percentage at
            // 14sp.
            case DownloadManager.STATE_WAITING: // not started
                mIvDownStatusIcon.setImageResource(resDownload);
                mProgressView.setProgress(progress);
                mTvDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mTvDownload.setText(progress + "%");
                mLayoutDownLimit.setBackgroundResource(mSpeedUnSelect);
                mTvLimit.setText(txtFaDown);
                mTvLimit.setTextColor(color_333);
                mLayoutDownFull.setBackgroundResource(mSpeedUnSelect);
                mTvFull.setText(txtFfDown);
                mTvFull.setTextColor(color_333);
                mTvDesc.setText(txtUpdateTip);
                mIvRecommand.setVisibility(View.VISIBLE);
                mLayoutDownLimit.setVisibility(View.VISIBLE);
                break;
            case DownloadManager.STATE_STARTED: // downloading
                mIvDownStatusIcon.setImageResource(resDownload);
                mProgressView.setProgress(progress);
                // On Wi-Fi the centre shows the percentage at 14sp; otherwise it shows the pause
                // label at 11sp.
                int textSize = isWifi ? 14 : 11;
                mTvDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                String pauseTxt = isWifi ? progress + "%" : contentStopHide;
                mTvDownload.setText(pauseTxt);

                // Exactly one button gets the selected background, following the limit flag; its
                // label turns white and reads as running, while the other stays #333333.
                int sLimitRes = isSpeedLimit ? mSpeedSelected : mSpeedUnSelect;
                int sFullRes = isSpeedLimit ? mSpeedUnSelect : mSpeedSelected;
                mLayoutDownLimit.setBackgroundResource(sLimitRes);
                mLayoutDownFull.setBackgroundResource(sFullRes);

                // The badge shows only while low speed is selected.
                int downHide = isSpeedLimit ? View.VISIBLE : View.GONE;
                mIvRecommand.setVisibility(downHide);

                String tvLimitTxt = isSpeedLimit ? txtFaDowning : txtFaDown;
                mTvLimit.setText(tvLimitTxt);
                int fLimitColor = isSpeedLimit ? Color.WHITE : color_333;
                mTvLimit.setTextColor(fLimitColor);

                String tvFullTxt = isSpeedLimit ? txtFfDown : txtFfDowning;
                mTvFull.setText(tvFullTxt);
                int fFullColor = isSpeedLimit ? color_333 : Color.WHITE;
                mTvFull.setTextColor(fFullColor);

                String tvDesTxt = getDowningDesc(progress, isSpeedLimit);
                mTvDesc.setText(tvDesTxt);
                mLayoutDownLimit.setVisibility(View.VISIBLE);
                break;
            case DownloadManager.STATE_STOPPED: // paused
                mIvDownStatusIcon.setImageResource(resStop);
                mProgressView.setProgress(progress);
                int oSize = isWifi ? 14 : 11;
                mTvDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, oSize);
                String txt = isWifi ? progress + "%" : txtContinue;
                mTvDownload.setText(txt);

                mLayoutDownLimit.setBackgroundResource(mSpeedUnSelect);
                mLayoutDownFull.setBackgroundResource(mSpeedUnSelect);

                mTvLimit.setText(txtFaDown);
                mTvLimit.setTextColor(color_333);

                mTvFull.setText(txtFfDown);
                mTvFull.setTextColor(color_333);

                mIvRecommand.setVisibility(View.VISIBLE);
                mLayoutDownLimit.setVisibility(View.VISIBLE);

                // Progress 30 gives contentStopShow followed by "30%".
                String curTxt = contentStopShow + progress + "%";
                mTvDesc.setText(curTxt);
                break;
            // Finished: the ring is forced to 100, the full-speed button becomes "install", the
            // low-speed button becomes "later", and the low-speed layout is hidden; every other
            // branch makes it visible again.
            case DownloadManager.STATE_FINISHED: // finished
                mIvDownStatusIcon.setImageResource(resInstall);
                mProgressView.setProgress(100);
                mTvDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mTvDownload.setText("100%");

                mLayoutDownLimit.setBackgroundResource(mSpeedUnSelect);
                mLayoutDownFull.setBackgroundResource(mSpeedSelected);
                mTvLimit.setTextColor(color_333);
                mTvFull.setTextColor(Color.WHITE);

                mTvLimit.setText(txtAfter);
                mTvFull.setText(txtInstall);

                mTvDesc.setText(txtDigTip);
                mIvRecommand.setVisibility(View.GONE);
                mLayoutDownLimit.setVisibility(View.GONE);
                // A reporting failure is swallowed so the redraw still completes.
                try {
                    EventReporter.sendEvent("DOWNLOAD_INSTALL_SHOW");
                } catch (Exception e) {
                }
                break;
            case DownloadManager.STATE_ERROR: // error
                mIvDownStatusIcon.setImageResource(resError);
                mProgressView.setProgress(progress);
                int failSize = isWifi ? 14 : 11;
                mTvDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, failSize);
                String failText = isWifi ? progress + "%" : txtRetry;
                mTvDownload.setText(failText);

                mLayoutDownLimit.setBackgroundResource(mSpeedUnSelect);
                mLayoutDownFull.setBackgroundResource(mSpeedUnSelect);
                mTvLimit.setText(txtFaDown);
                mTvLimit.setTextColor(color_333);

                mTvFull.setText(txtFfDown);
                mTvFull.setTextColor(color_333);

                // On Wi-Fi the generic tip is shown; otherwise the error text is followed by the
                // percentage.
                String curTxtStr = isWifi ? txtUpdateTip : contentStartShow + progress + "%";
                mTvDesc.setText(curTxtStr);

                mIvRecommand.setVisibility(View.VISIBLE);
                mLayoutDownLimit.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    /**
     * Starts the download only from waiting, none, error or stopped; while started or finished it
     * does nothing, and any exception is printed.
     */
    private void handunDownloadState() {
        try {
            int oState = downloadManager.getDownloadState();
            if (oState == DownloadManager.STATE_WAITING || oState == DownloadManager.STATE_NONE || oState == DownloadManager.STATE_ERROR || oState == DownloadManager.STATE_STOPPED) {
                downloadManager.startDownload();
                // The preference records a download the user started manually when Wi-Fi
                // auto-download is off.
                if (!isWifiAutoDownload) {
                    ProferencesUtils.setBoolean(mContext, "kp_download_start", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated fast taps on the same view id are dropped.
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                    return;
                }
                // The dialog closes first; if the download was finished, an install-cancel state
                // is posted as a map on the DataBus "downloadState" channel.
                dismiss();
                if (downloadManager != null && downloadManager.getDownloadState() == DownloadManager.STATE_FINISHED) {
                    Map<String, Integer> values = new HashMap<>();
                    values.put("state", DataBusConts.DOWNLOAD_STATE_INSTALL_CANCEL);
                    DataBus.get().with("downloadState", Map.class).setValue(values);
                }
            }
        });

        mLayoutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With Wi-Fi auto-download on and Wi-Fi present, the ring does not pause or
                    // resume.
                    if (isWifi && isWifiAutoDownload) {
                        return;
                    }
                    if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                        return;
                    }
                    int oState = downloadManager.getDownloadState();
                    // Started stops and stopped or error resumes; any other state makes no
                    // download call, yet the listener still receives TYPE_CLICK_PROGRESS. This
                    // handler does not redraw; views change only through updateProgress or
                    // updateDownStatus.
                    if (oState == DownloadManager.STATE_STARTED) {
                        downloadManager.stopDownload();
                        try {
                            EventReporter.sendEvent("DOWNLOAD_STOP_CLICK");
                        } catch (Exception e) {
                        }
                    } else if (oState == DownloadManager.STATE_STOPPED || oState == DownloadManager.STATE_ERROR) {
                        downloadManager.startDownload();
                        changeState();
                        try {
                            EventReporter.sendEvent("DOWNLOAD_RESUME_CLICK");
                        } catch (Exception e) {
                        }
                    }
                    if (mListener != null) {
                        mListener.onDownloadClick(TYPE_CLICK_PROGRESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mLayoutDownLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                        return;
                    }
                    int oState = downloadManager.getDownloadState();
                    // In the finished state this button is "later" and only closes the dialog.
                    if (oState == DownloadManager.STATE_FINISHED) {
                        dismiss();
                        return;
                    }
                    // Already downloading at low speed: nothing happens, with no event and no
                    // listener call.
                    if (oState == DownloadManager.STATE_STARTED && downloadManager.isSpeedLimitEnable()) {
                        return;
                    }
                    // The flag is set before the download may be started, and the redraw uses the
                    // state read before starting.
                    downloadManager.setSpeedLimitEnable(true);
                    handunDownloadState();
                    updateDownStatus(oState);

                    try {
                        EventReporter.sendEvent("DOWNLOAD_LIMITSPEED_CLICK");
                    } catch (Exception e) {
                    }

                    if (mListener != null) {
                        mListener.onDownloadClick(TYPE_CLICK_LIMIT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mLayoutDownFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                        return;
                    }
                    int oState = downloadManager.getDownloadState();
                    // In the finished state this button is "install" and hands off to the manager.
                    if (oState == DownloadManager.STATE_FINISHED) {
                        downloadManager.doInstallApk();
                        return;
                    }
                    // Already downloading at full speed: nothing happens, with no event and no
                    // listener call.
                    if (oState == DownloadManager.STATE_STARTED && !downloadManager.isSpeedLimitEnable()) {
                        return;
                    }
                    downloadManager.setSpeedLimitEnable(false);
                    handunDownloadState();
                    updateDownStatus(oState);

                    try {
                        EventReporter.sendEvent("DOWNLOAD_FULLSPEED_CLICK");
                    } catch (Exception e) {
                    }
                    if (mListener != null) {
                        mListener.onDownloadClick(TYPE_CLICK_FULL);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Writes the same manual-start preference as handunDownloadState, for resumes from the
     * progress ring.
     */
    private void changeState() {
        if (!isWifiAutoDownload) {
            ProferencesUtils.setBoolean(mContext, "kp_download_start", true);
        }
    }

    /**
     * The stored state is refreshed before showing; with a null manager nothing is shown, and any
     * exception is printed.
     */
    public void showDialog() {
        try {
            if (downloadManager != null) {
                updateDownStatus(downloadManager.getDownloadState());
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIPlayWhenDownListener(IPlayWhenDownListener listener) {
        mListener = listener;
    }

    /**
     * Lets the host react to a control tap with one of the TYPE_CLICK_ codes.
     */
    public interface IPlayWhenDownListener {
        void onDownloadClick(int type);
    }

}
