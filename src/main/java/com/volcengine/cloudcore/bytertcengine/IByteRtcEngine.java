/*
 * Declares an RTC engine contract: init with an app and device id, joining and leaving rooms,
 * listener registration, remote render views, local capture and remote mute switches, messaging,
 * playback volume, and metadata observers.
 */
package com.volcengine.cloudcore.bytertcengine;

import android.content.Context;
import android.view.SurfaceView;

import com.volcengine.androidcloud.common.api.InitCallBack;

public interface IByteRtcEngine {
    String getVersion();

    //初始化引擎
    void init(Context context, String appId, String deviceId, InitCallBack initCallBack);

    //加入房间
    int joinRoom(String roomId, String token, String uid);

    //离开房间
    void leaveRoom();

    //添加引擎监听
    void addEngineListener(IEngineListener listener);

    //移除引擎监听
    void removeEngineListener(IEngineListener listener);

    //设置视频显示容器
    void setRemoteVideoCanvas(String uid, SurfaceView renderView);

    //销毁
    void destroy();

    //关闭或开启本地音频采集
    void enableLocalAudio(boolean enable);

    //关闭或开启本地视频采集
    void enableLocalVideo(boolean enable);

    //暂停或恢复远端视频流
    void muteRemoteVideoStream(String uid, boolean mute);

    //暂停或恢复远端视频流
    void muteAllRemoteVideoStreams(boolean mute);

    //静音或恢复音量
    void muteRemoteAudioStream(String uid, boolean mute);

    /**
     * Sends a message with no recipient uid, unlike sendMessage below.
     */
    void sendCustomMessage(String message);

    //静音或恢复音量
    void muteAllRemoteAudioStreams(boolean mute);


    /**
     * Registers an ISeiObserver, which receives incoming metadata and supplies metadata to send.
     */
    void addMetaDataObserver(ISeiObserver seiObserver);

    /**
     * Sends a text message addressed to the given uid.
     */
    void sendMessage(String uid, String message);

    void adjustPlaybackSignalVolume(int volume);

    /**
     * A boolean switch for automatic subscription, with no per-user argument.
     */
    void enableAutoSubscribe(boolean enable);
}
