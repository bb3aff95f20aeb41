/*
 * Plain data holder for a phone pod session. It carries the client and pod user ids, pod id, room,
 * RTC app id and token, stream width and height, an int rotation and a video profile id. Each
 * getter and setter only reads or writes its field.
 */
package com.volcengine.cloudphone.bean;

public class PhonePodInfo {
    private String client_user_id;
    /**
     * Width and height read 0 until set, with no range checks.
     */
    private int height;
    private String pod_id;
    private String pod_user_id;
    private String room_id;
    /**
     * An int here, while GamePodInfo keeps game_rotation as a String, so values need converting
     * between the two.
     */
    private int rotation;
    private String rtc_app_id;
    private String token;
    /**
     * Its accessors keep the mixed spelling, getVideoStream_profile_id and
     * setVideoStream_profile_id.
     */
    private int videoStream_profile_id;
    private int width;

    public String getClient_user_id() {
        return this.client_user_id;
    }

    public int getHeight() {
        return this.height;
    }

    public String getPod_id() {
        return this.pod_id;
    }

    public String getPod_user_id() {
        return this.pod_user_id;
    }

    public String getRoom_id() {
        return this.room_id;
    }

    public int getRotation() {
        return this.rotation;
    }

    public String getRtc_app_id() {
        return this.rtc_app_id;
    }

    public String getToken() {
        return this.token;
    }

    public int getVideoStream_profile_id() {
        return this.videoStream_profile_id;
    }

    public int getWidth() {
        return this.width;
    }

    public void setClient_user_id(String client_user_id) {
        this.client_user_id = client_user_id;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPod_id(String pod_id) {
        this.pod_id = pod_id;
    }

    public void setPod_user_id(String pod_user_id) {
        this.pod_user_id = pod_user_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setRtc_app_id(String rtc_app_id) {
        this.rtc_app_id = rtc_app_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoStream_profile_id(int videoStream_profile_id) {
        this.videoStream_profile_id = videoStream_profile_id;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
