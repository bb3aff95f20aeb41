/*
 * Implements IByteRtcEngine by passing each call to one engine object, rtcEngine, and wiring the
 * engine's callbacks into the two singleton dispatchers. init must come first. It installs the
 * library loader and device id, then creates the engine with RtcEventDispatcher2's handler. It
 * applies the default settings and reports the outcome through InitCallBack. Most methods use
 * rtcEngine without a null check, so calling them before init has set it throws
 * NullPointerException. destroy leaves the room, releases both dispatchers and destroys the engine
 * through the static l.destroy.
 */
package app.rtc.engine;

import android.content.Context;
import android.view.SurfaceView;

import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.MuteState;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.l;
import com.ss.bytertc.engine.r;
import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.bytertcengine.IByteRtcEngine;
import com.volcengine.cloudcore.bytertcengine.IEngineListener;
import com.volcengine.cloudcore.bytertcengine.ISeiObserver;

/**
 * ByteRtc 引擎包装类
 * 封装底层 RTC 引擎操作，提供统一的引擎控制接口
 * 实现 IByteRtcEngine 接口，处理视频、音频流管理和房间连接
 */
public final class RtcEngineWrapper implements IByteRtcEngine {
    private Context context;
    /**
     * Null until init creates the engine; destroy does not reset it.
     */
    private l rtcEngine;

    /**
     * 应用默认设置
     * 配置默认的音视频流状态和观察者
     */
    private void applyDefaultSettings() {
        // Returns without effect when engine creation returned null, though init already returns
        // before calling this in that case.
        if (null == rtcEngine) {
            return;
        }

        // A new engine starts with all remote audio and video unmuted and local capture off.
        rtcEngine.muteAllRemoteVideo(MuteState.MUTE_STATE_OFF);
        rtcEngine.muteAllRemoteAudio(MuteState.MUTE_STATE_OFF);
        // Uses the public methods, so the local mute state and the audio scenario are also set
        // here.
        enableLocalVideo(false);
        enableLocalAudio(false);
        // From here, metadata from the engine goes through MetaDataForwarder to observers added
        // with addMetaDataObserver.
        rtcEngine.registerMetadataObserver(MetaDataDispatcher.getInstance().metaDataCallback);
    }

    /**
     * 添加引擎事件监听器
     *
     * @param listener 事件监听器实例
     */
    @Override
    public void addEngineListener(IEngineListener listener) {
        AcLog.i("ByteRtcEngineWrapper", "addEngineListener listener " + listener);
        // Listeners are kept in the shared singleton, so they are not tied to this wrapper and
        // stay until removed or until destroy releases the dispatcher.
        RtcEventDispatcher2.getInstance().addListener(listener);
    }

    /**
     * 添加元数据观察者
     *
     * @param observer 元数据观察者实例
     */
    @Override
    public void addMetaDataObserver(ISeiObserver observer) {
        // Registration is queued on the dispatcher's worker thread, so it is not in place when
        // this returns.
        MetaDataDispatcher.getInstance().addMetaDataObserver(observer);
    }

    /**
     * 调整播放信号音量
     *
     * @param volume 音量值
     */
    @Override
    public void adjustPlaybackSignalVolume(int volume) {
        rtcEngine.setPlaybackVolume(volume);
        AcLog.d("ByteRtcEngineWrapper", " adjustPlaybackSignalVolume " + volume);
    }

    /**
     * 销毁 RTC 引擎
     * 清理所有资源和状态
     */
    @Override
    public void destroy() {
        AcLog.i("ByteRtcEngineWrapper", "core engine destroy");
        // Steps run in order: leave the room, drop metadata observers and queued metadata events,
        // destroy the engine, then drop event listeners and pending main-thread events.
        rtcEngine.leaveRoom();
        MetaDataDispatcher.getInstance().release();
        // The static destroy does not clear the rtcEngine field, which keeps its old reference.
        l.destroy();
        RtcEventDispatcher2.getInstance().release();
        context = null;
    }

