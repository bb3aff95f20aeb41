/*
 * Holds one video quality tier's encoding parameters, filled in through the setters, and turns
 * them into the play SDK's SWPlayInfo.VideoLevel with game2SWPlayer. Ordering uses level alone, so
 * sorting a list of tiers puts them in ascending level. raw keeps the source JSON in memory only.
 */
package com.yd.elvetia.gameboxlib.impl.model;

import com.mci.play.SWPlayInfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一档清晰度(视频编码参数), 按level升序排列
 */
public class GameQualityInfo implements Serializable, Comparable<GameQualityInfo> {
    /**
     * Transient, so it comes back null after Java deserialization while the int fields survive.
     */
    private transient JSONObject raw;
    private int resolutionLevel;
    private int resolution;
    private int gop;
    private int bitRate;
    private int compressionType;
    private int maxDescentFrame;
    private int minDescentFrame;
    private int maxFrameRate;
    private int minFrameRate;
    private int sound;
    private int level;
    private int width;
    private int height;

    /**
     * 转为播放SDK的清晰度参数
     */
    public SWPlayInfo.VideoLevel game2SWPlayer() {
        // Builds a new VideoLevel on each call. Field names differ between the two sides: bitRate
        // goes to bitrate, the frame rates go to maxFps/minFps, and the descent frames go to
        // maxDropFrame/minDropFrame. resolutionLevel and sound have no counterpart here and are
        // not copied.
        SWPlayInfo.VideoLevel videoLevel = new SWPlayInfo.VideoLevel();
        videoLevel.level = level;
        videoLevel.resolution = resolution;
        videoLevel.width = width;
        videoLevel.height = height;
        videoLevel.bitrate = bitRate;
        videoLevel.gop = gop;
        videoLevel.compressionType = compressionType;
        videoLevel.maxFps = maxFrameRate;
        videoLevel.minFps = minFrameRate;
        videoLevel.maxDropFrame = maxDescentFrame;
        videoLevel.minDropFrame = minDescentFrame;
        return videoLevel;
    }

    @Override
    public int compareTo(GameQualityInfo other) {
        // Integer.compare avoids the overflow a subtraction could hit, where Integer.MIN_VALUE
        // minus 1 would wrap to a positive number. Two tiers with equal level compare as 0 even
        // when their other fields differ, so a sorted set would keep only one of them.
        return Integer.compare(level, other.level);
    }

    public void setRaw(JSONObject raw) {
        this.raw = raw;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getGOP() {
        return gop;
    }

    public void setGOP(int gop) {
        this.gop = gop;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(int compressionType) {
        this.compressionType = compressionType;
    }

    public int getMaxDescentFrame() {
        return maxDescentFrame;
    }

    public void setMaxDescentFrame(int maxDescentFrame) {
        this.maxDescentFrame = maxDescentFrame;
    }

    public int getMinDescentFrame() {
        return minDescentFrame;
    }

    public void setMinDescentFrame(int minDescentFrame) {
        this.minDescentFrame = minDescentFrame;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public int getMinFrameRate() {
        return minFrameRate;
    }

    public void setMinFrameRate(int minFrameRate) {
        this.minFrameRate = minFrameRate;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
