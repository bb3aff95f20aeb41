package com.mci.play;

/**
 * Stand-in for the streaming SDK's session listener (see PlaySdkManager): what the cloud device reports
 * while it streams.
 */
public abstract class SWDataSourceListener {
    public abstract void onOutputBright(float rate);

    public abstract void onTimeOut(int timeType, long timeOutTime);

    public abstract void onReconnecting(int state, int errcode);

    public abstract void onPlayInfo(String info);

    public abstract void onSensorInput(int sensorType, int state);

    public abstract void onVideoSizeChanged(int height, int width);

    public abstract void onTransparentMsg(int errorcode, int mid, int and, String from, String content);

    public abstract void onCopyToRemoteRes(int state);

    public abstract void onControlTime(int state);

    public abstract void onControlUserCount(int state);

    public abstract void onControlVideo(int state, int level);

    public abstract void onControlQueryAuthReq(int state);

    public abstract void onControlAuthChangeNotify(int state);

    public abstract void onScreenRotation(SWPlayer player, int screenRotation);

    public abstract void onRenderedFirstFrame(SWPlayer player, int height, int width);

    public abstract void onConnected();

    public abstract void onDisconnected(int errCode);
}
