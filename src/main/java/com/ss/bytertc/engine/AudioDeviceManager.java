/*
 * Wraps a native audio device manager created from the given event handler, and keeps its native
 * handle.
 */
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.handler.RTCAudioDeviceEventHandler;

/**
 * {@hide}
 */
public class AudioDeviceManager implements CallbackHolder {

    private long nativeHandle = -1;

    public AudioDeviceManager(RTCAudioDeviceEventHandler callback) {
        nativeHandle = NativeFunctions.nativeCreateAudioDeviceManager(callback);
    }

}
