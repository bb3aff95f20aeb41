/*
 * init wires an event adapter and two metadata proxies into the IByteRtcEngine and starts its
 * async init. start joins the room, pause and resume mute remote streams and notify the pod, and
 * stop or closeEngine tear state down. Fields without an access modifier are the state shared with
 * EngineEventAdapter and the helpers in this package. start reads initConfig, so init must come
 * first.
 */
package com.volcengine.cloudcore.coreengine;

import android.view.SurfaceView;

import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.message.model.event.DelayDetectEvent;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.cloudcore.CoreConfig;
import com.volcengine.cloudcore.blockreport.BlockCountReport;
import com.volcengine.cloudcore.bytertcengine.IByteRtcEngine;
import com.volcengine.cloudcore.bytertcengine.NetDetectProxy;
import com.volcengine.cloudcore.bytertcengine.RtcInitInfo;
import com.volcengine.cloudcore.bytertcengine.TouchDelayDetectProxy;
import com.volcengine.cloudcore.coreengine.bitops.BitOps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Core engine over an IByteRtcEngine: joins the pod's room and keeps the play state that
 * EngineEventAdapter builds from RTC events. Engine status bits: 2 a remote user is in the room, 4
 * joined (prepared). Per-user bits: 1 first video frame, 2 audio subscribed, 4 video subscribed;
 * the stream counts as started once a user has both 1 and 4.
 */
public class ByteRtcEngine implements ICoreEngine {
    private static final String TAG = "CoreEngine";

    /**
     * Reports the first frame of a session where one is set; none is by default.
     */
    interface FrameReporter {
        void reportFirstFrame();
    }

    /**
     * Host listener; every call to it here is null-checked.
     */
    ICoreEngineListener listener;
    BlockCountReport blockCountReport;
    /**
     * Status bits per remote user id; stop clears it, so isSubscribedStream then returns false.
     */
    final Map<String, Integer> userStatusMap = new HashMap<>();
    /**
     * When null, messages and the video canvas go to the config's podUserId instead.
     */
    String currentStreamUserId;
    int currentVideoIndex;
    /**
     * remoteUsers and streamInfoMap survive stop and are cleared only by closeEngine.
     */
    final Set<String> remoteUsers = new HashSet<>();
    final Map<String, StreamInfo> streamInfoMap = new HashMap<>();
    /**
     * Counts the plays started on this engine.
     */
    int playId;
    FrameReporter frameReporter;
    /**
     * Set from init until a failed init or closeEngine; isInit reads it.
     */
    CoreConfig initConfig;

    private IByteRtcEngine rtc;
    private EngineEventAdapter eventAdapter;
    private NetDetectProxy netDetectProxy;
    private TouchDelayDetectProxy touchDelayDetectProxy;
    /**
     * Changed only by setStatus and removeStatus here, and reset to 0 by closeEngine.
     */
    private int status;
    /**
     * Keeps onStreamStarted to one call per play; stop and closeEngine reset it.
     */
    private boolean started;
    private boolean paused;
    /**
     * Remembered so resume restores the user's choice instead of always unmuting.
     */
    private boolean audioMuted;
    private boolean localVideoEnabled;
    private boolean localAudioEnabled;

    public void init(CoreConfig config, InitCallBack callBack) {
        // Set before anything else, so isInit is already true while the async init runs.
        initConfig = config;
        rtc = config.getCoreEngine();
        eventAdapter = new EngineEventAdapter(this);
        // The adapter and both observers are registered before rtc.init is called.
        rtc.addEngineListener(eventAdapter);
        netDetectProxy = new NetDetectProxy(config.getNetDetectTimes(), this);
        touchDelayDetectProxy = new TouchDelayDetectProxy(new DetectDelayListener(this));
        rtc.addMetaDataObserver(netDetectProxy);
        rtc.addMetaDataObserver(touchDelayDetectProxy);
        // The outcome reaches callBack through EngineInitCallback, not through this method's
        // return.
        rtc.init(config.getContext(), config.getRtcInitInfo().rtcAppId, config.getDeviceId(),
                new EngineInitCallback(this, config, callBack));
    }

