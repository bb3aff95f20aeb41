/*
 * Declares the callbacks an RTC engine delivers to its listeners: local join results, remote users
 * joining or leaving, first frames, subscriptions, errors, stats, stream add and remove, and
 * connection, network and data channel changes.
 */
package com.volcengine.cloudcore.bytertcengine;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.coreengine.StreamInfo;
import com.volcengine.cloudcore.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.coreengine.bean.SimpleUserInfo;

import org.json.JSONObject;

public interface IEngineListener {

    /**
     * local join room result
     *
     * @param uid     uid
     * @param errorCode error code
     */
    void onLocalJoinRoomResult(String roomId, String uid, int errorCode, int joinType, int elapsed);

    //有人加入房间
    void onRemoteJoin(SimpleUserInfo userInfo, int elapsed);

    //有人离开房间
    void onRemoteOffline(String userId, int reason);

    /**
     * Carries no room or user, unlike the join result callback.
     */
    void onLeaveRoom();

    void onFirstRemoteVideoFrame(String userId, int width, int height);

    void onFirstRemoteAudioFrame(String userId);

    void onSubscribe(String userId, boolean isReconnect);

    void onError(int errCode, String msg);

    /**
     * Performance stats arrive as a raw JSON object rather than a typed model.
     */
    void onPerformanceStats(JSONObject eventObj);

    void onEvent(String userId, String message);

    void onStreamAdd(StreamInfo streamInfo);

    void onStreamRemove(StreamInfo streamInfo);

    /**
     * Pairs the subscriber uid with a simplified subscribe description.
     */
    void onStreamSubscribed(String uid, SimpleStreamSubscribeInfo simpleStreamSubscribeInfo);

    void onConnectionStateChanged(int state, int reason);

    void onNetworkTypeChanged(int lastNetwork);

    void onStreamStats(StreamStats streamStats);

    /**
     * Data channel state arrives as a string, not as an int code like onConnectionStateChanged.
     */
    void onDataChannelStateChanged(String state);
}
