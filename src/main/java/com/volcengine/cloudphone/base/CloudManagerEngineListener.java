/*
 * Forwards core engine callbacks to the CloudManager it is given. Commands and the first remote
 * video frame become manager calls, and a remote user going offline stops the manager. Stream
 * pause, resume and start each set the manager's status and then notify every listener in
 * manager.statusListeners. All other callbacks keep the empty bodies inherited from
 * DefaultCoreEngineListener.
 */
package com.volcengine.cloudphone.base;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;

class CloudManagerEngineListener extends DefaultCoreEngineListener {
    final CloudManager manager;

    CloudManagerEngineListener(final CloudManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(String event) {
        manager.onCommandReceived(event);
    }

    @Override
    public void onFirstRemoteVideoFrame(String remoteUserId, int width,
                                        int height) {
        manager.sendStartUpEvent();
    }

    @Override
    public void onRemoteOffline(String uid, int reason) {
        AcLog.i("CloudManager", "onUserOffline uid " + uid + " reason " + reason);
        manager.stop(false);
    }

    @Override
    public void onStreamPaused() {
        // The status is set before the listeners run, so in each of the three stream callbacks the
        // state changes first and the notification follows.
        manager.setStatus(Constant.PAUSED);
        for (ICloudCoreManagerStatusListener statusListener : manager.statusListeners) {
            statusListener.onPaused();
        }
    }

    @Override
    public void onStreamResumed() {
        manager.setStatus(Constant.STARTED);
        for (ICloudCoreManagerStatusListener statusListener : manager.statusListeners) {
            statusListener.onResumed();
        }
    }

    @Override
    public void onStreamStarted() {
        manager.setStatus(Constant.STARTED);
        for (ICloudCoreManagerStatusListener statusListener : manager.statusListeners) {
            statusListener.onStarted();
        }
    }
}
