package com.ss.bytertc.engine;

import com.ss.bytertc.engine.handler.RTCAudioDeviceEventHandler;

/**
 * Stand-in for the RTC engine's native entry points. There is no native engine, so no audio
 * device manager is created and the handle is 0.
 */
public final class NativeFunctions {
    public static long nativeCreateAudioDeviceManager(RTCAudioDeviceEventHandler handler) {
        return 0;
    }

    private NativeFunctions() {
    }
}
