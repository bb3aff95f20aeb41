/*
 * Builds and drives the overlay views of the play screen: a cover background, a floating menu, a
 * floating download button, a download-rate label and a loading/error view, all added to the root
 * view given to initView. After that, the activity forwards the play lifecycle, download state,
 * progress and rate, and ping changes here, and each is routed to the views or dialogs currently
 * on screen. Loading and error updates go through a main-looper handler, so their view work runs
 * on the UI thread whatever thread calls them. Most methods skip a view or manager that is still
 * null, so nothing visible happens before initView, and download actions need setDownloadManager
 * first. The play-when-down and storage dialogs are created on demand, and their dismiss listeners
 * clear the fields, so each field is non-null only while its dialog is alive.
 */
package kp.cloud.game.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranex.kputils.common.util.FileUtil;

import java.lang.ref.WeakReference;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.R;
import kp.cloud.game.activity.dialog.ExitGameListDialog;
import kp.cloud.game.activity.dialog.PlayWhenDownDialog;
import kp.cloud.game.activity.dialog.StorageInsuffDialog;
import kp.cloud.game.download.DownloadManager;
import kp.cloud.game.ui.base.IDownloadViewOperater;
import kp.cloud.game.ui.base.ILoadingViewOperater;
import kp.cloud.game.ui.def.DefaultLoadingView;
import kp.cloud.game.ui.mini.view.FloatDownView;
import kp.cloud.game.ui.mini.view.FloatMenuView;
import kp.cloud.game.ui.mini.view.FloatRecordView;
import kp.cloud.game.ui.mini.view.FloatingDownBtn;
import kp.cloud.game.utils.DensityUtil;
import kp.cloud.game.utils.GameUtils;
import kp.cloud.game.utils.NetUtils;

import renranex.game.kit.EventReporter;
import renranex.game.kit.GameController;

import org.json.JSONObject;

public class ViewActionHelper {

    /**
     * Message codes handled by MainHandler; each message's obj is a two-element String array
     * holding the status number as text and the description.
     */
    private static final int MSG_LOADING = 1;
    private static final int MSG_PLAYING_ERROR = 2;

    /**
     * Owning activity, used for game info, params, corp id and the reload, resize, record and back
     * callbacks.
     */
    private PlayActivity mActivity;
    private MainHandler mMainHandler;

    /**
     * Set by initDownloadView; while false, updateDownloadStatus never shows or hides the rate
     * label.
     */
    private boolean mShowDownRate;
    /**
     * Passed unchanged to every PlayWhenDownDialog this helper creates.
     */
    private boolean wifiAutoDownload;

    private ViewGroup mContentView;
    private ImageView bgView;

    private TextView mTvDownloadRate;
    private FloatDownView mFloatDownView;
    private FloatMenuView mMenuView;
    private FloatRecordView mRecordView;
    private DefaultLoadingView mLoadingView;

    private ExitGameListDialog mExitGameListDialog;
    private PlayWhenDownDialog mPlayWhenDownDialog;
    private StorageInsuffDialog mStorageInsuffDialog;

    /**
     * Supplied through setDownloadManager; every download action here is skipped while it is null.
     */
    private DownloadManager mDownloadManager;
    /**
     * Assigned only in setPlaySuccess, so downloadViewPressed skips its disk-space check until
     * play has succeeded.
     */
    private GameInfo mGameInfo;