    /**
     * 启用自动订阅模式
     *
     * @param enable 是否启用自动订阅
     */
    @Override
    public void enableAutoSubscribe(boolean enable) {
        AcLog.d("ByteRtcEngineWrapper", "enableAutoSubscribe " + enable);

        // The same mode is passed for both arguments. True sets AUTO_SUBSCRIBE_MODE for both and
        // false sets MANUAL_SUBSCRIBE_MODE for both.
        l.q mode = enable ? l.q.AUTO_SUBSCRIBE_MODE : l.q.MANUAL_SUBSCRIBE_MODE;
        rtcEngine.enableAutoSubscribe(mode, mode);
    }

    /**
     * 开关本地音频流的发送
     *
     * @param enable true 为发布，false 为取消
     */
    @Override
    public void enableLocalAudio(boolean enable) {
        // Capture and mute state change together. True starts capture and sets MUTE_STATE_OFF;
        // false stops capture and sets MUTE_STATE_ON.
        if (enable) {
            rtcEngine.startAudioCapture();
        } else {
            rtcEngine.stopAudioCapture();
        }

        rtcEngine.muteLocalAudio(enable ? MuteState.MUTE_STATE_OFF : MuteState.MUTE_STATE_ON);
        // The audio scenario is set on every call, whether enabling or disabling.
        rtcEngine.setAudioScenario(l.a_2.AUDIO_SCENARIO_MEDIA);

        AcLog.d("ByteRtcEngineWrapper", "enableLocalAudio result :" + enable + " ");

    }

    /**
     * 开关本地视频流的发送
     *
     * @param enable true 为发布，false 为取消
     */
    @Override
    public void enableLocalVideo(boolean enable) {
        // Mirrors enableLocalAudio for video, without a scenario step.
        if (enable) {
            rtcEngine.startVideoCapture();
            rtcEngine.muteLocalVideo(MuteState.MUTE_STATE_OFF);
        } else {
            rtcEngine.stopVideoCapture();
            rtcEngine.muteLocalVideo(MuteState.MUTE_STATE_ON);
        }
    }

    /**
     * 获取 SDK 版本号
     *
     * @return SDK 版本号字符串
     */
    @Override
    public String getVersion() {
        return l.getSdkVersion();
    }

    /**
     * 初始化 RTC 引擎
     *
     * @param rtcAppId 应用ID
     * @param deviceId 设备ID
     */
    @Override
    public void init(Context context, String rtcAppId, String deviceId, InitCallBack initCallBack) {
        AcLog.d("ByteRtcEngineWrapper", "init core params rtcAppId " + rtcAppId + " deviceId " + deviceId);
        this.context = context;
        // The loader and the device id are set on l before l.create runs.
        l.setRtcNativeLibraryLoader(new NativeLibraryLoader(context));
        l.setDeviceId(deviceId);

        try {
            // Engine events go to RtcEventDispatcher2's handler, which RtcEventDispatcher2
            // delivers to listeners on the main thread.
            rtcEngine = l.create(this.context, rtcAppId, RtcEventDispatcher2.getInstance().engineEventHandler);

            // A null engine is reported with the ERROR_SDK_INIT_FAILED code and message pair. An
            // exception is reported with code 1000 and the exception text.
            if (null == rtcEngine) {
                initCallBack.fail(ErrorCode.ERROR_SDK_INIT_FAILED.first, ErrorCode.ERROR_SDK_INIT_FAILED.second);
                return;
            }

            // Defaults are applied before success is reported, so the caller sees an engine with
            // local capture already off.
            applyDefaultSettings();
            initCallBack.success();
        } catch (Exception e) {
            String err = "init engine fail, " + e.toString();
            AcLog.i("ByteRtcEngineWrapper", err);
            initCallBack.fail(1000, err);
        }
    }

    /**
     * 加入 RTC 房间
     *
     * @param roomId  房间ID
     * @param token   动态密钥
     * @param userId  用户ID
     */
    @Override
    public int joinRoom(String roomId, String token, String userId) {
        // Joins with no extra user info and the fixed CHANNEL_PROFILE_GAME profile; the engine's
        // return code is passed back unchanged.
        int code = rtcEngine.joinRoom(roomId, token, new UserInfo(userId, null), l.c.CHANNEL_PROFILE_GAME);
        AcLog.t("ByteRtcEngineWrapper", "joinRoom , result : " + code);
        return code;
    }

