/*
 * Shows a game-content download as a progress ring, a percentage, a description and one action
 * button, and forwards button clicks to an IDownloadViewOperater set by its owner. The owner feeds
 * it through updateProgress and updateStatus, and progress of 100 or more is routed to the
 * finished state. The button's tag, set by updateStatus, decides whether a click installs or
 * restarts the download.
 */
package kp.cloud.game.ui.def;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kp.cloud.game.R;
import kp.cloud.game.download.DownloadManager;
import kp.cloud.game.ui.base.IDownloadViewOperater;
import kp.cloud.game.ui.mini.manager.FastRepeatClickManager;
import kp.cloud.game.utils.NetUtils;

public class DefaultDownloadView extends FrameLayout {
    private final Context mContext;

    public void setDownloadViewOperater(IDownloadViewOperater operater) {
        mOperater = operater;
    }

    private IDownloadViewOperater mOperater;

    private TextView mTvDownProgress;//进度
    private TextView mTvDownDesc;//进度提示
    private TextView mTvDownRetry;//按钮

    private CircularProgressView mProgressView;//进度圆环
    private ImageView mIvDownStatusIcon;//按钮icon

    public DefaultDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initDownView(context);
    }

    private void initDownView(Context context) {
        View view = inflate(context, R.layout.kp_dialog_load_down, this);
        mProgressView = view.findViewById(R.id.circularProgress);
        mIvDownStatusIcon = view.findViewById(R.id.ivDownStatusIcon);
        mTvDownProgress = view.findViewById(R.id.tvDownloadProgress);
        mTvDownDesc = view.findViewById(R.id.tvDownDesc);
        mTvDownRetry = view.findViewById(R.id.tvDownRetry);

        initEvent();
    }

    private void initEvent() {
        mTvDownRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks repeated too quickly on the same view id are dropped before any state
                // changes.
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                    return;
                }

                // Only the "install" tag set in the finished state installs; any other tag,
                // including "retry" or none, resets the ring to 0% and starts the download again.
                if (v.getTag() == "install") {//点击安装
                    // Without an operator set, an install click has no effect.
                    if (mOperater != null) {
                        mOperater.downloadViewOperaterInstall();
                    }
                } else {//点击重试
                    mTvDownRetry.setVisibility(View.GONE);
                    // Passing 0 goes through the below-100 branch, so the ring, the percentage and
                    // the description all read 0%.
                    updateProgress(0);
                    mIvDownStatusIcon.setImageResource(R.mipmap.kp_ic_dialog_download);
                    if (mOperater != null) {
                        mOperater.downloadViewOperaterStart();
                    }
                }
            }
        });
    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    public void updateProgress(int progress) {
        // Example: 100 or 120 calls updateStatus(STATE_FINISHED), which pins the display to 100%
        // and turns the button into install; 45 sets the ring to 45 and both texts to 45%.
        if (progress >= 100) {
            updateStatus(DownloadManager.STATE_FINISHED);
        } else {
            mProgressView.setProgress(progress);
            mTvDownProgress.setText(progress+"%");
            mTvDownDesc.setText("完整游戏内容正在赶来的路上了～已更新" + progress + "%");
        }
    }

    /**
     * Unknown status codes fall to default and change nothing.
     */
    public void updateStatus(int status) {
        switch (status) {
            case DownloadManager.STATE_WAITING://开始
                mIvDownStatusIcon.setImageResource(R.mipmap.kp_ic_dialog_download);
                break;
            case DownloadManager.STATE_STARTED://更新中
                mTvDownRetry.setVisibility(View.GONE);
                mIvDownStatusIcon.setImageResource(R.mipmap.kp_ic_dialog_download);
                break;
            // The finished state leaves the status icon as it was and only relabels the button and
            // texts.
            case DownloadManager.STATE_FINISHED://完成
                mTvDownDesc.setText("更新完成，安装解锁更多游戏内容!");
                mProgressView.setProgress(100);
                mTvDownProgress.setText("100%");
                mTvDownRetry.setText("立即安装");
                mTvDownRetry.setVisibility(View.VISIBLE);
                mTvDownRetry.setTag("install");
                break;
            // The error state shows "重试" in the percentage slot, sets the retry tag, and picks the
            // description by current network availability.
            case DownloadManager.STATE_ERROR://重试
                mTvDownRetry.setVisibility(View.VISIBLE);
                mIvDownStatusIcon.setImageResource(R.mipmap.kp_ic_dialog_error);
                mTvDownProgress.setText("重试");
                mTvDownRetry.setTag("retry");
                if (NetUtils.isNetworkAvailable(mContext)) {
                    mTvDownDesc.setText("更新错误，请重试～");
                } else {
                    mTvDownDesc.setText("网络出问题了，快去检查一下网络，再试试～");
                }
                break;
            default:
                break;
        }
    }
}
