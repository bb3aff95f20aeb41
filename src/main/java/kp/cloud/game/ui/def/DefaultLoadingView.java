/*
 * Shows a game-loading screen that has a cover image, a progress bar with a moving percentage
 * label, an error panel with retry and download buttons, and a nested download view. inflateView
 * finds the child views and fixes the panel widths, and every later method uses those fields.
 * Progress runs on a 0 to 10000 scale. loadingViewUpdateStatus and errorViewShow switch the panel
 * between its normal and error looks. The download button hides the loading panel, shows the
 * download view and calls the download operator. The retry button resumes progress and asks the
 * loading operator to reload.
 */
package kp.cloud.game.ui.def;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kp.cloud.game.GameInfo;
import kp.cloud.game.R;
import kp.cloud.game.ui.base.IDownloadView;
import kp.cloud.game.ui.base.IDownloadViewOperater;
import kp.cloud.game.ui.base.IErrorView;
import kp.cloud.game.ui.base.ILoadingView;
import kp.cloud.game.ui.base.ILoadingViewOperater;
import kp.cloud.game.ui.mini.manager.FastRepeatClickManager;
import kp.cloud.game.utils.DensityUtil;
import kp.cloud.game.utils.NetUtils;
import kp.cloud.game.utils.StringUtil;

public class DefaultLoadingView extends DefaultLoadingPageView implements ILoadingView, IDownloadView, IErrorView {
    private Context mContext;
    private GameInfo mGameInfo;
    /**
     * Pixel width given to the seekbar in inflateView; updateChildProgress uses it to place the
     * percentage label along the bar.
     */
    private int pxSeekbarWidth;
    private RelativeLayout.LayoutParams miniProValueParams;
    /**
     * Pixel amount subtracted from the label's left margin, so the label is drawn to the left of
     * the progress point.
     */
    private int pxProTextMarginRight;

    private DefaultDownloadView mDownloadView;
    private LinearLayout mLayoutLoading;
    private RelativeLayout mLayoutMiniProgress;
    private ImageView miniCover;
    private LinearLayout miniLayoutLoadError;
    private ImageView miniProTitle;
    private TextView miniProValue;
    private TextView miniTvDown;
    private TextView miniTvRetry;
    private LoadingSeekBar miniLoadSeekbar;
    private TextView miniLoadDesc;
    /**
     * Both drawables are loaded once in inflateView and swapped in as the seekbar's progress
     * drawable when the state changes between error and normal.
     */
    private Drawable miniProDrawableError;
    private Drawable miniProDrawableDefault;
    private ILoadingViewOperater mLoadingOperater;
    private IDownloadViewOperater mDownloadOperater;

    public DefaultLoadingView(Context context) {
        super(context);
        mContext = context;
    }