    /**
     * Called with a user's new status bits; the first status holding both the first frame and the
     * video subscription starts the stream, and with it the network probe when one is configured.
     */
    void updateStreamStatus(int userStatus) {
        // Example: a status of 5 holds bits 1 and 4 and starts the stream; 1 or 4 alone returns
        // early, as does any call once started.
        if (started || !BitOps.containsAll(userStatus, 1, 4)) {
            return;
        }
        started = true;
        if (initConfig != null && initConfig.getNetDetectTimes() > 0) {
            netDetectProxy.sendDetectMsg();
        }
        if (listener != null) {
            listener.onStreamStarted();
        }
    }

    void setStatus(int bit) {
        status = BitOps.or(status, bit);
    }

    void removeStatus(int bit) {
        status = BitOps.andNot(status, bit);
    }

    void enableVideoScreenRecord(boolean enable) {
        AcLog.i(TAG, "video screen record " + enable);
    }

    private String podUserId() {
        // Prefers the user whose stream is shown; until one is chosen, the pod user from init is
        // used.
        return currentStreamUserId != null ? currentStreamUserId : initConfig.getRtcInitInfo().podUserId;
    }

    private void sendPacket(DataPacket<?> packet) {
        // The packet is serialised before ObjectPool.release, so callers must not touch it after
        // this call.
        sendMessage(JsonConverterHolder.getInstance().getConverter().toJson(packet));
        ObjectPool.release(packet);
    }

    @Override
    public void setCoreEngineListener(ICoreEngineListener listener) {
        this.listener = listener;
    }

    @Override
    public ICoreEngineListener getCoreEngineListener() {
        return listener;
    }

    @Override
    public void closeEngine() {
        AcLog.i(TAG, "close engine");
        MonitorHelper.leaveRoomReport(System.currentTimeMillis(), "close");
        rtc.removeEngineListener(eventAdapter);
        rtc.destroy();
        netDetectProxy.stop();
        touchDelayDetectProxy.destroy();
        // Released only when a report object was set.
        if (blockCountReport != null) {
            blockCountReport.release();
        }
        // Clearing initConfig makes isInit false; audioMuted and the local audio and video flags
        // keep their values.
        userStatusMap.clear();
        remoteUsers.clear();
        streamInfoMap.clear();
        currentStreamUserId = null;
        status = 0;
        started = false;
        paused = false;
        initConfig = null;
    }

    @Override
    public StreamInfo getStreamInfo() {
        // null until a stream user is chosen, or when streamInfoMap has no entry for that user.
        return currentStreamUserId == null ? null : streamInfoMap.get(currentStreamUserId);
    }

    @Override
    public String getVersion() {
        return rtc.getVersion();
    }

    /**
     * Subscribes automatically, so the pod's stream is taken as soon as it is published.
     */
    @Override
    public void start() {
        RtcInitInfo info = initConfig.getRtcInitInfo();
        // playId grows by one per start; closeEngine does not reset it.
        playId++;
        rtc.enableAutoSubscribe(true);
        MonitorHelper.joinRoomReport(System.currentTimeMillis(), info.userId, info.roomId);
        // The join code is only logged; nothing is reported to the listener here.
        int code = rtc.joinRoom(info.roomId, info.token, info.userId);
        AcLog.i(TAG, "join room " + info.roomId + " result " + code);
    }

    @Override
    public void stop() {
        rtc.leaveRoom();
        // The RTC engine stays alive; clearing started lets the next play fire onStreamStarted
        // again.
        started = false;
        paused = false;
        userStatusMap.clear();
    }

    @Override
    public void pause() {
        pause(null);
    }