    /**
     * 离开当前 RTC 房间
     */
    @Override
    public void leaveRoom() {
        // Unlike most methods here, this one tolerates a missing engine and only logs an error.
        if (null != rtcEngine) {
            int result = rtcEngine.leaveRoom();
            AcLog.i("ByteRtcEngineWrapper", "leaveChannel result:" + result);
        } else {
            AcLog.e("ByteRtcEngineWrapper", "leaveChannel mRtcEngine is null");
        }
    }

    /**
     * 静音/取消静音所有远端音频流
     *
     * @param mute 是否静音
     */
    @Override
    public void muteAllRemoteAudioStreams(boolean mute) {
        if (mute) {
            rtcEngine.muteAllRemoteAudio(MuteState.MUTE_STATE_ON);
        } else {
            rtcEngine.muteAllRemoteAudio(MuteState.MUTE_STATE_OFF);

        }

        AcLog.d("ByteRtcEngineWrapper", "muteAllRemoteAudioStreams" + mute);
    }

    /**
     * 静音/取消静音所有远端视频流
     *
     * @param mute 是否静音
     */
    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        // The result code is used only for logging.
        int code = 0;
        if (mute) {
            code = rtcEngine.muteAllRemoteVideo(MuteState.MUTE_STATE_ON);
        } else {
            code = rtcEngine.muteAllRemoteVideo(MuteState.MUTE_STATE_OFF);
        }
        AcLog.d("ByteRtcEngineWrapper", "muteAllRemoteVideoStreams mute :" + mute + " result:" + code);
    }

    /**
     * 静音/取消静音指定用户的远端音频流
     *
     * @param userId     用户 ID
     * @param mute  是否静音
     */
    @Override
    public void muteRemoteAudioStream(String userId, boolean mute) {
        if (mute) {
            rtcEngine.muteRemoteAudio(userId, MuteState.MUTE_STATE_ON);
        } else {
            rtcEngine.muteRemoteAudio(userId, MuteState.MUTE_STATE_OFF);

        }
        AcLog.t("ByteRtcEngineWrapper", "muteRemoteAudioStream mute: " + mute);
    }

    /**
     * 静音/取消静音指定用户的远端视频流
     *
     * @param userId     用户 ID
     * @param mute  是否静音
     */
    @Override
    public void muteRemoteVideoStream(String userId, boolean mute) {
        int code = 0;
        if (mute) {
            code = rtcEngine.muteRemoteVideo(userId, MuteState.MUTE_STATE_ON);
        } else {
            code = rtcEngine.muteRemoteVideo(userId, MuteState.MUTE_STATE_OFF);
        }
        AcLog.t("ByteRtcEngineWrapper", "muteRemoteVideoStream mute: " + mute + " result : " + code);
    }

    /**
     * 移除引擎事件监听器
     *
     * @param listener 事件监听器实例
     */
    @Override
    public void removeEngineListener(IEngineListener listener) {
        AcLog.i("ByteRtcEngineWrapper", "removeEngineListener listener " + listener);
        RtcEventDispatcher2.getInstance().removeListener(listener);
    }

    /**
     * 发送自定义消息
     *
     * @param msg 消息内容
     */
    @Override
    public void sendCustomMessage(String msg) {
        AcLog.v("ByteRtcEngineWrapper", "sendCustomMessage msg " + msg);
        // Broadcasts to the room, while sendMessage targets one user. The engine's result is
        // neither logged nor returned.
        rtcEngine.sendRoomMessage(msg);
    }

    /**
     * 发送消息
     *
     * @param userId 用户 ID
     * @param msg 消息内容
     */
    @Override
    public void sendMessage(String userId, String msg) {
        int code = rtcEngine.sendUserMessage(userId, msg);
        AcLog.t("ByteRtcEngineWrapper", "sendMessage userId " + userId + " data " + msg + " code:" + code);
    }

    /**
     * 设置远端视频显示区域
     *
     * @param userId 用户 ID
     * @param view   画布视图
     */
    @Override
    public void setRemoteVideoCanvas(String userId, SurfaceView view) {
        // Each call builds a new canvas for the view and binds it to userId's main stream.
        r canvas = new r(view, 1, userId, false);
        AcLog.i("ByteRtcEngineWrapper", "setupRemoteVideo canvas " + canvas.toString());
        rtcEngine.setRemoteVideoCanvas(userId, StreamIndex.STREAM_INDEX_MAIN, canvas);
    }
}
