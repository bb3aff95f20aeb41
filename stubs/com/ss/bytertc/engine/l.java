package com.ss.bytertc.engine;

import android.content.Context;
import android.util.Pair;

import com.ss.bytertc.engine.data.MuteState;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.loader.LibraryLoader;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native RTC engine (RTCEngine of libvolcenginertc.so) and the RTC service
 * behind it, which are not rebuilt: it keeps the engine's state (its event handler, the room and
 * user joined, the mute and capture switches, the canvas and metadata observer) and answers each
 * call with success (0), or -1 outside a room. The service's rooms hold the pods that the cloud
 * server started (startPod). Joining a room raises, in order: joined, the pod joined, its stream
 * added, subscribed (in auto-subscribe mode) and its first video frame (unless remote video is
 * muted). A user message to the pod is kept in its received list; what the pod sends comes to the
 * engine's handler. No media is sent, received, decoded or rendered.
 */
public class l {
    public enum q {AUTO_SUBSCRIBE_MODE, MANUAL_SUBSCRIBE_MODE}

    public enum a_2 {AUDIO_SCENARIO_MEDIA}

    public enum c {CHANNEL_PROFILE_GAME}

    /**
     * A pod in a room of the RTC service: its user, its screen size, and the user messages sent to
     * it, in order.
     */
    public static final class Pod {
        public final String uid;
        final int width;
        final int height;
        public final List<String> received = new CopyOnWriteArrayList<>();

        public Pod(String uid, int width, int height) {
            this.uid = uid;
            this.width = width;
            this.height = height;
        }

        /** Sends a user message to the engine in the pod's room. */
        public void send(String message) {
            l in = engineIn(this);
            if (in != null) {
                in.handler.b(uid, message);
            }
        }

        /** Sends metadata with the pod's video to the engine in its room. */
        public void sendMetadata(String metadata) {
            l in = engineIn(this);
            if (in != null && in.metadataObserver != null) {
                in.metadataObserver.onMetadataReceived(metadata.getBytes(StandardCharsets.UTF_8), uid,
                        System.nanoTime() / 1000);
            }
        }
    }

    private static final Map<String, Pod> rooms = new ConcurrentHashMap<>();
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
        // This is a fixed string; the engine's getSdkVersion reports the version of the native SDK
        // it was built from.
        return "stand-in";
    }

    /** Puts a started pod into a room of the RTC service. */
    public static void startPod(String roomId, Pod pod) {
        rooms.put(roomId, pod);
    }

    /** The pod in the room of the engine in use, or null. */
    public static Pod pod() {
        l in = engine;
        return in == null || in.roomId == null ? null : rooms.get(in.roomId);
    }

    /** The event handler of the engine in use, where the network's and the room's events come in. */
    public static IRTCEngineEventHandler handler() {
        l in = engine;
        return in == null ? null : in.handler;
    }

    private static l engineIn(Pod pod) {
        return pod() == pod ? engine : null;
    }

    public int joinRoom(String roomId, String token, UserInfo user, c profile) {
        if (roomId == null) {
            return -1;
        }
        this.roomId = roomId;
        this.token = token;
        this.user = user;
        handler.a(roomId, user.getUid(), 0, 0, 0);
        Pod pod = rooms.get(roomId);
        if (pod != null) {
            handler.a(new UserInfo(pod.uid, null), 0);
            RTCStream stream = new RTCStream();
            stream.userId = pod.uid;
            stream.hasVideo = true;
            stream.hasAudio = true;
            VideoStreamDescription description = new VideoStreamDescription();
            description.videoSize = new Pair<>(pod.width, pod.height);
            stream.videoStreamDescriptions.add(description);
            handler.a(stream);
            if (subscribeMode == q.AUTO_SUBSCRIBE_MODE) {
                handler.a(com.ss.bytertc.engine.q.SUBSCRIBE_STATE_SUCCESS, pod.uid, new SubscribeConfig(false, true, true, 0));
                if (remoteVideo == MuteState.MUTE_STATE_OFF) {
                    handler.a(new RemoteStreamKey(pod.uid), new VideoFrameInfo(pod.width, pod.height));
                }
            }
        }
        return 0;
    }

    public int leaveRoom() {
        // Only the room and user are cleared here, and no left-room event (the handler's a(j)) is
        // raised, unlike the engine, which reports leaving with room statistics.
        roomId = null;
        user = null;
        return 0;
    }

    public int enableAutoSubscribe(q audioMode, q videoMode) {
        // The audio mode is ignored, so only the video mode decides whether joinRoom raises the
        // subscribed event; the engine keeps the two modes apart.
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

    /**
     * The uid is ignored, so this sets the one shared state that muteAllRemoteVideo sets, unlike
     * the engine, which mutes only that user's video.
     */
    public int muteRemoteVideo(String uid, MuteState state) {
        remoteVideo = state;
        return 0;
    }

    /**
     * The uid is ignored here too, so every remote user's audio takes this state, not just the
     * named user's.
     */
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
        // The scenario is ignored and nothing changes, while the engine switches its audio mode to
        // the one given.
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
        // One canvas is kept whatever uid and stream index are passed, so a later call replaces
        // it, unlike the engine, which binds a canvas to each user's stream.
        remoteCanvas = canvas;
        return 0;
    }

    public int sendRoomMessage(String message) {
        return sendUserMessage(null, message);
    }

    /**
     * Returns -1 outside a room, as the engine refuses to send then; a message to the room's pod
     * (or to the whole room, for a null uid) reaches it.
     */
    public int sendUserMessage(String uid, String message) {
        if (roomId == null) {
            return -1;
        }
        Pod pod = rooms.get(roomId);
        if (pod != null && (uid == null || uid.equals(pod.uid))) {
            pod.received.add(message);
        }
        return 0;
    }
}
