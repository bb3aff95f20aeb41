/*
 * Declares no methods itself; its nested IntCallback delivers one int result.
 */
package com.ss.bytertc.engine;

/**
 * {@hide}
 */
public interface CallbackHolder {
    interface IntCallback {
        void onResult(int result);
    }
}