    public ViewActionHelper(PlayActivity activity, boolean wifiAutoDownload) {
        mActivity = activity;
        this.wifiAutoDownload = wifiAutoDownload;
        // Created here, so the handler is bound to the main looper before any status message can
        // be sent.
        mMainHandler = new MainHandler(this);
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    /**
     * The menu is made INVISIBLE rather than GONE, so it keeps its layout space while the loading
     * view covers the screen.
     */
    public void setPlayStart() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mMenuView != null) {
            mMenuView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the cover image with black, swaps the loading view for the menu, and creates the
     * exit-list dialog once, reusing it on later successes; info must not be null because its
     * kpGameId is read unconditionally.
     */
    public void setPlaySuccess(GameController controller, GameInfo info) {
        mGameInfo = info;
        if (mContentView != null) {
            mContentView.setBackgroundColor(Color.BLACK);
            bgView.setBackgroundColor(Color.BLACK);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.setGameInfo(info);
        }
        if (mMenuView != null) {
            mMenuView.setVisibility(View.VISIBLE);
            mMenuView.setDeviceControl(controller, info);
        }
        if (mExitGameListDialog == null) {
            mExitGameListDialog = new ExitGameListDialog(mActivity);
        }
        mExitGameListDialog.requestExitGameList(mActivity.mCorpID, info.kpGameId);
    }

    public void setPlayStop() {
        if (mMenuView != null) {
            mMenuView.dismissMenuDialog();
        }
    }

    /**
     * Returns false when setPlaySuccess has not yet run or destoryView has released the dialog;
     * otherwise the dialog decides.
     */
    public boolean showExitDialog() {
        if (mExitGameListDialog != null)
            return mExitGameListDialog.showExitGameListDialog();
        return false;
    }

    public void onPingChanged(int delay) {
        if (mMenuView != null) {
            mMenuView.onPingChanged(delay);
        }
    }

    /**
     * After this, showExitDialog returns false until the next setPlaySuccess creates a new dialog.
     */
    public void destoryView() {
        if (mExitGameListDialog != null) {
            mExitGameListDialog.destory();
            mExitGameListDialog = null;
        }
    }

    /**
     * Children are added in the order menu, download button, rate label, loading view, so the
     * loading view, added last, is drawn above the others.
     */
    public void initView(ViewGroup rootView, final ImageView backgroundView) {
        mContentView = rootView;
        bgView = backgroundView;

        // set background
        {
            try {
                // A cover id above zero means a cover is set; any exception while loading or
                // measuring it is swallowed, leaving the root without the resized background view.
                if (mActivity.mGameInfo.gameLoadingCover > 0) {
                    mContentView.setBackgroundResource(mActivity.mGameInfo.gameLoadingCover);

                    int screenWidth = DensityUtil.getScreenWidth(mActivity);
                    int screenHeight = DensityUtil.getScreenHeight(mActivity);

                    Drawable drawable = mActivity.getResources().getDrawable(mActivity.mGameInfo.gameLoadingCover);
                    float aspectRatio = (float) drawable.getMinimumWidth() / (float) drawable.getMinimumHeight();
                    // Fits the drawable inside the screen while keeping its ratio: a 1000x500
                    // image on a 1920x1080 screen gives 0.52 versus 0.46, so the else branch keeps
                    // width 1920 and sets height 1920/2 = 960.
                    if (((float) drawable.getMinimumWidth() / (float) screenWidth) < ((float) drawable.getMinimumHeight() / (float) screenHeight)) {
                        // The image is relatively taller here, so the height fills the screen and
                        // the width shrinks, e.g. 500x1000 on 1080x1920 gives width 1920*0.5 =
                        // 960.
                        screenWidth = (int) (screenHeight * aspectRatio);
                    } else {
                        screenHeight = (int) (screenWidth / aspectRatio);
                    }

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
                    backgroundView.setLayoutParams(layoutParams);
                }
            } catch (Exception ignored) {
            }
        }

        // menu view
        {
            // Stays INVISIBLE until setPlaySuccess shows it.
            mMenuView = new FloatMenuView(mActivity);
            mMenuView.setVisibility(View.INVISIBLE);

            mContentView.addView(mMenuView);

            // Params may be absent; the version passed on may then be null.
            Params params = mActivity.getGameParams();
            if (params != null) {
                String version = params.get("miniAppVersion", null);
                mMenuView.setPkgVersion(version);
            }

            // listener
            mMenuView.setResizeClickListener(new FloatMenuView.VideoResizeListener() {

                @Override
                public void onVideoResize(boolean shrink) {
                    if (mActivity != null) {
                        mActivity.resizeVideoContainer(shrink);
                    }
                }

            });
            mMenuView.setOnExitClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    }
                }

            });
            mMenuView.setOnRecordClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (null != mActivity) {
                        mActivity.recordCloudVideo();
                    }
                }
            });
        }

        // download view
        {
            // Starts GONE; initDownloadView or the show/hide methods set its visibility later.
            mFloatDownView = new FloatDownView(mActivity);
            mFloatDownView.setVisibility(View.GONE);

            mContentView.addView(mFloatDownView);

            // listener
            mFloatDownView.setOnDownListener(new FloatingDownBtn.OnFloatBtnClickListener() {

                @Override
                public void onClick(View view, String status, int percent) {
                    downloadViewPressed(view, status, percent);
                }
            });
        }

        // Top-centred label 8dp below the top edge; it appears only when updateDownloadStatus sees
        // STATE_STARTED while mShowDownRate is set.
        mTvDownloadRate = new TextView(mActivity);
        mContentView.addView(mTvDownloadRate);
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = DensityUtil.dip2px(mActivity, 8);

            mTvDownloadRate.setLayoutParams(layoutParams);
            mTvDownloadRate.setPaddingRelative(DensityUtil.dip2px(mActivity, 12), DensityUtil.dip2px(mActivity, 4),
                    DensityUtil.dip2px(mActivity, 12), DensityUtil.dip2px(mActivity, 4));
            mTvDownloadRate.setTextSize(14);
            mTvDownloadRate.setTextColor(Color.parseColor("#ffffff"));
            mTvDownloadRate.setGravity(Gravity.CENTER);
            mTvDownloadRate.setVisibility(View.GONE);
            mTvDownloadRate.setBackgroundResource(R.drawable.kp_download_rate_bg);
        }

        // loading view
        {
            // Starts GONE; setPlayStart or a loading or error message makes it visible.
            mLoadingView = new DefaultLoadingView(mActivity);
            mLoadingView.setVisibility(View.GONE);
            mContentView.addView(mLoadingView);

            mLoadingView.setGameInfo(mActivity.mGameInfo);

            mLoadingView.setLoadingViewOperater(new ILoadingViewOperater() {

                @Override
                public void loadingViewOperaterReload() {
                    EventReporter.sendEvent("ACTIVITY_PLAYERROR_RELOAD");

                    if (mActivity != null) {
                        mActivity.reloadGame();
                    }
                }

            });
            mLoadingView.setDownloadViewOperater(new IDownloadViewOperater() {

                @Override
                public void downloadViewOperaterStart() {
                    if (mDownloadManager != null) {
                        int downloadState = mDownloadManager.getDownloadState();

                        // A finished download is not restarted; the views are refreshed to the
                        // finished state instead.
                        if (downloadState == DownloadManager.STATE_FINISHED) {
                            updateDownloadStatus(DownloadManager.STATE_FINISHED, "");
                        } else {
                            mDownloadManager.startDownload();
                        }
                    }
                }

                @Override
                public void downloadViewOperaterStop() {
                    if (mDownloadManager != null) {
                        mDownloadManager.stopDownload();
                    }
                }

                @Override
                public void downloadViewOperaterInstall() {
                    if (mDownloadManager != null) {
                        mDownloadManager.doInstallApk();
                    }
                }

            });
        }
    }

    /**
     * The int status is sent as text and parsed back in MainHandler; the UI change happens later
     * on the main thread, not during this call.
     */
    public void showLoadingStatus(int status, String desc) {
        if (mMainHandler != null) {
            mMainHandler.sendMessage(Message.obtain(mMainHandler, MSG_LOADING, new String[]{status + "", desc}));
        }
    }

    public void showPlayingError(int status, String desc) {
        if (mMainHandler != null) {
            mMainHandler.sendMessage(Message.obtain(mMainHandler, MSG_PLAYING_ERROR, new String[]{status + "", desc}));
        }
    }

    /**
     * visible decides whether the floating button shows; a download that has already finished
     * triggers the dialog after 500 ms and an immediate status refresh, and mobileVisible is
     * forwarded to the menu only when true.
     */
    public void initDownloadView(boolean showDownRate, boolean visible, boolean mobileVisible) {
        mShowDownRate = showDownRate;

        // check download flag
        if (visible) {
            showDownloadView();
        } else {
            hideDownloadView();
        }

        // check download state
        if (mDownloadManager != null) {
            int downloadState = mDownloadManager.getDownloadState();
            if (downloadState == DownloadManager.STATE_FINISHED) {
                // The delayed call checks the activity again, so it does nothing if the activity
                // is finishing by then.
                mMainHandler.postDelayed(() -> showPlayWhenDownDialog(), 500);

                updateDownloadStatus(downloadState, "");
            }
        }

        if (mobileVisible) {
            mMenuView.setHideDelayView(mobileVisible);
        }
    }

    public void showDownloadView() {
        if (mFloatDownView != null) {
            mFloatDownView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDownloadView() {
        if (mFloatDownView != null) {
            mFloatDownView.setVisibility(View.GONE);
        }
    }

    /**
     * isShown is also false while any ancestor is hidden or the view is detached, even if its own
     * visibility is VISIBLE.
     */
    public boolean getDownloadViewIsShown() {
        if (mFloatDownView != null) {
            return mFloatDownView.isShown();
        }

        return false;
    }

    /**
     * Each target is updated only while it is shown; a hidden view does not receive the status and
     * is not refreshed when it appears later.
     */
    public void updateDownloadStatus(int status, String desc) {
        if (mTvDownloadRate != null && mShowDownRate) {
            if (status == DownloadManager.STATE_STARTED) {
                // Resets the label to a zero rate at download start; updateDownloadRate then
                // replaces the text with live values.
                mTvDownloadRate.setText("下载: 0KB/s");
                mTvDownloadRate.setVisibility(View.VISIBLE);
            } else {
                mTvDownloadRate.setVisibility(View.GONE);
            }
        }

        if (mLoadingView != null) {
            if (mLoadingView.isShown()) {
                mLoadingView.downloadViewStatus(status);
            }
        }

        if (mFloatDownView != null) {
            if (mFloatDownView.isShown()) {
                mFloatDownView.setDownloadStatus(status, desc);
            }
        }

        if (mPlayWhenDownDialog != null) {
            if (mPlayWhenDownDialog.isShowing()) {
                mPlayWhenDownDialog.updateDownStatus(status);
            }
        }
    }

    /**
     * percent drives the progress bars, while progress is the ready-made text the floating button
     * shows.
     */
    public void updateDownloadProgress(int percent, String progress) {
        if (mLoadingView != null) {
            if (mLoadingView.isShown()) {
                mLoadingView.downloadViewProgress(percent);
            }
        }

        if (mFloatDownView != null) {
            if (mFloatDownView.isShown()) {
                mFloatDownView.setProgress(percent, progress);
            }
        }

        if (mPlayWhenDownDialog != null) {
            if (mPlayWhenDownDialog.isShowing()) {
                mPlayWhenDownDialog.updateProgress(percent);
            }
        }
    }

    public void updateDownloadRate(long rate) {
        if (mTvDownloadRate != null) {
            // The label is shown only after a STATE_STARTED update with mShowDownRate set, so
            // rates arriving at other times are dropped.
            if (mTvDownloadRate.isShown()) {
                String bufSizeDesc = GameUtils.getDownBufSizeDesc(rate, "下载: ");

                mTvDownloadRate.setText(bufSizeDesc);
            }
        }
    }

    /**
     * Runs on the main thread through MainHandler; the menu is hidden so it is not drawn over the
     * loading view.
     */
    private void showLoading(int status, String desc) {
        if (mMenuView != null) {
            if (mMenuView.getVisibility() == View.VISIBLE) {
                mMenuView.setVisibility(View.INVISIBLE);
            }
        }

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadingViewUpdateStatus(status, desc);
        }
    }

    /**
     * Besides showing the error view, closes the three dialogs so none of them stays over the
     * error.
     */
    private void showError(int errorCode, String errorMessage) {
        if (mMenuView != null) {
            if (mMenuView.getVisibility() == View.VISIBLE) {
                mMenuView.setVisibility(View.INVISIBLE);
            }
        }

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.errorViewShow(errorCode, errorMessage);
        }

        if (mPlayWhenDownDialog != null) {
            if (mPlayWhenDownDialog.isShowing()) {
                mPlayWhenDownDialog.dismiss();
            }
        }
        if (mExitGameListDialog != null) {
            if (mExitGameListDialog.isShowing()) {
                mExitGameListDialog.dismiss();
            }
        }
        if (mStorageInsuffDialog != null) {
            if (mStorageInsuffDialog.isShowing()) {
                mStorageInsuffDialog.dismiss();
            }
        }
    }

    /**
     * Order matters: the disk-space check, then the view tag check, each returning early with the
     * storage dialog before any download action or click report.
     */
    public void downloadViewPressed(View view, String status, int percent) {
        if (mGameInfo != null && mGameInfo.downloadApkSize != 0) {
            // The size is treated as megabytes and turned into bytes, e.g. 300 gives 300*1024*1024
            // = 314,572,800; the long suffixes keep sizes of 2048 and above from overflowing int.
            boolean canStartDownload = FileUtil.isDiskAvailable(mGameInfo.downloadApkSize * 1024L * 1024L);
            if (!canStartDownload) {
                showStorageInsuffDialog();
                return;
            }
        }

        try {
            // Any tag other than the string "0", including null, opens the storage dialog; a
            // non-String tag throws a ClassCastException that the catch below swallows.
            if (!"0".equals((String) view.getTag())) {
                showStorageInsuffDialog();
                return;
            }
            if (mDownloadManager != null) {
                int downloadState = mDownloadManager.getDownloadState();
                if (downloadState == DownloadManager.STATE_FINISHED) {
                    mDownloadManager.doInstallApk();
                } else if (downloadState == DownloadManager.STATE_STOPPED) {
                    mDownloadManager.startDownload();

                    // A negative progress is shown as 0%, so restarting from an unknown position
                    // displays zero instead of a negative value.
                    int progress = mDownloadManager.getDownloadProgress();
                    int shownPercent = 0;
                    if (progress >= 0) {
                        shownPercent = progress;
                    }

                    updateDownloadProgress(shownPercent, shownPercent + "%");
                } else {
                    // Any other state, such as a download in progress, opens the
                    // play-while-downloading dialog.
                    showPlayWhenDownDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even when the block above threw, but not after either early return, so
        // storage-blocked clicks are never reported.
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            object.put("nettype", NetUtils.isWiFi(mActivity) ? "wifi" : "mobile");
            EventReporter.sendEvent("ACTIVITY_DOWNLOAD_CLICK", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same finished-state handling as initDownloadView; any other state does nothing.
     */
    public void showDownloadDialog(int downloadState) {
        if (downloadState == DownloadManager.STATE_FINISHED) {
            mMainHandler.postDelayed(() -> showPlayWhenDownDialog(), 500);
            updateDownloadStatus(downloadState, "");
        }
    }

    private void showPlayWhenDownDialog() {
        // At most one instance is shown; the dismiss listener below clears the field so the next
        // call builds a fresh dialog.
        if (mPlayWhenDownDialog != null) {
            if (mPlayWhenDownDialog.isShowing()) {
                return;
            }
        }

        // Also after the user left while the call was delayed.
        if (mDownloadManager == null || mActivity.isFinishing()) {
            return;
        }

        mPlayWhenDownDialog = new PlayWhenDownDialog(mActivity, mDownloadManager, wifiAutoDownload);
        mPlayWhenDownDialog.setOnDismissListener(dialog -> mPlayWhenDownDialog = null);
        mPlayWhenDownDialog.showDialog();
    }

    private void showStorageInsuffDialog() {
        // A non-null field means a dialog is still open, so repeated presses show it only once.
        if (mStorageInsuffDialog != null) {
            return;
        }

        mStorageInsuffDialog = new StorageInsuffDialog(mActivity);
        mStorageInsuffDialog.setOnDismissListener(dialog -> mStorageInsuffDialog = null);

        String availableSpace = "";
        if (mDownloadManager != null) {
            availableSpace = mDownloadManager.getDownNeedSpace();
        }
        // With no manager the text stays empty and is padded; a null from the manager switches to
        // a fixed fallback word.
        if (availableSpace == null) {
            availableSpace = "更多";
        } else {
            availableSpace = " " + availableSpace + " ";
        }
        mStorageInsuffDialog.showDialog(availableSpace);
    }

    /**
     * Static and holding the helper weakly, so messages still in the queue do not keep the helper
     * or its activity alive.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<ViewActionHelper> ref;

        private MainHandler(ViewActionHelper helper) {
            super(Looper.getMainLooper());
            this.ref = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ref == null || ref.get() == null) {
                return;
            }
            // Messages that arrive after the activity started finishing are dropped without
            // touching any view.
            if (ref.get().mActivity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_LOADING:
                    // The first element always comes from an int, so parseInt cannot fail on it.
                    String[] loadingStr = (String[]) msg.obj;
                    ref.get().showLoading(Integer.parseInt(loadingStr[0]), loadingStr[1]);
                    break;

                case MSG_PLAYING_ERROR:
                    String[] errorStrs = (String[]) msg.obj;
                    ref.get().showError(Integer.parseInt(errorStrs[0]), errorStrs[1]);
                    break;
            }
        }

    }

}
