/*
 * A Handler that forwards messages to a Callback held only weakly, so a queued message does not
 * keep the callback's owner reachable. Once the callback is collected, messages are dropped.
 */
package com.volcengine.androidcloud.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private final WeakReference<Callback> mCallback;

    public WeakHandler(Callback callback) {
        // Uses the calling thread's Looper, or the main Looper on a thread without one.
        this(Looper.myLooper() != null ? Looper.myLooper() :
                Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        mCallback = new WeakReference<>(callback);
    }

    @Override
    final public void handleMessage(Message msg) {
        if (mCallback != null && mCallback.get() != null) {
            mCallback.get().handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message msg);
    }

}
