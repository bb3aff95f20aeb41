/*
 * Each callback here captures its arguments in a lambda and passes it to the dispatcher with once
 * set to false. Every event is then queued for the main thread and delivered to all registered
 * listeners, and the list is kept. The static notify helpers only forward to the matching listener
 * method; the three stream-state callbacks use method references instead. Delivery is deferred and
 * arguments are captured by reference, so a mutable argument reaches every listener as the same
 * instance.
 */
package com.volcengine.cloudphone.base;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.coreengine.ICoreEngineListener;

import org.json.JSONObject;

/**
 * Holds no state besides the dispatcher; the calling thread only posts and returns.
 */
class CoreEngineListenerProxy implements ICoreEngineListener {
    final CoreEngineEventDispatcher dispatcher;

    CoreEngineListenerProxy(CoreEngineEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        dispatcher.dispatch(listener -> notifyConnectionStateChanged(state, reason, listener), false);
    }

    @Override
    public void onDetectDelayResult(boolean isSuccess, long stnDelay, long netDelay, int srcFps, int destFps) {
        // All five probe values are passed on, though CloudPhoneEventHandler keeps only netDelay.
        dispatcher.dispatch(listener -> notifyDetectDelayResult(isSuccess, stnDelay, netDelay, srcFps, destFps, listener), false);
    }

    @Override
    public void onError(int code, String message) {
        dispatcher.dispatch(listener -> notifyError(code, message, listener), false);
    }

    @Override
    public void onEvent(String message) {
        dispatcher.dispatch(listener -> notifyEvent(message, listener), false);
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId) {
        dispatcher.dispatch(listener -> notifyFirstRemoteAudioFrame(userId, listener), false);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int width, int height) {
        // Width and height are captured as they were at callback time and delivered later on the
        // main thread.
        dispatcher.dispatch(listener -> notifyFirstRemoteVideoFrame(userId, width, height, listener), false);
    }

    @Override
    public void onLocalJoinChannelSuccess(String channel, String userId, int elapsed) {
        dispatcher.dispatch(listener -> notifyLocalJoinChannelSuccess(channel, userId, elapsed, listener), false);
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        dispatcher.dispatch(listener -> notifyNetworkTypeChanged(type, listener), false);
    }

    @Override
    public void onPerformanceStats(JSONObject status) {
        // The JSONObject is not copied. CloudPhoneEventHandler's put of detect_delay therefore
        // changes the object that listeners after it in the list receive.
        dispatcher.dispatch(listener -> notifyPerformanceStats(status, listener), false);
    }

    @Override
    public void onRemoteJoin(String userId, int elapsed) {
        dispatcher.dispatch(listener -> notifyRemoteJoin(userId, elapsed, listener), false);
    }

    @Override
    public void onRemoteOffline(String userId, int reason) {
        dispatcher.dispatch(listener -> notifyRemoteOffline(userId, reason, listener), false);
    }

    @Override
    public void onStreamPaused() {
        // A method reference fits because the callback takes no arguments; each listener becomes
        // the receiver.
        dispatcher.dispatch(ICoreEngineListener::onStreamPaused, false);
    }

    @Override
    public void onStreamResumed() {
        dispatcher.dispatch(ICoreEngineListener::onStreamResumed, false);
    }

    @Override
    public void onStreamStarted() {
        dispatcher.dispatch(ICoreEngineListener::onStreamStarted, false);
    }

    @Override
    public void onStreamStatus(StreamStats streamStats) {
        // streamStats is shared the same way as the stats JSON, so listeners see its fields as
        // they are at delivery, not at callback time.
        dispatcher.dispatch(listener -> notifyStreamStatus(streamStats, listener), false);
    }

    @Override
    public void onSubscribe(String userId, boolean subscribe) {
        dispatcher.dispatch(listener -> notifySubscribe(userId, subscribe, listener), false);
    }

    @Override
    public void onSwitchVideoDesc(int desc, String userId) {
        dispatcher.dispatch(listener -> notifySwitchVideoDesc(desc, userId, listener), false);
    }

    @Override
    public void onVideoFrameUpdate() {
        // Each call posts one main-thread message, however often the engine calls it.
        dispatcher.dispatch(listener -> notifyVideoFrameUpdate(listener), false);
    }

    /**
     * Each passes its arguments through unchanged and in the same order.
     */
    private static void notifyRemoteJoin(String userId, int elapsed, ICoreEngineListener listener) {
        listener.onRemoteJoin(userId, elapsed);
    }

    private static void notifyFirstRemoteAudioFrame(String userId, ICoreEngineListener listener) {
        listener.onFirstRemoteAudioFrame(userId);
    }

    private static void notifyFirstRemoteVideoFrame(String userId, int width, int height, ICoreEngineListener listener) {
        listener.onFirstRemoteVideoFrame(userId, width, height);
    }

    /**
     * Parameter order differs from the other helpers: desc comes before userId, matching
     * onSwitchVideoDesc.
     */
    private static void notifySwitchVideoDesc(int desc, String userId, ICoreEngineListener listener) {
        listener.onSwitchVideoDesc(desc, userId);
    }

    /**
     * The parameter named succeed is passed as onSubscribe's subscribe argument.
     */
    private static void notifySubscribe(String userId, boolean succeed, ICoreEngineListener listener) {
        listener.onSubscribe(userId, succeed);
    }

    private static void notifyError(int code, String message, ICoreEngineListener listener) {
        listener.onError(code, message);
    }

    private static void notifyEvent(String message, ICoreEngineListener listener) {
        listener.onEvent(message);
    }

    private static void notifyDetectDelayResult(boolean isSuccess, long stnDelay, long netDelay, int srcFps, int destFps, ICoreEngineListener listener) {
        listener.onDetectDelayResult(isSuccess, stnDelay, netDelay, srcFps, destFps);
    }

    private static void notifyVideoFrameUpdate(ICoreEngineListener listener) {
        listener.onVideoFrameUpdate();
    }

    private static void notifyPerformanceStats(JSONObject status, ICoreEngineListener listener) {
        listener.onPerformanceStats(status);
    }

    private static void notifyNetworkTypeChanged(int type, ICoreEngineListener listener) {
        listener.onNetworkTypeChanged(type);
    }

    private static void notifyConnectionStateChanged(int state, int reason, ICoreEngineListener listener) {
        listener.onConnectionStateChanged(state, reason);
    }

    private static void notifyStreamStatus(StreamStats streamStats, ICoreEngineListener listener) {
        listener.onStreamStatus(streamStats);
    }

    private static void notifyLocalJoinChannelSuccess(String channel, String userId, int elapsed, ICoreEngineListener listener) {
        listener.onLocalJoinChannelSuccess(channel, userId, elapsed);
    }

    private static void notifyRemoteOffline(String userId, int reason, ICoreEngineListener listener) {
        listener.onRemoteOffline(userId, reason);
    }
}
