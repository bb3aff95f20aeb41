/*
 * Holds one snapshot of audio, video and network playback statistics, filled through setters and
 * read through getters. toJson exports a subset of the fields for reporting, and toString prints
 * all of them. The network quality is kept as a text label mapped from a numeric level.
 */
package com.volcengine.androidcloud.common.log;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceStats {
    int audioBitrate = 0;
    double audioLostRate = 0;
    int videoBitrate = 0;
    double videoLostRate = 0;
    int decoderFrameRate = 0;
    int rendererFrameRate = 0;
    /**
     * Set by setNetQualityLevel; the constructor starts it at UNKNOWN.
     */
    String netQuality;
    long recvByte;
    long elapse;
    long stallCount = 0;
    long stallDuration = 0;
    long e2eDelay;
    long rtt;
    long frozenRate;

    /**
     * Level 0 maps to UNKNOWN. The numeric fields start at 0, either here or by Java defaults.
     */
    public PerformanceStats(){
        setNetQualityLevel(0);
        setRecvByte(0);
        e2eDelay = 0;
        rtt = 0;
        frozenRate = 0;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setVideoLostRate(double videoLostRate) {
        this.videoLostRate = videoLostRate;
    }

    public void setStallCount(long stallCount) {
        this.stallCount = stallCount;
    }

    public void setRendererFrameRate(int rendererFrameRate) {
        this.rendererFrameRate = rendererFrameRate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public long getFrozenRate() {
        return frozenRate;
    }

    public String getNetQuality() {
        return netQuality;
    }

    public long getRecvByte() {
        return recvByte;
    }

    public int getRendererFrameRate() {
        return rendererFrameRate;
    }

    public long getRtt() {
        return rtt;
    }

    public long getStallCount() {
        return stallCount;
    }

    public long getStallDuration() {
        return stallDuration;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public double getVideoLostRate() {
        return videoLostRate;
    }



    /**
     * Exports ten keys and leaves out decoderFrameRate, e2eDelay, rtt and frozenRate.
     * JSONObject.put rejects a NaN or infinite double: a NaN audioLostRate, for example, throws,
     * and the catch then returns the object with only the keys put before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // This key uses a capital R, unlike the field and the videoBitrate key.
            json.put("audioBitRate", audioBitrate);
            json.put("audioLostRate", audioLostRate);

            json.put("videoBitrate", videoBitrate);
            json.put("videoLostRate", videoLostRate);
            // fps carries the renderer's output rate, not the decoder's.
            json.put("fps", rendererFrameRate);

            json.put("netQuality", netQuality);
            json.put("recvByte", recvByte);
            json.put("elapse", elapse);

            json.put("stallCount", stallCount);
            json.put("stallDuration", stallDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: the frame rates print as decoderOutputFrameRate
        // and rendererOutputFrameRate, and elapse prints as dataChannelElapse.
        return "PerformanceStats{" +
                "audioBitrate=" + audioBitrate +
                ", audioLostRate=" + audioLostRate +
                ", videoBitrate=" + videoBitrate +
                ", videoLostRate=" + videoLostRate +
                ", decoderOutputFrameRate=" + decoderFrameRate +
                ", rendererOutputFrameRate=" + rendererFrameRate +
                ", netQuality='" + netQuality + '\'' +
                ", recvByte=" + recvByte +
                ", dataChannelElapse=" + elapse +
                ", stallCount=" + stallCount +
                ", stallDuration=" + stallDuration +
                ", e2eDelay=" + e2eDelay +
                ", rtt=" + rtt +
                ", frozenRate=" + frozenRate +
                '}';
    }

    public void setAudioLostRate(double audioLostRate) {
        this.audioLostRate = audioLostRate;
    }

    public void setDecoderFrameRate(int decoderFrameRate) {
        this.decoderFrameRate = decoderFrameRate;
    }

    /**
     * Maps 1 to EXCELLENT through 6 to DOWN, so level 3 stores POOR. Any other level, including 0
     * or a negative one, gives UNKNOWN.
     */
    public void setNetQualityLevel(int level) {
        String netQuality = "UNKNOWN";
        switch (level) {
            case 1:
                netQuality = "EXCELLENT";
                break;
            case 2:
                netQuality = "GOOD";
                break;
            case 3:
                netQuality = "POOR";
                break;
            case 4:
                netQuality = "BAD";
                break;
            case 5:
                netQuality = "VBAD";
                break;
            case 6:
                netQuality = "DOWN";
                break;
        }
        this.netQuality = netQuality;
    }

    public void setStallDuration(long stallDuration) {
        this.stallDuration = stallDuration;
    }

    public long getE2eDelay() {
        return e2eDelay;
    }

    public void setElapse(long elapse) {
        this.elapse = elapse;
    }

    public void setRecvByte(long recvByte) {
        this.recvByte = recvByte;
    }

    public long getElapse() {
        return elapse;
    }

    public int getDecoderFrameRate() {
        return decoderFrameRate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public double getAudioLostRate() {
        return audioLostRate;
    }
}
