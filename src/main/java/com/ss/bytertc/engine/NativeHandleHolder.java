/*
 * Native object holding a native handle supplied through its constructor.
 */
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.base.NativeObject;

public class NativeHandleHolder extends NativeObject {
    private long nativeHandle = 0;

    public NativeHandleHolder(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

}
