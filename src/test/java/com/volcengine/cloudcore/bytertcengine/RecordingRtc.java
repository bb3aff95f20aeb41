package com.volcengine.cloudcore.bytertcengine;

import android.content.Context;
import android.view.SurfaceView;

import app.phoneview.api.PlayerContext;

import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.cloudcore.CoreConfig;
import com.volcengine.cloudcore.coreengine.ByteRtcEngine;
import com.volcengine.cloudcore.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.base.DefaultCoreEngineListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import renranex.game.lib.pass.ve.VeJsonConverter;

/**
 * The RTC layer under a real ByteRtcEngine, for tests: it records what goes to the pod and what
 * is switched, and hands the test the engine's event listener (room) and metadata observers, so
 * the test plays the room's side.
 */
public class RecordingRtc implements IByteRtcEngine {
    public static final String POD = "pod-user";
    public final List<String> sent = new ArrayList<>();
    public final List<String> switches = new ArrayList<>();
    public final List<ISeiObserver> observers = new ArrayList<>();
    public IEngineListener room;
    public final ByteRtcEngine engine = new ByteRtcEngine();
    public final Context context = RuntimeEnvironment.getApplication();

    public RecordingRtc(DefaultCoreEngineListener listener) {
        JsonConverterHolder.getInstance().setConverter(new VeJsonConverter());
        engine.setCoreEngineListener(listener);
        engine.init(new CoreConfig.Builder().context(context).deviceId("device")
                .byteRtcEngine(new RtcInitInfo("pod", "rtc-app", "user", POD, "room", "token"))
                .engine(this).build(), new InitCallBack() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String message) {
                throw new AssertionError(message);
            }
        });
    }

    public RecordingRtc() {
        this(new DefaultCoreEngineListener());
    }

    public RecordingRtc joined() {
        room.onLocalJoinRoomResult("room", "user", 0, 0, 0);
        room.onRemoteJoin(new SimpleUserInfo(POD, null), 0);
        return this;
    }

    /**
     * Joined, the pod's audio and video subscribed, and its first frame shown.
     */
    public RecordingRtc playing() {
        joined();
        room.onStreamSubscribed(POD, new SimpleStreamSubscribeInfo(0, false, true, true, 0));
        room.onFirstRemoteVideoFrame(POD, 720, 1280);
        return this;
    }

    public PlayerContext context(CloudConfig config, IPlayerListener playerListener) {
        return new PlayerContext(context, engine, null, config, playerListener, null, null,
                JsonConverterHolder.getInstance().getConverter());
    }

    /**
     * The i-th message sent to the pod; a negative i counts from the end.
     */
    public JSONObject message(int i) throws Exception {
        return new JSONObject(sent.get(i < 0 ? sent.size() + i : i));
    }

    /**
     * The event_data of a message, whether it was sent as an object or as JSON text.
     */
    public JSONObject eventData(int i) throws Exception {
        Object data = message(i).get("event_data");
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject((String) data);
    }

    @Override
    public void init(Context context, String appId, String deviceId, InitCallBack callBack) {
        callBack.success();
    }

    @Override
    public void addEngineListener(IEngineListener listener) {
        room = listener;
    }

    @Override
    public void addMetaDataObserver(ISeiObserver observer) {
        observers.add(observer);
    }

    @Override
    public void sendMessage(String uid, String message) {
        sent.add(message);
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        switches.add("video " + (mute ? "off" : "on"));
    }

    @Override
    public void muteAllRemoteAudioStreams(boolean mute) {
        switches.add("audio " + (mute ? "off" : "on"));
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        switches.add("mic " + (enable ? "on" : "off"));
    }

    @Override
    public String getVersion() {
        return "test";
    }

    @Override
    public int joinRoom(String roomId, String token, String uid) {
        return 0;
    }

    @Override
    public void leaveRoom() {
    }

    @Override
    public void removeEngineListener(IEngineListener listener) {
    }

    @Override
    public void setRemoteVideoCanvas(String uid, SurfaceView renderView) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void enableLocalVideo(boolean enable) {
    }

    @Override
    public void muteRemoteVideoStream(String uid, boolean mute) {
    }

    @Override
    public void muteRemoteAudioStream(String uid, boolean mute) {
    }

    @Override
    public void sendCustomMessage(String message) {
    }

    @Override
    public void adjustPlaybackSignalVolume(int volume) {
    }

    @Override
    public void enableAutoSubscribe(boolean enable) {
    }
}
