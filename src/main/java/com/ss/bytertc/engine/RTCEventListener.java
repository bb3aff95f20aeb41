/*
 * Contract for registering event callbacks: plain or named listeners, removal of a callback, and a
 * default callback.
 */
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.utils.RTCEventCallback;

public interface RTCEventListener {
    void addListener(RTCEventCallback callback);
    void addNamedListener(String name, RTCEventCallback callback);
    void removeListener(RTCEventCallback callback);
    void setDefaultListener(RTCEventCallback callback);
}
