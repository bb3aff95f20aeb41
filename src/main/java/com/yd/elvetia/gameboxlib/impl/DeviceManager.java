/*
 * Acquires, releases and mocks cloud devices through two request back ends, chosen per call by
 * isNewPass: DeviceRequest when it is true and OldDeviceRequest when it is false. The acquire and
 * release methods run their request inside a task given to DxOptThreadPool.addUiTask and report
 * through a callback, so they return before any result exists. Acquire results are sorted by
 * status: 0 means success, 1 with queue info means queued where a method checks for it, and any
 * other status or a null result means failure. mockDeviceInfo is the only method that works on the
 * caller's thread.
 */
package com.yd.elvetia.gameboxlib.impl;

import android.content.Context;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.GameBoxManager;
import com.yd.elvetia.gameboxlib.GameInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.net.DeviceRequest;
import com.yd.elvetia.gameboxlib.impl.net.OldDeviceRequest;
import com.yd.elvetia.gameboxlib.impl.threadpool.DxOptThreadPool;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    /**
     * Holds the application context, so the manager keeps no reference to the shorter-lived
     * context it was built from.
     */
    private Context mContext;

    /**
     * Gets exactly one of these calls per acquire task, or none when the caller passed a null
     * callback.
     */
    public interface DeviceHandleCallback {
        void onSuccess(DeviceInfo info);

        void onFail(int errorCode);

        void onQueue(DeviceInfo info);
    }

    public DeviceManager(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void acquireDevice(final boolean isNewPass, final DeviceInfo.DeviceType type, final GameInfo gameInfo, boolean playQueue, HashMap<String, String> scriptMap, final DeviceHandleCallback callback) {
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = null;
                if (isNewPass) {
                    // Only the new back end receives scriptMap; the old one is called without it.
                    deviceInfo = DeviceRequest.acquireDevice(mContext, gameInfo, playQueue, type, scriptMap);
                } else {
                    deviceInfo = OldDeviceRequest.acquireDevice(mContext, gameInfo, playQueue, type);
                }
                if (deviceInfo != null && deviceInfo.getStatus() == 0) {
                    // On success the requested type's code replaces whatever type the response
                    // carried, so GAME writes 0 and PHONE writes 1.
                    deviceInfo.setType(type.getType());
                }
                if (callback != null) {
                    if (deviceInfo != null) {
                        if (deviceInfo.getStatus() == 0) {
                            callback.onSuccess(deviceInfo);
                        } else if (deviceInfo.getQueueInfo() != null && deviceInfo.getStatus() == 1) {
                            callback.onQueue(deviceInfo);
                        } else {
                            callback.onFail(deviceInfo.getStatus());
                        }
                    } else {
                        // -1 marks a null result from the back end, as distinct from a nonzero
                        // server status.
                        callback.onFail(-1);
                    }
                }
            }
        });
    }

    public void acquirePhoneDevice(final boolean isNewPass, final DeviceInfo.DeviceType type, final String vmcode, final DeviceHandleCallback callback) {
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = null;
                if (isNewPass) {
                    // The new back end gets only vmcode and no script map. Here type steers only
                    // the old back end and the type code written on success.
                    deviceInfo = DeviceRequest.acquireDevice(mContext, vmcode, null);
                } else {
                    deviceInfo = OldDeviceRequest.acquirePhoneDevice(mContext, vmcode, type);
                }
                if (deviceInfo != null && deviceInfo.getStatus() == 0) {
                    deviceInfo.setType(type.getType());
                }
                if (callback != null) {
                    if (deviceInfo != null) {
                        // There is no queue branch here, so status 1 goes to onFail(1) like any
                        // other nonzero status.
                        if (deviceInfo.getStatus() == 0) {
                            callback.onSuccess(deviceInfo);
                        } else  {
                            callback.onFail(deviceInfo.getStatus());
                        }
                    } else {
                        callback.onFail(-1);
                    }
                }
            }
        });
    }

    public void mockDeviceInfo(DeviceInfo deviceInfo, String pkgName, boolean isNewPass) {
        GameBoxManager gameBoxManager = GameBoxManager.getInstance(mContext);
        Map<String, String> mockInfoMap = gameBoxManager.getDeviceMockInfo();
        // Sends nothing when deviceInfo is null or the mock map from GameBoxManager is empty.
        // Otherwise the device id, package name and whole map go to the back end picked by
        // isNewPass.
        if (deviceInfo == null) {
            return;
        }
        if (!mockInfoMap.isEmpty()) {
            if (!isNewPass) {
                OldDeviceRequest.mockDeviceInfo(mContext, deviceInfo.getDeviceId(), pkgName, mockInfoMap);
            } else {
                DeviceRequest.mockDeviceInfo(mContext, deviceInfo.getDeviceId(), pkgName, mockInfoMap);
            }
        }
    }

    public void releaseDevice(final boolean isNewPass, final DeviceInfo deviceInfo, final GameInfoInner gameInfoInner, final HashMap<String, Object> hashMap, final APICallback<String> callback) {
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // result stays false when deviceInfo is null, so no request is made and the
                // callback hears "failed" with -1011.
                if (deviceInfo != null) {
                    if (isNewPass) {
                        result = DeviceRequest.operateDevice(mContext, "/disconnect/apply", gameInfoInner, deviceInfo, hashMap);
                    } else {
                        // On the old back end a null gameInfoInner means a cloud phone release.
                        // Otherwise the disconnect carries the game id as a decimal string, e.g.
                        // gid 42 becomes "42".
                        if (gameInfoInner == null) {
                            result = OldDeviceRequest.releaseCloudPhone(mContext, deviceInfo);
                        } else {
                            result = OldDeviceRequest.operateDevice(mContext, "/disconnect", deviceInfo, ("" + gameInfoInner.getGid()));
                        }
                    }
                }

                if (result) {
                    //释放资源成功
                    if (callback != null) callback.onAPICallback("success", 1011);
                } else {
                    //释放资源失败
                    if (callback != null) callback.onAPICallback("failed", -1011);
                }
            }
        });
    }

    /**
     * Releases with no game info, extra map or callback, so the outcome is never reported. On the
     * old back end the null game info routes the call to releaseCloudPhone.
     */
    public void releaseDevice(final boolean isNewPass, final DeviceInfo deviceInfo) {
        releaseDevice(isNewPass, deviceInfo, null, null, null);
    }

    /**
     * Builds the device from a response string already in hand instead of sending a request, but
     * still inside a pool task and with the same status sorting.
     */
    public void acquireDevice(final boolean isNewPass, final String responseStr, final DeviceHandleCallback callback) {
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = null;
                if (isNewPass) {
                    deviceInfo = DeviceRequest.acquireDevice(responseStr);
                } else {
                    deviceInfo = OldDeviceRequest.acquireDevice(responseStr);
                }
                if (deviceInfo != null && deviceInfo.getStatus() == 0) {
                    // Type is forced to 1, the code DeviceType.PHONE uses, whatever the response
                    // held.
                    deviceInfo.setType(1);
                }
                if (callback != null) {
                    if (deviceInfo != null) {
                        if (deviceInfo.getStatus() == 0) {
                            callback.onSuccess(deviceInfo);
                        } else if (deviceInfo.getQueueInfo() != null && deviceInfo.getStatus() == 1) {
                            callback.onQueue(deviceInfo);
                        } else {
                            callback.onFail(deviceInfo.getStatus());
                        }
                    } else {
                        callback.onFail(-1);
                    }
                }
            }
        });
    }
}