    public DefaultLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Must run after inflateView, because miniCover is assigned there. A cover is only applied
     * when gameLoadingCover is a positive resource id.
     */
    public void setGameInfo(GameInfo gameInfo) {
        this.mGameInfo = gameInfo;
        if (gameInfo != null) {
            int localResCover = gameInfo.gameLoadingCover;
            if (localResCover > 0) {
                try {
                    miniCover.setBackgroundResource(localResCover);
                    int deviceWidth = DensityUtil.getScreenWidth(mContext);
                    int deviceHeight = DensityUtil.getScreenHeight(mContext);
                    int localCoverWidth;
                    int localCoverHeight;
                    Drawable bitmapDrawable = mContext.getResources().getDrawable(localResCover);
                    int localDrawableWidth = bitmapDrawable.getMinimumWidth();
                    int localDrawableHeight = bitmapDrawable.getMinimumHeight();
                    float localDrawableRatio = (float) localDrawableWidth / localDrawableHeight;
                    // The side with the smaller drawable-to-screen ratio is filled, so the whole
                    // image fits on screen. For example, a 1000x500 drawable on a 1080x2340 screen
                    // gives 0.926 against 0.214, so the else branch sets the width to 1080 and the
                    // height to 1080/2 = 540.
                    if (localDrawableWidth / (float) deviceWidth < localDrawableHeight / (float) deviceHeight) {
                        //适当高度铺满
                        localCoverHeight = deviceHeight;
                        localCoverWidth = (int) (localCoverHeight * localDrawableRatio);
                    } else {
                        //使用适当宽度铺满
                        localCoverWidth = deviceWidth;
                        localCoverHeight = (int) (localCoverWidth / localDrawableRatio);
                    }
                    FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(localCoverWidth, localCoverHeight);
                    miniCover.setLayoutParams(coverParams);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void inflateView() {
        //加载布局
        View view = inflate(getContext(), R.layout.view_default_loading, this);
        //查找控件
        miniCover = view.findViewById(R.id.ivMiniCover);
        miniProTitle = view.findViewById(R.id.ivMiniProTitle);
        miniLoadSeekbar = view.findViewById(R.id.seekbarMiniLoading);
        miniProValue = view.findViewById(R.id.tvMiniProValue);
        miniLoadDesc = view.findViewById(R.id.tvMiniLoadDesc);
        miniLayoutLoadError = view.findViewById(R.id.layoutMiniLoadError);
        mLayoutMiniProgress = view.findViewById(R.id.layoutMiniProgress);
        miniTvDown = view.findViewById(R.id.tvMiniDown);
        mLayoutLoading = view.findViewById(R.id.layoutLoading);
        miniTvRetry = view.findViewById(R.id.tvMiniRetry);
        mDownloadView = view.findViewById(R.id.viewGameMiniLoadDown);

        //显示转换
        mDownloadView.setVisibility(GONE);
        // Progress values use a 0 to 10000 scale, so updateChildProgress divides by 10000 to get
        // fractions and percentages.
        miniLoadSeekbar.setMax(10000);
        miniLayoutLoadError.setVisibility(GONE);

        int maxWidth = 0;
        // The loading panel and the download view get the same fixed width: 320dp in portrait and
        // 376dp in any other orientation.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxWidth = DensityUtil.dip2px(getContext(), 320);
        } else {
            maxWidth = DensityUtil.dip2px(getContext(), 376);
        }
        FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) mLayoutLoading.getLayoutParams();
        loadingParams.width = maxWidth;
        mLayoutLoading.setLayoutParams(loadingParams);

        FrameLayout.LayoutParams downParams = (FrameLayout.LayoutParams) mDownloadView.getLayoutParams();
        downParams.width = maxWidth;
        mDownloadView.setLayoutParams(downParams);

        RelativeLayout.LayoutParams proLayoutParams = (RelativeLayout.LayoutParams) miniLoadSeekbar.getLayoutParams();
        // The seekbar is 40dp narrower than its panel, and this pixel width is stored for placing
        // the label.
        proLayoutParams.width = maxWidth - DensityUtil.dip2px(getContext(), 40);
        miniLoadSeekbar.setLayoutParams(proLayoutParams);
        pxSeekbarWidth = proLayoutParams.width;

        //进度值,marginRight
        pxProTextMarginRight = DensityUtil.dip2px(getContext(), 32);
        miniProValueParams = (RelativeLayout.LayoutParams) miniProValue.getLayoutParams();

        miniProDrawableDefault = ContextCompat.getDrawable(getContext(), R.drawable.mini_seekbar_loading_running);
        miniProDrawableError = ContextCompat.getDrawable(getContext(), R.drawable.mini_seekbar_loading_error);

        miniTvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps in quick succession on the same view id are dropped, so the
                // operator is not started twice.
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(view.getId())) {
                    return;
                }
                // The download view replaces the loading panel. From then on, downloadViewProgress
                // and downloadViewStatus pass updates to it, because they only act while it is
                // visible.
                mLayoutLoading.setVisibility(GONE);
                mDownloadView.setVisibility(VISIBLE);
                if (mDownloadOperater != null) {
                    mDownloadOperater.downloadViewOperaterStart();
                }
            }
        });

        // Retry resumes progress through the inherited setPausePro(false) before the operator is
        // asked to reload, so the normal look returns when the next status arrives.
        miniTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(view.getId())) {
                    return;
                }
                //loading
                setPausePro(false);
                //回调
                if (mLoadingOperater != null) {
                    mLoadingOperater.loadingViewOperaterReload();
                }
            }
        });
    }

    public void setLoadingViewOperater(ILoadingViewOperater operater) {
        mLoadingOperater = operater;
    }

    @Override
    public void loadingViewUpdateStatus(int state, String msg) {
        // A status that arrives while this view is hidden is dropped and not replayed later.
        if (DefaultLoadingView.this.getVisibility() != VISIBLE)
            return;
        setProgressStatus(state);
        if (state == STATUS_LOADING_ERROR) {
            //暂停
            setPausePro(true);
            //连接加载失败
            miniLayoutLoadError.setVisibility(VISIBLE);
            miniProTitle.setImageResource(R.mipmap.mini_ic_load_retry);
            miniTvRetry.setVisibility(VISIBLE);

            // The download button is offered only when enableDownload equals 1 and downloadUrl is
            // not empty.
            if (mGameInfo != null && mGameInfo.enableDownload == 1 && !StringUtil.isEmpty(mGameInfo.downloadUrl)) {
                miniTvDown.setVisibility(VISIBLE);
            } else {
                miniTvDown.setVisibility(GONE);
            }

            // Resets the default button look, because errorViewShow with code 202 may have set a
            // white-text style on the same button.
            miniTvDown.setBackgroundResource(R.drawable.mini_downbtn_default);
            miniTvDown.setTextColor(Color.parseColor("#333333"));

            miniLoadSeekbar.setProgressDrawable(miniProDrawableError);
            if (NetUtils.isNetworkAvailable(getContext())) {
                // The message depends on whether the network is available.
                miniLoadDesc.setText("游戏加载失败，再给一次机会嘛，拜托拜托～");
            } else {
                miniLoadDesc.setText("网络出问题啦，去检查一下，再来试试吧～");
            }
        } else {
            // This branch also shows the progress layout again, which errorViewShow hides.
            setPausePro(false);
            //正常，加载状态
            mLayoutMiniProgress.setVisibility(VISIBLE);
            miniLayoutLoadError.setVisibility(GONE);

            miniProTitle.setImageResource(R.mipmap.mini_ic_load_entering);
            miniLoadSeekbar.setProgressDrawable(miniProDrawableDefault);
            miniLoadDesc.setText("游戏启动中，请耐心等待～");
        }
    }

    public void setDownloadViewOperater(IDownloadViewOperater operater) {
        //设置接口
        mDownloadOperater = operater;
        // If this runs before inflateView, only the field is stored and the nested download view
        // never receives the operator.
        if (mDownloadView != null) {
            mDownloadView.setDownloadViewOperater(operater);
        }
    }

    @Override
    protected void updateChildProgress(int progress) {
        miniLoadSeekbar.setProgress(progress);
        // Integer division gives a whole percent; progress 5000 gives 50%.
        int p = progress * 100 / 10000;
        miniProValue.setText(p + "%");
        // The label's left margin follows the progress point. For example, with a 600px seekbar
        // and a 64px offset, progress 5000 gives left = 300 and a margin of 236.
        int left = (int) (pxSeekbarWidth * (progress / 10000f));
        miniProValueParams.leftMargin = left - pxProTextMarginRight;
        miniProValue.setLayoutParams(miniProValueParams);
    }

    @Override
    public void downloadViewProgress(int progress) {
        // Updates are ignored until the download button has made the download view visible.
        if (mDownloadView != null && mDownloadView.getVisibility() == VISIBLE) {
            mDownloadView.updateProgress(progress);
        }
    }

    @Override
    public void downloadViewStatus(int state) {
        if (mDownloadView != null && mDownloadView.getVisibility() == VISIBLE) {
            mDownloadView.updateStatus(state);
        }
    }

    /**
     * 展示错误处理
     */
    @Override
    public void errorViewShow(int code, String errMsg) {
        //关闭进度条
        mLayoutMiniProgress.setVisibility(GONE);
        // Unlike loadingViewUpdateStatus, this runs without checking whether the view is visible.
        miniLayoutLoadError.setVisibility(VISIBLE);
        // Code 202 shows only the download button, styled with white text; STATUS_PLAYING_ERROR
        // shows only retry. Any other code leaves the button visibility and styles as they were
        // last set.
        if (code == 202) {
            //显示下载
            miniProTitle.setImageResource(R.mipmap.mini_ic_error_remind);
            miniTvRetry.setVisibility(GONE);
            miniTvDown.setVisibility(VISIBLE);

            miniTvDown.setBackgroundResource(R.drawable.mini_retry_load);
            miniTvDown.setTextColor(Color.parseColor("#ffffff"));
        } else if (code == STATUS_PLAYING_ERROR) {
            //显示重试
            miniProTitle.setImageResource(R.mipmap.mini_ic_load_retry);
            miniTvRetry.setVisibility(VISIBLE);
            miniTvDown.setVisibility(GONE);

            miniTvDown.setBackgroundResource(R.drawable.mini_downbtn_default);
            miniTvDown.setTextColor(Color.parseColor("#333333"));
        }

        // errMsg is shown only while the network is available; otherwise the fixed network message
        // takes its place.
        if (NetUtils.isNetworkAvailable(getContext())) {
            //有网络
            miniLoadDesc.setText(errMsg);
        } else {
            miniLoadDesc.setText("网络出问题啦，去检查一下，再来试试吧～");
        }
    }
}
