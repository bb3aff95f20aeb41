/*
 * Plain holder passed to the RTC layer; every field is public and final except screenRecord, which
 * callers may change after construction.
 */
package com.volcengine.cloudcore.bytertcengine;

/**
 * What the RTC engine needs to join the pod's room: the app and room to join, the local user and
 * token, and the pod's user whose stream is shown. screenRecord is off unless set.
 */
public class RtcInitInfo {
    public final String podId;
    public final String rtcAppId;
    public final String userId;
    public final String podUserId;
    public final String roomId;
    public final String token;
    /**
     * Defaults to false and is not a constructor argument.
     */
    public boolean screenRecord;

    public RtcInitInfo(String podId, String rtcAppId, String userId, String podUserId, String roomId, String token) {
        this.podId = podId;
        this.rtcAppId = rtcAppId;
        this.userId = userId;
        this.podUserId = podUserId;
        this.roomId = roomId;
        this.token = token;
    }

    @Override
    public String toString() {
        // token is left out, so logging this object does not print it.
        return "RtcInitInfo{podId='" + podId + "', rtcAppId='" + rtcAppId + "', userId='" + userId + "', podUserId='"
                + podUserId + "', roomId='" + roomId + "', screenRecord=" + screenRecord + '}';
    }
}