    /**
     * Stops taking the pod's audio and video and tells the pod (op_type 8).
     */
    @Override
    public void pause(String audioPolicyType) {
        AcLog.i(TAG, "pause, audio policy " + audioPolicyType);
        // Remote streams are muted before the pod is told, and paused turns isPlaying false;
        // audioPolicyType is only logged.
        rtc.muteAllRemoteVideoStreams(true);
        rtc.muteAllRemoteAudioStreams(true);
        sendPacket(DataPacket.obtain(DataPacket.TYPE_USERPAUSE));
        paused = true;
        if (listener != null) {
            listener.onStreamPaused();
        }
    }

    /**
     * Takes the pod's video again, and its audio unless the user muted it, and tells the pod
     * (op_type 9).
     */
    @Override
    public void resume() {
        rtc.muteAllRemoteVideoStreams(false);
        // muteAudio(true), then pause, then resume leaves audio muted, because audioMuted is
        // passed here.
        rtc.muteAllRemoteAudioStreams(audioMuted);
        sendPacket(DataPacket.obtain(DataPacket.TYPE_USERRESUME));
        paused = false;
        if (listener != null) {
            listener.onStreamResumed();
        }
    }

    @Override
    public void muteAudio(boolean isMute) {
        audioMuted = isMute;
        rtc.muteAllRemoteAudioStreams(isMute);
    }

    @Override
    public void enableLocalVideo(boolean enable) {
        localVideoEnabled = enable;
        rtc.enableLocalVideo(enable);
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        localAudioEnabled = enable;
        rtc.enableLocalAudio(enable);
    }

    @Override
    public void setupVideoView(SurfaceView surfaceView) {
        // Binds the user current at this call; nothing in this method rebinds when that user
        // changes.
        rtc.setRemoteVideoCanvas(podUserId(), surfaceView);
    }

    /**
     * Sends a probe (op_type 255) carrying the send time; TouchDelayDetectProxy waits for that time
     * in the pod's metadata. Skipped until the room is joined.
     */
    @Override
    public void detectDelay() {
        if (!isPrepared()) {
            return;
        }
        long now = System.currentTimeMillis();
        // One timestamp feeds both the payload and startDetect, so the two always agree.
        DelayDetectEvent event = new DelayDetectEvent(String.valueOf(now));
        sendPacket(DataPacket.obtain(DataPacket.TYPE_DELAY_DETECT, event));
        touchDelayDetectProxy.startDetect(now, event.frames);
    }

    /**
     * Sends data to the given user of the room.
     */
    @Override
    public void sendMessage(String userId, String data) {
        rtc.sendMessage(userId, data);
    }

    /**
     * Sends data to the pod.
     */
    @Override
    public void sendMessage(String data) {
        rtc.sendMessage(podUserId(), data);
    }

    @Override
    public boolean isInit() {
        return initConfig != null;
    }

    @Override
    public boolean isAudioMuted() {
        return audioMuted;
    }

    @Override
    public boolean isPlaying() {
        // True once the stream has started and no pause has followed; stop and closeEngine make it
        // false.
        return started && !paused;
    }

    @Override
    public boolean isSubscribedStream() {
        // True if any tracked user has bit 4; an empty map gives false.
        for (int userStatus : userStatusMap.values()) {
            if (BitOps.containsAll(userStatus, 4)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnableLocalVideo() {
        return localVideoEnabled;
    }

    @Override
    public boolean isEnableLocalAudio() {
        return localAudioEnabled;
    }

    @Override
    public int getEngineStatus() {
        return status;
    }

    /**
     * Messages go through sendMessage; the engine has no separate data channel.
     */
    @Override
    public IDataChannel getDataChannel() {
        return null;
    }

    @Override
    public boolean isPrepared() {
        // Bit 4 of the engine status; detectDelay returns early without it.
        return BitOps.containsAll(status, 4);
    }
}
