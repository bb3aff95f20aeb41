/*
 * Immutable snapshot of one stats report: every field is final and set by the single constructor,
 * and only getters read them. Nothing is checked, so zeros or negatives pass through exactly as
 * given.
 */
package com.volcengine.androidcloud.common.model;

/**
 * Received stream figures for one stats interval: bit rates in kbps, frame rates in fps, rtt in
 * ms.
 */
public class StreamStats {
    private final int receivedAudioBitRate;
    private final int receivedVideoBitRate;
    private final int rtt;
    private final int decoderOutputFrameRate;
    private final int rendererOutputFrameRate;
    /**
     * Height and width are stored separately; no aspect ratio or orientation is derived here.
     */
    private final int receivedResolutionHeight;
    private final int receivedResolutionWidth;
    /**
     * The only float field; the constructor stores it without any range check.
     */
    private final float videoLossRate;
    private final int stallCount;

    /**
     * Height comes before width: for a 1280-wide, 720-tall frame pass 720 then 1280. Swapping them
     * still compiles, since both are int.
     */
    public StreamStats(int receivedAudioBitRate, int receivedVideoBitRate, int rtt, int decoderOutputFrameRate,
                       int rendererOutputFrameRate, int receivedResolutionHeight, int receivedResolutionWidth,
                       float videoLossRate, int stallCount) {
        this.receivedAudioBitRate = receivedAudioBitRate;
        this.receivedVideoBitRate = receivedVideoBitRate;
        this.rtt = rtt;
        this.decoderOutputFrameRate = decoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.receivedResolutionHeight = receivedResolutionHeight;
        this.receivedResolutionWidth = receivedResolutionWidth;
        this.videoLossRate = videoLossRate;
        this.stallCount = stallCount;
    }

    public int getReceivedAudioBitRate() {
        return receivedAudioBitRate;
    }

    public int getReceivedVideoBitRate() {
        return receivedVideoBitRate;
    }

    public int getRtt() {
        return rtt;
    }

    public int getDecoderOutputFrameRate() {
        return decoderOutputFrameRate;
    }

    public int getRendererOutputFrameRate() {
        return rendererOutputFrameRate;
    }

    public int getReceivedResolutionHeight() {
        return receivedResolutionHeight;
    }

    public int getReceivedResolutionWidth() {
        return receivedResolutionWidth;
    }

    public float getVideoLossRate() {
        return videoLossRate;
    }

    public int getStallCount() {
        return stallCount;
    }
}
