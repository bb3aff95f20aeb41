/*
 * Fans engine callbacks out to a list of listeners on the Android main thread. coreEngineListener
 * is a proxy whose callbacks wrap their arguments in a ListenerAction and pass it to dispatch.
 * dispatch posts the action to a main-looper Handler, and the posted task calls it on each
 * registered listener in turn. getInstance gives one shared instance, and reset drops both queued
 * deliveries and all listeners.
 */
package com.volcengine.cloudphone.base;

import android.os.Handler;
import android.os.Looper;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.coreengine.ICoreEngineListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CoreEngineEventDispatcher {
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a delivery loop runs; the loop
     * sees the list as it was when it started.
     */
    private List<ICoreEngineListener> listeners;
    private Handler mainHandler;

    final ICoreEngineListener coreEngineListener;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        static CoreEngineEventDispatcher instance = new CoreEngineEventDispatcher();
    }

    public static CoreEngineEventDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    CoreEngineEventDispatcher() {
        listeners = new CopyOnWriteArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        coreEngineListener = new CoreEngineListenerProxy(this);
    }

    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        clearListeners();
    }

    /**
     * Returns at once. The action runs later on the main thread, in post order, so callbacks reach
     * listeners in the order the engine raised them.
     */
    final void dispatch(ListenerAction action, boolean once) {
        mainHandler.post(() -> dispatchToListeners(action, once));
    }

    private void dispatchToListeners(ListenerAction action, boolean once) {
        for (ICoreEngineListener listener : listeners) {
            try {
                action.invoke(listener);
            } catch (Exception e) {
                AcLog.e("CoreEngineEventDispatcher", Arrays.toString(e.getStackTrace()));
            }
        }
        if (once) {
            // Empties the list after this delivery, including listeners added between posting and
            // running.
            listeners.clear();
        }
    }


    public void addListener(ICoreEngineListener listener) {
        AcLog.i("CoreEngineEventDispatcher", "add listeners of CoreEngineEventDispatcher: " + listeners.size());
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void removeListener(ICoreEngineListener listener) {
        AcLog.i("CoreEngineEventDispatcher", "remove listeners of CoreEngineEventDispatcher: " + listeners.size());
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    interface ListenerAction {
        void invoke(ICoreEngineListener listener);
    }

}
