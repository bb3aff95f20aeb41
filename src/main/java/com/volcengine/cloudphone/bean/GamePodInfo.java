/*
 * Plain data holder for a game pod session. It carries ids for the configuration, game, pod and
 * pod user; the room and RTC app id with a token; the stream width and height; a rotation string;
 * a reconnect value; and a video profile id. Each accessor only reads or writes its field, with no
 * checks.
 */
package com.volcengine.cloudphone.bean;

public class GamePodInfo {
    private String configuration_code;
    private String game_id;
    private String game_pod_id;
    /**
     * Kept as a String, while PhonePodInfo keeps its rotation as an int.
     */
    private String game_rotation;
    private String pod_user_id;
    /**
     * An int that reads 0 until set; nothing here limits its range.
     */
    private int reconnect;
    private String room_id;
    private String rtc_app_id;
    /**
     * Width and height read 0 until set, and nothing here checks that they are positive.
     */
    private int stream_height;
    private int stream_width;
    /**
     * Stored and returned as given, with no validation.
     */
    private String token;
    /**
     * Spelled video_stream_profile_id here but videoStream_profile_id in PhonePodInfo, so the two
     * classes do not share this key name.
     */
    private int video_stream_profile_id;

    public String getConfiguration_code() {
        return this.configuration_code;
    }

    public String getGame_id() {
        return this.game_id;
    }

    public String getGame_pod_id() {
        return this.game_pod_id;
    }

    public String getGame_rotation() {
        return this.game_rotation;
    }

    public String getPod_user_id() {
        return this.pod_user_id;
    }

    public int getReconnect() {
        return this.reconnect;
    }

    public String getRoom_id() {
        return this.room_id;
    }

    public String getRtc_app_id() {
        return this.rtc_app_id;
    }

    public int getStream_height() {
        return this.stream_height;
    }

    public int getStream_width() {
        return this.stream_width;
    }

    public String getToken() {
        return this.token;
    }

    public int getVideo_stream_profile_id() {
        return this.video_stream_profile_id;
    }

    public void setConfiguration_code(String configuration_code) {
        this.configuration_code = configuration_code;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGame_pod_id(String game_pod_id) {
        this.game_pod_id = game_pod_id;
    }

    public void setGame_rotation(String game_rotation) {
        this.game_rotation = game_rotation;
    }

    public void setPod_user_id(String pod_user_id) {
        this.pod_user_id = pod_user_id;
    }

    public void setReconnect(int reconnect) {
        this.reconnect = reconnect;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRtc_app_id(String rtc_app_id) {
        this.rtc_app_id = rtc_app_id;
    }

    public void setStream_height(int stream_height) {
        this.stream_height = stream_height;
    }

    public void setStream_width(int stream_width) {
        this.stream_width = stream_width;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideo_stream_profile_id(int video_stream_profile_id) {
        this.video_stream_profile_id = video_stream_profile_id;
    }
}
