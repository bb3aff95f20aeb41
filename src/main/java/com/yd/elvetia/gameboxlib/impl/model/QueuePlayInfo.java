/*
 * Bundles a queued trial's game, the device it will get, and the queue polling interval in
 * seconds.
 */
package com.yd.elvetia.gameboxlib.impl.model;

/**
 * 排队中的试玩: 游戏, 排到后的设备, 以及排队信息的轮询间隔(秒)
 */
public class QueuePlayInfo {
    public GameInfoInner gameInfo;
    public DeviceInfo deviceInfo;
    public long queueUpdateInterval;

    public QueuePlayInfo(GameInfoInner gameInfo, DeviceInfo deviceInfo, int queueUpdateInterval) {
        this.gameInfo = gameInfo;
        this.deviceInfo = deviceInfo;
        // The int interval widens to the long field without any change of value.
        this.queueUpdateInterval = queueUpdateInterval;
    }
}
