package com.ss.bytertc.engine.handler;

/**
 * Stand-in for the RTC engine's audio device event handler; nothing is called on it.
 */
public abstract class RTCAudioDeviceEventHandler {
}
