/*
 * Two callbacks deliver bare int codes, one for states and one for errors.
 */
package com.yd.elvetia.gameboxlib;

/**
 * 设备状态监听: 3001首帧, 3002设备就绪, 3003/3004重连中, 30050/30051屏幕方向; 8001无操作超时, 8002断开
 */
public interface DeviceStateListener {
    void onStateCodeCallback(int stateCode);

    void onErrorCodeCallback(int errorCode);
}
