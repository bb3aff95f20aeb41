/*
 * Host stream callbacks: first audio and video frame per uid, start, pause, resume, StreamStats
 * snapshots, connection state, frame updates, delay, rotation, pod exit.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.androidcloud.common.model.StreamStats;

public interface IStreamListener {
    void onFirstAudioFrame(String uid);

    void onFirstRemoteVideoFrame(String uid);

    void onStreamStarted();

    void onStreamPaused();

    void onStreamResumed();

    void onStreamStats(StreamStats stats);

    void onStreamConnectionStateChanged(int state);

    void onVideoFrameUpdate();

    void onDetectDelay(long delay);

    void onRotation(int rotation);

    void onPodExit(int code, String message);
}
