/*
 * Bridges the core engine's listener interface to the app. Each engine callback becomes an event
 * object dispatched on the DataBus, and some callbacks are also forwarded to the stream, player or
 * game-player listener stored on that bus. Dispatch comes first, so bus subscribers run before the
 * outer listeners, on whatever thread the engine calls from. The listener fields are read on every
 * call, so DataBus setters take effect for later callbacks without recreating the adapter. onEvent
 * and onSwitchVideoDesc do nothing.
 */
package app.events;

import app.event.ConnectionStateChangedEvent;
import app.event.CoreErrorEvent;
import app.event.DetectDelayResultEvent;
import app.event.FirstRemoteAudioFrameEvent;
import app.event.FirstRemoteVideoFrameEvent;
import app.event.LocalJoinChannelSuccessEvent;
import app.event.NetworkTypeChangedEvent;
import app.event.PerformanceStatsEvent;
import app.event.RemoteJoinEvent;
import app.event.RemoteOfflineEvent;
import app.event.StreamPausedEvent;
import app.event.StreamResumedEvent;
import app.event.StreamStartedEvent;
import app.event.StreamStatusEvent;
import app.event.SubscribeEvent;
import app.event.VideoFrameUpdateEvent;

import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.androidcloud.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.coreengine.ICoreEngineListener;

import org.json.JSONObject;

class EngineListenerAdapter implements ICoreEngineListener {
    /**
     * The shared bus whose dispatch and listener fields back every callback here.
     */
    final DataBus dataBus;

    EngineListenerAdapter(DataBus dataBus) { this.dataBus = dataBus; }

    @Override
    public void onStreamStarted() {
        dataBus.dispatch(new StreamStartedEvent());
        if (dataBus.playerListener != null && dataBus.playerContext != null) {
            // Both player listeners need playerContext for the pod info. Without a context they
            // are skipped, while streamListener is still told.
            dataBus.playerListener.onPlaySuccess(dataBus.playerContext.getPodInfo().getRound_id(),
                    dataBus.playerContext.getPodInfo().getVideo_stream_profile_id());
        }
        if (dataBus.gamePlayerListener != null && dataBus.playerContext != null) {
            // The game-player variant also passes the pod's extra map and game id.
            dataBus.gamePlayerListener.onPlaySuccess(dataBus.playerContext.getPodInfo().getRound_id(),
                    dataBus.playerContext.getPodInfo().getVideo_stream_profile_id(),
                    dataBus.playerContext.getPodInfo().getExtraMap(),
                    dataBus.playerContext.getPodInfo().getGameId());
        }
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onStreamStarted();
        }
    }

    @Override
    public void onEvent(String event) {}

    @Override
    public void onError(int code, String msg) {
        // Errors go to the bus and to both player listeners, but streamListener is not told.
        dataBus.dispatch(new CoreErrorEvent(code, msg));
        if (dataBus.playerListener != null) {
            dataBus.playerListener.onError(code, msg);
        }
        if (dataBus.gamePlayerListener != null) {
            dataBus.gamePlayerListener.onError(code, msg);
        }
    }

    @Override
    public void onSubscribe(String uid, boolean reconnect) {
        // Bus only, like the performance, join and offline callbacks below; no outer listener
        // hears of it.
        dataBus.dispatch(new SubscribeEvent(uid, reconnect));
    }

    @Override
    public void onStreamStatus(StreamStats stats) {
        // The event carries eight fields copied out of stats, while streamListener gets the whole
        // StreamStats object.
        dataBus.dispatch(new StreamStatusEvent(
                stats.getReceivedVideoBitRate(),
                stats.getReceivedAudioBitRate(),
                stats.getDecoderOutputFrameRate(),
                stats.getRendererOutputFrameRate(),
                stats.getReceivedResolutionHeight(),
                stats.getReceivedResolutionWidth(),
                stats.getVideoLossRate(),
                stats.getStallCount()
        ));
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onStreamStats(stats);
        }
    }

    @Override
    public void onPerformanceStats(JSONObject json) {
        dataBus.dispatch(new PerformanceStatsEvent(json));
    }

    @Override
    public void onLocalJoinChannelSuccess(String channel, String uid, int elapsed) {
        dataBus.dispatch(new LocalJoinChannelSuccessEvent(channel, uid, elapsed));
    }

    @Override
    public void onRemoteJoin(String uid, int elapsed) {
        dataBus.dispatch(new RemoteJoinEvent(uid, elapsed));
    }

    @Override
    public void onRemoteOffline(String uid, int reason) {
        dataBus.dispatch(new RemoteOfflineEvent(uid, reason));
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height) {
        // Width and height reach only bus subscribers. streamListener is given just the uid.
        dataBus.dispatch(new FirstRemoteVideoFrameEvent(uid, width, height));
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onFirstRemoteVideoFrame(uid);
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(String uid) {
        dataBus.dispatch(new FirstRemoteAudioFrameEvent(uid));
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onFirstAudioFrame(uid);
        }
        // Reports a metric stamped with the current wall-clock time in milliseconds.
        MonitorHelper.reportCommonMetric("bytecp_first_audio",
                LogCollectionUtil.createMap(LogCollectionUtil.Extra("event_time", System.currentTimeMillis())));
    }

    @Override
    public void onSwitchVideoDesc(int errorCode, String userId) {}

    @Override
    public void onVideoFrameUpdate() {
        dataBus.dispatch(new VideoFrameUpdateEvent());
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onVideoFrameUpdate();
        }
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        // Network changes go to both player listeners, not to streamListener.
        dataBus.dispatch(new NetworkTypeChangedEvent(type));
        if (dataBus.playerListener != null) {
            dataBus.playerListener.onNetworkChanged(type);
        }
        if (dataBus.gamePlayerListener != null) {
            dataBus.gamePlayerListener.onNetworkChanged(type);
        }
    }

    @Override
    public void onDetectDelayResult(boolean success, long cost, long delay, int frameIndex, int intervals) {
        dataBus.dispatch(new DetectDelayResultEvent(success, cost, delay, frameIndex, intervals));
        // The bus event is always dispatched. streamListener and the metric only see results where
        // success is true, and they get the delay.
        if (success) {
            if (dataBus.streamListener != null) {
                dataBus.streamListener.onDetectDelay(delay);
            }
            MonitorHelper.reportCommonMetric("bytecp_user_operation_elapse",
                    LogCollectionUtil.createMap(LogCollectionUtil.Metric("delayTime", delay)));
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        dataBus.dispatch(new ConnectionStateChangedEvent(state, reason));
        if (dataBus.streamListener != null) {
            // Only the first state value reaches streamListener. reason goes only to the bus.
            dataBus.streamListener.onStreamConnectionStateChanged(state);
        }
    }

    @Override
    public void onStreamPaused() {
        dataBus.dispatch(new StreamPausedEvent());
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onStreamPaused();
        }
    }

    @Override
    public void onStreamResumed() {
        // Same order as a pause: bus subscribers first, then streamListener.
        dataBus.dispatch(new StreamResumedEvent());
        if (dataBus.streamListener != null) {
            dataBus.streamListener.onStreamResumed();
        }
    }
}
