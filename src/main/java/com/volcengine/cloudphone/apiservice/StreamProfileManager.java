/*
 * Host asks for a profile id; the outcome arrives through StreamProfileChangeCallBack.
 */
package com.volcengine.cloudphone.apiservice;

/**
 * Switches the stream's video profile (clarity); the pod's answer comes to the listener.
 */
public interface StreamProfileManager {
    void switchVideoStreamProfileId(int profileId);

    void setStreamProfileChangeListener(StreamProfileChangeCallBack callBack);
}
