/*
 * Reports a switch outcome with the previous and current profile ids.
 */
package com.volcengine.cloudphone.apiservice;

public interface StreamProfileChangeCallBack {
    void onVideoStreamProfileChange(boolean success, int from, int current);
}
