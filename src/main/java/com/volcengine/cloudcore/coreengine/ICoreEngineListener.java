/*
 * Callbacks the engine delivers to the app. EngineEventAdapter and DetectDelayListener call them,
 * each after checking engine.listener for null. onSwitchVideoDesc gets 0 for a successful
 * subscribe and the subscribe state code otherwise. onError always gets the generic stream error
 * pair, never the RTC code. onVideoFrameUpdate follows each delay result, after the interval is
 * recorded.
 */
package com.volcengine.cloudcore.coreengine;

import com.volcengine.androidcloud.common.model.StreamStats;

import org.json.JSONObject;

public interface ICoreEngineListener {
    void onEvent(String event);

    void onSubscribe(String uid, boolean isReconnect);

    void onError(int err, String msg);

    void onStreamStatus(StreamStats streamStats);

    void onPerformanceStats(JSONObject jsonObject);

    void onFirstRemoteVideoFrame(String uid, int width, int height);

    void onFirstRemoteAudioFrame(String uid);

    /**
     * DetectDelayListener passes TouchDelayDetectProxy's result in call order: two times in ms,
     * then the frame index and interval read from the pod's metadata.
     */
    void onDetectDelayResult(boolean isSuccess, long cost, long delay,
                             int frameIndex, int interval);

    void onVideoFrameUpdate();

    void onConnectionStateChanged(int state, int reason);

    void onNetworkTypeChanged(int type);

    void onRemoteJoin(String userId, int elapsed);

    void onRemoteOffline(String userId, int reason);

    void onLocalJoinChannelSuccess(String channel, String uid, int elapsed);

    void onSwitchVideoDesc(int errorCode, String userId);

    void onStreamStarted();

    void onStreamResumed();

    void onStreamPaused();
}
