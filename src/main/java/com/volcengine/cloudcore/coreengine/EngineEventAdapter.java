/*
 * Receives IEngineListener callbacks from the RTC layer, updates the state it shares with
 * ByteRtcEngine, and forwards most events to engine.listener. The shared state is the per-user
 * flag map userStatusMap, the current stream user and video index, the remoteUsers collection,
 * streamInfoMap and the engine status flags changed through setStatus and removeStatus. Every
 * forward checks engine.listener for null first, so state still changes when no listener is
 * attached; the one exception is the join flag in onLocalJoinRoomResult. onStreamSubscribed sets
 * currentVideoIndex, and onStreamAdd reads it, so a subscribe must come first for a new stream's
 * chosen description to be marked subscribed.
 */
package com.volcengine.cloudcore.coreengine;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.coreengine.bitops.BitOps;

import org.json.JSONObject;

class EngineEventAdapter extends EngineListenerBase {
    private static final String TAG = "CoreEngine";

    final ByteRtcEngine engine;

    EngineEventAdapter(ByteRtcEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onEvent(String userId, String message) {
        if (engine.listener != null) {
            engine.listener.onEvent(message);
        }
    }

    @Override
    public void onPerformanceStats(JSONObject data) {
        if (engine.listener != null) {
            engine.listener.onPerformanceStats(data);
        }
    }

    @Override
    public void onStreamSubscribed(String uid, SimpleStreamSubscribeInfo data) {
        AcLog.d(TAG, " stateCode: " + data.getState() + "onStreamSub:" + data.toString());
        // On success the user becomes the current stream user and its flags are rebuilt from the
        // stored value, or 0 if none is stored. Flag 2 follows isSubAudio, flag 4 follows
        // isSubVideo, and any other flag, such as 1 from onFirstRemoteVideoFrame, is kept.
        // Example: a stored 5 with audio subscribed and video not gives 5 → 7 → 3.
        if (data.getState() == SimpleStreamSubscribeInfo.SUBSCRIBE_STATE_SUCCESS) {
            Integer status = engine.userStatusMap.get(uid);
            engine.currentStreamUserId = uid;
            engine.currentVideoIndex = data.getVideoIndex();

            // The listener gets code 0 here on success; the failure branch passes the subscribe
            // state code instead.
            if (engine.listener != null) {
                engine.listener.onSwitchVideoDesc(0, uid);
            }

            if (status == null) {
                status = 0;
            }
            // bit 2: audio subscribed, bit 4: video subscribed
            if (data.isSubAudio()) {
                status = BitOps.or(status, 2);
                AcLog.d(TAG, "status userid : " + uid + "->" + status);
            } else {
                status = BitOps.andNot(status, 2);
            }
            if (data.isSubVideo()) {
                status = BitOps.or(status, 4);
                AcLog.d(TAG, "status userid : " + uid + "->" + status);
            } else {
                status = BitOps.andNot(status, 4);
            }
            // The engine is given the new flags before the map stores them.
            engine.updateStreamStatus(status);
            engine.userStatusMap.put(uid, status);
        } else {
            if (engine.listener != null) {
                engine.listener.onSwitchVideoDesc(data.getState(), uid);
            }
            AcLog.i(TAG, "onStreamSubscribed fail, stateCode=" + data.getState());
        }
        AcLog.i(TAG, "onStreamSubscribed stateCode " + data.getState() + " userid " + uid + " info " + data.toString());
    }

    @Override
    public void onRemoteJoin(SimpleUserInfo userInfo, int elapsed) {
        engine.remoteUsers.add(userInfo.getUid());
        // Status 2 is set only when the collection reaches one entry. Example: A joins (size 1,
        // set), then B joins (size 2, no change).
        if (engine.remoteUsers.size() == 1) {
            engine.setStatus(2);
        }
        if (engine.listener != null) {
            engine.listener.onRemoteJoin(userInfo.getUid(), elapsed);
        }
    }

    @Override
    public void onRemoteOffline(String uid, int reason) {
        engine.remoteUsers.remove(uid);
        // Status 2 is cleared only when the last remote user leaves. After A and B both join, A
        // leaving leaves size 1, and only B leaving clears it.
        if (engine.remoteUsers.size() == 0) {
            engine.removeStatus(2);
        }
        if (engine.listener != null) {
            engine.listener.onRemoteOffline(uid, reason);
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (engine.listener != null) {
            // The listener always gets the generic stream error pair; the real code and msg go
            // only to the monitor report below.
            engine.listener.onError(ErrorCode.ERROR_STREAM_GENERAL.first, ErrorCode.ERROR_STREAM_GENERAL.second);
        }
        MonitorHelper.reportSdkError(System.currentTimeMillis(), String.valueOf(code), msg);
    }

    @Override
    public void onLocalJoinRoomResult(String roomId, String uid, int errorCode, int joinType, int elapsed) {
        // The join counts only when errorCode is 0. Status 4 is then set, but only if a listener is
        // present. onLeaveRoom removes it.
        if (engine.listener != null && errorCode == 0) {
            engine.listener.onLocalJoinChannelSuccess(roomId, uid, elapsed);
            engine.setStatus(4);
        }
        AcLog.i(TAG, "onLocalJoinChannelSuccess channel " + roomId + " uid " + uid + " elapsed " + elapsed);
    }

    @Override
    public void onLeaveRoom() {
        engine.removeStatus(4);
        AcLog.t(TAG, "leave room ");
    }

    @Override
    public void onStreamAdd(StreamInfo info) {
        // Only the description whose list position equals currentVideoIndex is flagged. Example:
        // index 1 with three descriptions marks only the second. The map is keyed by userId, so a
        // later add for the same user replaces the earlier entry.
        for (int i = 0; i < info.videoDescriptions.size(); i++) {
            info.videoDescriptions.get(i).subscribed = engine.currentVideoIndex == i;
        }

        engine.streamInfoMap.put(info.userId, info);
    }

    @Override
    public void onStreamRemove(StreamInfo info) {
        engine.streamInfoMap.remove(info.userId);
        // The current stream user is cleared only if the removed stream is theirs.
        // TextUtils.equals also handles a null current user.
        if (TextUtils.equals(engine.currentStreamUserId, info.userId)) {
            engine.currentStreamUserId = null;
        }
    }

    @Override
    public void onStreamStats(StreamStats stats) {
        if (engine.listener != null) {
            engine.listener.onStreamStatus(stats);
        }
    }

    @Override
    public void onDataChannelStateChanged(String data) {
        AcLog.i(TAG, "data_channel state changed " + data);
    }

    @Override
    public void onSubscribe(String uid, boolean isReconnect) {
        if (engine.listener != null) {
            engine.listener.onSubscribe(uid, isReconnect);
        }
        // The play result is reported with code 0 whatever isReconnect is.
        MonitorHelper.reportPlayResult(System.currentTimeMillis(), 0, engine.playId, "");
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        if (engine.listener != null) {
            engine.listener.onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height) {
        if (!TextUtils.isEmpty(uid)) {
            // 上行首帧回调
            Integer status = engine.userStatusMap.get(uid);
            // Flag 1 is added only for a user who already has an entry. In practice this is one
            // created by a successful onStreamSubscribed, so a frame from an unsubscribed user
            // changes nothing.
            if (status != null) {
                status = BitOps.or(status, 1);
                engine.userStatusMap.put(uid, status);
                AcLog.d(TAG, "status userid : " + uid + "->" + status);
                engine.updateStreamStatus(status);
            }
        }

        if (engine.listener != null) {
            engine.listener.onFirstRemoteVideoFrame(uid, width, height);
        }
        // The first-frame report is skipped when no frameReporter is set.
        if (engine.frameReporter != null) {
            engine.frameReporter.reportFirstFrame();
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(String uid) {
        if (engine.listener != null) {
            engine.listener.onFirstRemoteAudioFrame(uid);
        }
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        if (engine.listener != null) {
            engine.listener.onNetworkTypeChanged(type);
        }
    }
}
