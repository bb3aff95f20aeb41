/*
 * Shows one download on a draggable ring. setStatus turns a DownloadManager state into a label and
 * a tag, setProgress moves the ring and sets the label, and the click listener hands back the
 * current label and percent. mPercent is shared between these methods, so a STATE_STARTED status
 * shows the last percent that setProgress stored.
 */
package kp.cloud.game.ui.mini.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import kp.cloud.game.R;
import kp.cloud.game.download.DownloadManager;
import kp.cloud.game.ui.def.CircularProgressView;

/**
 * The draggable download button: a progress ring with the download's state. Its tag is "0", or
 * "1" after a download failed for want of storage, which makes a tap open the storage dialog.
 */
public class FloatingDownBtn extends BaseMoveView {
    public interface OnFloatBtnClickListener {
        void onClick(View view, String status, int percent);
    }

    private final CircularProgressView mProgressView;
    private final TextView mText;
    private int mPercent;

    public FloatingDownBtn(Context context) {
        super(context);
        inflate(context, R.layout.kp_view_floating_down, this);
        mProgressView = findViewById(R.id.circularProgress);
        mText = findViewById(R.id.tvFloatDown);
        setStatus(DownloadManager.STATE_NONE, null);
    }

    public void setOnFloatBtnClickListener(final OnFloatBtnClickListener listener) {
        // The label and percent are read at tap time, so the listener always gets the latest
        // values from setStatus or setProgress.
        setOnClickListener(v -> listener.onClick(v, mText.getText().toString(), mPercent));
    }

    /**
     * Statuses of DownloadManager: -1 none, 0 waiting, 1 downloading, 2 finished, 3 stopped,
     * 4 failed with desc the error.
     */
    public void setStatus(int status, String desc) {
        // The label is indexed by status + 1: -1 picks the first entry and 4 (failed) the last.
        // The '0%' entry is never shown, because STATE_STARTED uses mPercent instead.
        String[] texts = {"下载", "下载", "0%", "安装", "继续", "重试"};
        if (status >= DownloadManager.STATE_NONE && status <= DownloadManager.STATE_ERROR) {
            mText.setText(status == DownloadManager.STATE_STARTED ? mPercent + "%" : texts[status + 1]);
        }
        if (status == DownloadManager.STATE_FINISHED) {
            mPercent = 100;
            mProgressView.setProgress(100);
        }
        // Only a failure whose text contains the storage marker gets '1'; every other status
        // resets the tag to '0'.
        setTag(status == DownloadManager.STATE_ERROR && desc != null && desc.contains("[sdCard is not available]") ? "1" : "0");
    }

    public void setProgress(int percent, String text) {
        mPercent = percent;
        mProgressView.setProgress(percent);
        mText.setText(text);
    }
}
