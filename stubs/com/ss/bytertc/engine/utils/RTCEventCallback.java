package com.ss.bytertc.engine.utils;

/**
 * Stand-in for the RTC engine's event callback type; nothing is called on it.
 */
public interface RTCEventCallback {
}
