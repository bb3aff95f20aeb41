package com.ss.bytertc.engine;

import android.content.Context;

import com.ss.bytertc.engine.data.MuteState;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.loader.LibraryLoader;

/**
 * Stand-in for the native RTC engine (RTCEngine of libvolcenginertc.so), which is not rebuilt: it
 * keeps the engine's state (its event handler, the room and user joined, the mute and capture
 * switches, the canvas and metadata observer) and answers each call with success (0). No media
 * is sent, received, decoded or rendered, and no event is raised by itself.
 */
public class l {
    public enum q {AUTO_SUBSCRIBE_MODE, MANUAL_SUBSCRIBE_MODE}

    public enum a_2 {AUDIO_SCENARIO_MEDIA}

    public enum c {CHANNEL_PROFILE_GAME}

    private static LibraryLoader libraryLoader;
    private static String deviceId;
    private static l engine;

    final Context context;
    final String appId;
    final IRTCEngineEventHandler handler;
    String roomId;
    String token;
    UserInfo user;
    MetadataListener metadataObserver;
    MuteState remoteVideo = MuteState.MUTE_STATE_OFF;
    MuteState remoteAudio = MuteState.MUTE_STATE_OFF;
    MuteState localAudio = MuteState.MUTE_STATE_ON;
    MuteState localVideo = MuteState.MUTE_STATE_ON;
    boolean audioCapture;
    boolean videoCapture;
    int playbackVolume = 100;
    q subscribeMode = q.AUTO_SUBSCRIBE_MODE;
    r remoteCanvas;

    private l(Context context, String appId, IRTCEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static void setRtcNativeLibraryLoader(LibraryLoader loader) {
        libraryLoader = loader;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static synchronized l create(Context context, String appId, IRTCEngineEventHandler handler) {
        engine = new l(context, appId, handler);
        return engine;
    }

    public static synchronized void destroy() {
        engine = null;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public int joinRoom(String roomId, String token, UserInfo user, c profile) {
        this.roomId = roomId;
        this.token = token;
        this.user = user;
        return 0;
    }

    public int leaveRoom() {
        roomId = null;
        user = null;
        return 0;
    }

    public int enableAutoSubscribe(q audioMode, q videoMode) {
        subscribeMode = videoMode;
        return 0;
    }

    public int muteAllRemoteVideo(MuteState state) {
        remoteVideo = state;
        return 0;
    }

    public int muteAllRemoteAudio(MuteState state) {
        remoteAudio = state;
        return 0;
    }

    public int muteRemoteVideo(String uid, MuteState state) {
        remoteVideo = state;
        return 0;
    }

    public int muteRemoteAudio(String uid, MuteState state) {
        remoteAudio = state;
        return 0;
    }

    public int muteLocalAudio(MuteState state) {
        localAudio = state;
        return 0;
    }

    public int muteLocalVideo(MuteState state) {
        localVideo = state;
        return 0;
    }

    public int startAudioCapture() {
        audioCapture = true;
        return 0;
    }

    public int stopAudioCapture() {
        audioCapture = false;
        return 0;
    }

    public int startVideoCapture() {
        videoCapture = true;
        return 0;
    }

    public int stopVideoCapture() {
        videoCapture = false;
        return 0;
    }

    public int setAudioScenario(a_2 scenario) {
        return 0;
    }

    public int setPlaybackVolume(int volume) {
        playbackVolume = volume;
        return 0;
    }

    public int registerMetadataObserver(MetadataListener observer) {
        metadataObserver = observer;
        return 0;
    }

    public int setRemoteVideoCanvas(String uid, StreamIndex index, r canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    /**
     * Returns -1 outside a room, as the engine refuses to send then.
     */
    public int sendRoomMessage(String message) {
        return roomId == null ? -1 : 0;
    }

    public int sendUserMessage(String uid, String message) {
        return roomId == null ? -1 : 0;
    }
}
