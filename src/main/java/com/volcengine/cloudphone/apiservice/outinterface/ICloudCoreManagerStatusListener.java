/*
 * Each callback marks one state change; onStopped's flag tells whether the user caused the stop.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

/**
 * SDK life cycle: initialised, started, paused, resumed, stopped and ended.
 */
public interface ICloudCoreManagerStatusListener {
    void onInitialed();

    void onStarted();

    void onPaused();

    void onResumed();

    void onStopped(boolean isUser);

    void onEnd();
}
