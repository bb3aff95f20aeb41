/*
 * Immutable result of a stream subscription: a state code from the SUBSCRIBE_STATE constants,
 * whether the stream is a screen share, which media (video, audio) were subscribed, and a video
 * index, all fixed at construction.
 */
package com.volcengine.cloudcore.coreengine.bean;

public class SimpleStreamSubscribeInfo {
    /**
     * These are the codes stored in state; zero means success and each nonzero value names one
     * failure reason.
     */
    public static final int SUBSCRIBE_STATE_SUCCESS = 0;
    public static final int SUBSCRIBE_STATE_FAILED_NOT_IN_ROOM = 1;
    public static final int SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND = 2;
    public static final int SUBSCRIBE_STATE_FAILED_AUTO_MODE = 3;
    public static final int SUBSCRIBE_STATE_FAILED_SIGNAL = 4;

    private int state;
    private boolean isScreen;
    private boolean subVideo;
    private boolean subAudio;
    private int videoIndex;

    public SimpleStreamSubscribeInfo(int state, boolean isScreen, boolean subVideo, boolean subAudio, int videoIndex) {
        this.state = state;
        this.isScreen = isScreen;
        this.subVideo = subVideo;
        this.subAudio = subAudio;
        this.videoIndex = videoIndex;
    }

    public int getState() {
        return state;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public boolean isScreen() {
        return isScreen;
    }

    public boolean isSubAudio() {
        return subAudio;
    }

    public boolean isSubVideo() {
        return subVideo;
    }
}
