/*
 * An immutable description of one pod session, built once through the constructor and then read
 * back only through getters. Every field is final and there are no setters, so a changed value
 * means building a new instance. The constructor takes fourteen arguments but stores twelve
 * fields, because the two reserved ints are not kept. The getter names follow the snake_case field
 * names rather than Java bean style.
 */
package com.volcengine.cloudphone.bean;

import java.util.Map;

/**
 * The pod a session plays: its ids, the RTC room to join with its token, and the stream's size,
 * rotation and video profile.
 */
public class PodInfo {
    /**
     * The field names match the getter suffixes exactly, for example stream_width is returned by
     * getStream_width.
     */
    private final String pod_id;
    private final String rtc_app_id;
    private final String pod_user_id;
    private final String room_id;
    private final String token;
    private final int stream_width;
    private final int stream_height;
    private final Rotation rotation;
    private final int video_stream_profile_id;
    private final String round_id;
    /**
     * The map reference passed to the constructor is stored as is, so later changes by the caller
     * show through getExtraMap. The map may also be null.
     */
    private final Map<String, String> extraMap;
    private final String gameId;

    /**
     * The two ints after rotation are reserved; the SDK passes 0 and reads neither.
     */
    public PodInfo(String podId, String rtcAppId, String podUserId, String roomId, String token,
                   int streamWidth, int streamHeight, Rotation rotation, int reserved0, int reserved1,
                   int videoStreamProfileId, String roundId, Map<String, String> extra, String gameId) {
        this.pod_id = podId;
        this.rtc_app_id = rtcAppId;
        this.pod_user_id = podUserId;
        this.room_id = roomId;
        this.token = token;
        this.stream_width = streamWidth;
        this.stream_height = streamHeight;
        // reserved0 and reserved1 are dropped here; no field receives them.
        this.rotation = rotation;
        this.video_stream_profile_id = videoStreamProfileId;
        this.round_id = roundId;
        this.extraMap = extra;
        this.gameId = gameId;
    }

    public String getPod_id() {
        return pod_id;
    }

    public String getRtc_app_id() {
        return rtc_app_id;
    }

    public String getPod_user_id() {
        return pod_user_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getToken() {
        return token;
    }

    public int getStream_width() {
        return stream_width;
    }

    public int getStream_height() {
        return stream_height;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public int getVideo_stream_profile_id() {
        return video_stream_profile_id;
    }

    public String getRound_id() {
        return round_id;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public String getGameId() {
        return gameId;
    }

    @Override
    public String toString() {
        // Width and height are joined with an x, so a 1280 by 720 stream prints as
        // "stream=1280x720". Null string fields print as 'null' inside the quotes.
        return "PodInfo{pod_id='" + pod_id + "', rtc_app_id='" + rtc_app_id + "', pod_user_id='" + pod_user_id
                + "', room_id='" + room_id + "', stream=" + stream_width + "x" + stream_height + ", rotation="
                + rotation + ", video_stream_profile_id=" + video_stream_profile_id + ", round_id='" + round_id
                + "', extra=" + extraMap + ", gameId='" + gameId + "'}";
    }
}
