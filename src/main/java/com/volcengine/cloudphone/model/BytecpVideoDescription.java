/*
 * Adapts a core-engine StreamInfo.VideoDescription to the IVideoDescription API by formatting its
 * numbers as text. The wrapped object is kept as is and can be read back through original().
 */
package com.volcengine.cloudphone.model;

import com.volcengine.androidcloud.common.api.IVideoDescription;
import com.volcengine.androidcloud.common.utils.CommonUtils;
import com.volcengine.cloudcore.coreengine.StreamInfo;

import java.util.Locale;

public class BytecpVideoDescription implements IVideoDescription {
    private final StreamInfo.VideoDescription mVideoDescription;

    public BytecpVideoDescription(StreamInfo.VideoDescription videoDescription) {
        CommonUtils.requireNonNull(videoDescription);
        this.mVideoDescription = videoDescription;
    }

    @Override
    public String getBitRate() {
        // Same value as getPeakBitRate: both report maxKbps, so they never differ.
        return String.valueOf(mVideoDescription.maxKbps);
    }

    @Override
    public int getFrameRate() {
        return mVideoDescription.frameRate;
    }

    @Override
    public String getId() {
        return String.valueOf(mVideoDescription.id);
    }

    @Override
    public String getName() {
        // Built from the width. For example, width 720 gives "720P".
        return String.format(Locale.getDefault(), "%dP", mVideoDescription.width);
    }

    @Override
    public String getPeakBitRate() {
        return String.valueOf(mVideoDescription.maxKbps);
    }

    @Override
    public String getResolution() {
        // For example, width 1280 and height 720 give "1280x720".
        return String.format(
                Locale.getDefault(), "%dx%d", mVideoDescription.width, mVideoDescription.height);
    }

    @Override
    public boolean isDefaultChoice() {
        // Fixed false for every description. Which stream is the default is not decided here.
        return false;
    }

    @Override
    public boolean isEnable() {
        return mVideoDescription.isValid();
    }

    public StreamInfo.VideoDescription original() {
        return this.mVideoDescription;
    }

    @Override
    public String toString() {
        // Height comes before width here. For example, height 720, width 1280, maxKbps 2000 and
        // frameRate 30 give "720/1280 2000Kbps 30fps".
        return String.format(Locale.getDefault(), "%d/%d", mVideoDescription.height, mVideoDescription.width)
                + String.format(Locale.getDefault(), " %dKbps", mVideoDescription.maxKbps)
                + String.format(Locale.getDefault(), " %dfps", mVideoDescription.frameRate);
    }
}
