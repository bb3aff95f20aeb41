/*
 * Gives an empty implementation of every ICoreEngineListener callback. Subclasses override only
 * the events they handle and ignore the rest. CloudManagerEngineListener overrides six of these
 * callbacks, and CloudPhoneView registers its own subclass instance with the event dispatcher.
 */
package com.volcengine.cloudphone.base;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.coreengine.ICoreEngineListener;

import org.json.JSONObject;

/**
 * Every method here is empty, so a subclass that does not override a callback simply ignores that
 * event.
 */
public class DefaultCoreEngineListener implements ICoreEngineListener {

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onDetectDelayResult(boolean isSuccess, long stnDelay, long netDelay, int srcFps, int destFps) {
    }

    @Override
    public void onError(final int type, final String msg) {
    }

    @Override
    public void onEvent(String event) {
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId) {
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int width, int height) {
    }

    @Override
    public void onLocalJoinChannelSuccess(String channel, String userId, int elapsed) {
    }

    @Override
    public void onNetworkTypeChanged(int networkType) {
    }

    /**
     * Performance data arrives as an org.json JSONObject, so an override has to read fields from
     * it by key.
     */
    @Override
    public void onPerformanceStats(JSONObject data) {
    }

    @Override
    public void onRemoteJoin(String uid, int elapsed) {
    }

    @Override
    public void onRemoteOffline(String uid, int reason) {
    }

    @Override
    public void onStreamPaused() {
    }

    @Override
    public void onStreamResumed() {
    }

    @Override
    public void onStreamStarted() {
    }

    /**
     * Stream statistics arrive as a StreamStats model object rather than as JSON.
     */
    @Override
    public void onStreamStatus(StreamStats stats) {
    }

    @Override
    public void onSubscribe(String uid, boolean success) {
    }

    @Override
    public void onSwitchVideoDesc(int op, String userId) {
    }

    @Override
    public void onVideoFrameUpdate() {
    }
}
