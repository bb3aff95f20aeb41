/*
 * Receives RTC engine callbacks, logs them and reports several to MonitorHelper or MonitorManager,
 * then forwards most of them to IEngineListener instances through the wrapped RtcEventDispatcher2.
 * Each forwarding callback hands the dispatcher a lambda that calls one of the dispatch helpers on
 * a listener. State changes go through dispatchAll, while network-type and statistics updates go
 * through post with false. Helpers that need the dispatcher's converters (toStreamInfo,
 * toSubscribeInfo, toUserInfo) are instance methods and the rest are static. Statistics reach
 * listeners as flat JSON tagged by stats_type. remoteOfflineFlag links the remote-offline callback
 * to the next first-video-frame report, and both statistics callbacks also feed the dispatcher's
 * streamStatsDispatcher.
 */
package app.rtc.engine;

import android.text.TextUtils;

import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.manager.MonitorManager;
import com.volcengine.cloudcore.bytertcengine.IEngineListener;

import org.json.JSONException;
import org.json.JSONObject;

class RtcEventDispatcher extends IRTCEngineEventHandler {
    /**
     * Target of every listener dispatch and owner of the conversion helpers and
     * streamStatsDispatcher; fixed at construction.
     */
    final RtcEventDispatcher2 dispatcher;

    RtcEventDispatcher(RtcEventDispatcher2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Set by c(String, int) and cleared by the next a(RemoteStreamKey, VideoFrameInfo), so only
     * the first video frame after a remote offline is reported as a re-call.
     */
    private boolean remoteOfflineFlag = false;
    private static final String TAG = "ByteRtcEngineEventDispatcher";

    @Override
    public void c(final long msgId, final int errorCode) {
        super.c(msgId, errorCode);
        // A zero code counts as success and is not logged; no listener is told in either case.
        if (errorCode != 0) {
            AcLog.e(TAG, "onMessageSendResult: msgid " + msgId + " error: " + errorCode);
        }
    }

    /**
     * Reports the unsubscribe with the current time but, unlike c(String, boolean), does not
     * forward it to listeners.
     */
    @Override
    public void d(String uid, boolean reconnect) {
        AcLog.d(TAG, "onUnSubscribe: uid=" + uid + ", isReconnect=" + reconnect);
        MonitorHelper.remoteUnSubscribeReport(System.currentTimeMillis(), uid);
    }
    @Override
    public void e(int type) {
        AcLog.d(TAG, "onNetworkTypeChanged:" + type);

        // Network type changes take the post path rather than dispatchAll.
        dispatcher.post(l -> dispatchNetworkType(type, l), false);
    }


    @Override
    public void g(final int warn) {
        // Warnings share byteRtcErrorReport with b(int) and are told apart by the "warn" label.
        AcLog.w(TAG, "warn: " + warn);

        MonitorHelper.byteRtcErrorReport("warn", warn);
        //警告提示不通知出去
    }

    @Override
    public void a(String logType, JSONObject jsonObject) {
        // A null JSON object is dropped without logging or reporting.
        if (jsonObject != null) {
            AcLog.v(TAG, "onLogReport logType " + logType + "  logExtra " + jsonObject.toString());
            try {
                // Entries about data-channel message sends return before MonitorManager and the
                // parsing below, so they are neither recorded nor turned into stats.
                if (jsonObject.has("sdk_callback_name") &&
                        TextUtils.equals(jsonObject.getString("sdk_callback_name"), "onDataChannelMessageSendResult")) {
                    return;
                }
                if (jsonObject.has("sdk_api_name") &&
                        TextUtils.equals(jsonObject.getString("sdk_api_name"), "sendDataChannelMessage")) {
                    return;
                }
            } catch (Exception e) {
                // A read failure here only prints the trace; the entry then falls through and is
                // processed like any other.
                e.printStackTrace();
            }

            MonitorManager.inst().onEvent(logType, jsonObject);

            if (jsonObject.has("rtc_media_statistics")) {
                JSONObject rtcObj = jsonObject.optJSONObject("rtc_media_statistics");

                if (rtcObj != null) {
                    // -1 marks a missing dc_cost_time. dc_send_ack defaults to 1, so the cost is
                    // used whole when no ack count is given.
                    int costTime = rtcObj.optInt("dc_cost_time", -1);
                    if (costTime != -1) {
                        int sendAck = rtcObj.optInt("dc_send_ack", 1);
                        // A zero ack count is skipped to avoid dividing by zero; otherwise integer
                        // division applies, so a cost of 301 over 4 acks gives 75.
                        if (sendAck != 0) {
                            int avgCostTime = costTime / sendAck;
                            dispatcher.post(l -> dispatchDataChannelStats(avgCostTime, l),
                                    false);
                        }
                    }
                }
            }
            if (jsonObject.has("data_channel_event")) {
                String event = jsonObject.optString("data_channel_event");
                MonitorHelper.reportDataChannelState(System.currentTimeMillis(), event);
                // The event string is reported with a timestamp and sent to every listener as the
                // data-channel state.
                dispatcher.dispatchAll(l -> dispatchDataChannelState(event, l));
            }
        }
    }

    @Override
    public void a(j stats) {
        super.a(stats);
        AcLog.d(TAG, "stats" + stats);
        // The stats argument is only logged; listeners get a plain leave-room call.
        dispatcher.dispatchAll(l -> dispatchLeaveRoom(l));
    }

    @Override
    public void a(UserInfo userInfo, int elapsed) {
        AcLog.d(TAG, "onUserJoined: uid=" + userInfo.getUid());
        MonitorHelper.remoteJoinReport(System.currentTimeMillis(), userInfo.getUid(), elapsed);
        dispatcher.dispatchAll(l -> dispatchRemoteJoin(userInfo, elapsed, l));
    }

    @Override
    public void b(int error) {
        AcLog.e(TAG, "error: " + error);

        MonitorHelper.byteRtcErrorReport("error", error);
        dispatcher.dispatchAll(l -> dispatchError(error, l));
    }

    @Override
    public void a(RemoteStreamKey key, VideoFrameInfo info) {
        AcLog.t(TAG, "onFirstRemoteVideoFrame: size:" + info.getWidth() + "*" + info.getHeight());
        // With a sequence of first frame, remote offline, then first frame, the second frame goes
        // to reCallFirstFrameArriveReport and resets the flag, so a further first frame is
        // reported normally again.
        if (!remoteOfflineFlag)
            MonitorHelper.firstFrameArriveReport(System.currentTimeMillis(), info.getWidth(), info.getHeight());
        else {
            remoteOfflineFlag = false;
            MonitorHelper.reCallFirstFrameArriveReport(System.currentTimeMillis(), info.getWidth(), info.getHeight());
        }
        dispatcher.dispatchAll(l -> dispatchFirstVideoFrame(key, info, l));
    }

    @Override
    public void a(RemoteStreamKey key) {
        AcLog.d(TAG, "onFirstRemoteAudioFrame: uid=" + key.getUserId());
        dispatcher.dispatchAll(l -> dispatchFirstAudioFrame(key, l));
    }

    @Override
    public void a(RTCStream stream) {
        AcLog.d(TAG, "onStreamAdd: uid=" + stream.userId);
        AcLog.d(TAG, "onStreamAdd stream " + stream.toString());
        dispatcher.dispatchAll(l -> dispatchStreamAdd(stream, l));
    }

    @Override
    public void a(com.ss.bytertc.engine.q state, String uid, SubscribeConfig config) {
        // config must be non-null here, because the log reads its videoIndex before dispatching.
        AcLog.t(TAG, "onStreamSubscribed: " + state + ", " + uid + ", " + config.videoIndex);
        dispatcher.dispatchAll(l -> dispatchStreamSubscribed(uid, state, config, l));
    }

    @Override
    public void a(RTCStream stream, s reason) {
        AcLog.d(TAG, "onStreamRemove reason" + reason);
        // The removal reason is logged but not passed to listeners.
        dispatcher.dispatchAll(l -> dispatchStreamRemove(stream, l));
    }

    @Override
    public void a(int state, int reason) {
        AcLog.d(TAG, "onConnectionStateChanged state:" + state + "  reason: " + reason);
        dispatcher.dispatchAll(l -> dispatchConnectionState(state, reason, l));
    }

    @Override
    public void b(j stats) {
        AcLog.v(TAG, "onRtcStats " + stats.toString());

        // The same stats object goes to streamStatsDispatcher as its second value before the post;
        // the a(n) callback supplies the first through setFirst.
        this.dispatcher.streamStatsDispatcher.setSecond(stats);

        dispatcher.post(l -> dispatchRtcStats(stats, l),
                false
        );
    }

    @Override
    public void a(n remoteVideoStats) {
        AcLog.v(TAG, "onRemoteVideoStats " + remoteVideoStats.toString());
        dispatcher.post(l -> dispatchRemoteVideoStats(remoteVideoStats, l),
                false
        );
        // setFirst receives only member c, the same one whose fields dispatchRemoteVideoStats
        // copies into the video keys, and is called after the post call.
        this.dispatcher.streamStatsDispatcher.setFirst(remoteVideoStats.c);
    }

    @Override
    public void a(String roomId, String uid, int errorCode, int joinType, int elapseSinceLastJoin) {
        AcLog.d(TAG, "onJoinChannelSuccess: uid=" + uid + " roomId" + roomId + "error code" + errorCode + "joinType" + joinType + " " + elapseSinceLastJoin);
        MonitorHelper.joinRoomSuccessReport(System.currentTimeMillis() ,roomId,uid);
        // All five join values reach listeners unchanged.
        dispatcher.dispatchAll(l -> dispatchJoinSuccess(roomId, uid, errorCode, joinType, elapseSinceLastJoin, l));
    }

    @Override
    public void c(String uid, int reason) {
        AcLog.d(TAG, "onRemoteOffline");
        // Set before forwarding, so the flag is already raised while listeners handle the offline
        // call.
        remoteOfflineFlag = true;
        MonitorHelper.remoteLeaveReport(System.currentTimeMillis(), uid, reason);
        dispatcher.dispatchAll(l -> dispatchRemoteOffline(uid, reason, l));
    }

    @Override
    public void b(String uid, String message) {
        AcLog.t(TAG, "onMessageReceived: " + uid + ", message:" + message);
        dispatcher.dispatchAll(l -> dispatchMessage(uid, message, l));
    }

    @Override
    public void c(String uid, boolean reconnect) {
        AcLog.d(TAG, "onSubscribe: uid=" + uid + ", isReconnect=" + reconnect);
        MonitorHelper.remoteSubscribeReport(System.currentTimeMillis(), uid);
        dispatcher.dispatchAll(l -> dispatchSubscribe(uid, reconnect, l));
    }

    /**
     * Instance method because the stream passes through the dispatcher's toStreamInfo;
     * dispatchStreamAdd does the same for added streams.
     */
    private void dispatchStreamRemove(RTCStream stream, IEngineListener l) {
        l.onStreamRemove(this.dispatcher.toStreamInfo(stream));
    }

    private static void dispatchRemoteOffline(String uid, int reason, IEngineListener l) {
        l.onRemoteOffline(uid, reason);
    }

    private static void dispatchSubscribe(String uid, boolean reconnect, IEngineListener l) {
        l.onSubscribe(uid, reconnect);
    }

    /**
     * Builds one JSON tagged "stream", taking uid from member a, video fields from c, audio fields
     * from b and isScreen from d. onPerformanceStats is inside the try, so if a put throws, the
     * trace is printed and the listener gets nothing for that sample.
     */
    private static void dispatchRemoteVideoStats(n remoteVideoStats,
            IEngineListener l) {
        try {
            JSONObject json = new JSONObject();
            json.put("stats_type", "stream");
            json.put("uid", remoteVideoStats.a);
            json.put("width", remoteVideoStats.c.a);
            json.put("height", remoteVideoStats.c.b);
            json.put("videoLossRate", remoteVideoStats.c.c);
            json.put("receivedKBitrate", remoteVideoStats.c.d);
            json.put("decoderOutputFrameRate", remoteVideoStats.c.e);
            json.put("rendererOutputFrameRate", remoteVideoStats.c.f);
            json.put("stallCount", remoteVideoStats.c.g);
            json.put("stallDuration", remoteVideoStats.c.h);
            json.put("e2eDelay", remoteVideoStats.c.i);
            json.put("isScreen", remoteVideoStats.d);
            json.put("statsInterval", remoteVideoStats.c.k);
            json.put("rtt", remoteVideoStats.c.l);
            json.put("frozen_rate", remoteVideoStats.c.m);

            json.put("audioLossRate", remoteVideoStats.b.a);
            json.put("audioReceivedKBitrate", remoteVideoStats.b.b);
            json.put("audioStallCount", remoteVideoStats.b.c);
            json.put("audioStallDuration", remoteVideoStats.b.d);
            json.put("audioE2eDelay", remoteVideoStats.b.e);
            json.put("audioStatsInterval", remoteVideoStats.b.g);
            json.put("audioRtt", remoteVideoStats.b.h);

            l.onPerformanceStats(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern tagged "rtc"; a failed put also skips the listener call.
     */
    private static void dispatchRtcStats(j stats, IEngineListener l) {
        try {
            JSONObject json = new JSONObject();
            json.put("stats_type", "rtc");
            json.put("totalDuration", stats.a);
            json.put("txBytes", stats.b);
            json.put("rxBytes", stats.c);
            json.put("txKBitRate", stats.d);

            json.put("txAudioKBitRate", stats.f);

            json.put("rxAudioKBitRate", stats.g);

            json.put("txVideoKBitRate", stats.h);
            json.put("rxVideoKBitRate", stats.i);

            json.put("users", stats.j);

            json.put("cpuTotalUsage", stats.k);
            json.put("cpuAppUsage", stats.l);
            l.onPerformanceStats(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dispatchConnectionState(int state, int reason, IEngineListener l) {
        l.onConnectionStateChanged(state, reason);
    }

    private void dispatchStreamSubscribed(String uid, com.ss.bytertc.engine.q state, SubscribeConfig config,
                                          IEngineListener l) {
        l.onStreamSubscribed(uid, this.dispatcher.toSubscribeInfo(state, config));
    }

    private void dispatchStreamAdd(RTCStream stream, IEngineListener l) {
        l.onStreamAdd(this.dispatcher.toStreamInfo(stream));
    }

    private static void dispatchFirstAudioFrame(RemoteStreamKey key, IEngineListener l) {
        l.onFirstRemoteAudioFrame(key.getUserId());
    }

    private static void dispatchFirstVideoFrame(RemoteStreamKey key, VideoFrameInfo info,
                                         IEngineListener l) {
        l.onFirstRemoteVideoFrame(key.getUserId(), info.getWidth(), info.getHeight());
    }

    /**
     * Listeners receive the user info in the dispatcher's own form through toUserInfo.
     */
    private void dispatchRemoteJoin(UserInfo userInfo, int elapsed, IEngineListener l) {
        l.onRemoteJoin(this.dispatcher.toUserInfo(userInfo), elapsed);
    }

    private static void dispatchError(int error, IEngineListener l) {
        // The listener always gets ERROR_STREAM_GENERAL's code, and the engine's code survives
        // only in the text: an error of 1000 gives "webrtc sdk internal error: 1000".
        l.onError(ErrorCode.ERROR_STREAM_GENERAL.first.intValue(), "webrtc sdk internal error: " + error);
    }

    private static void dispatchDataChannelState(String state, IEngineListener l) {
        l.onDataChannelStateChanged(state);
    }

    private static void dispatchLeaveRoom(IEngineListener l) {
        l.onLeaveRoom();
    }

    private static void dispatchJoinSuccess(String roomId, String uid, int errorCode,
                                            int joinType, int elapseSinceLastJoin,
                                            IEngineListener l) {
        l.onLocalJoinRoomResult(roomId, uid, errorCode, joinType, elapseSinceLastJoin);
    }

    private static void dispatchNetworkType(int type, IEngineListener l) {
        l.onNetworkTypeChanged(type);
    }

    private static void dispatchMessage(String uid, String message, IEngineListener l) {
        // Incoming messages reach listeners as onEvent with the sender's uid.
        l.onEvent(uid, message);
    }

    private static void dispatchDataChannelStats(int costTime, IEngineListener l) {
        // Produces, for an average of 75, {"stats_type":"data_channel","elapse":75}; unlike the
        // other stats helpers, a JSONException is rethrown here rather than printed.
        try {
            JSONObject json = new JSONObject();
            json.put("stats_type", "data_channel");
            json.put("elapse", costTime);
            l.onPerformanceStats(json);
        } catch (JSONException e) {
            // sneakyThrow never returns; the outer throw only lets this branch end without a value
            // under Java's flow rules.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so no ClassCastException occurs and
        // the checked exception propagates without callers declaring it.
        throw (T) thrown;
    }
}
