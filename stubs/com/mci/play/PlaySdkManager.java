package com.mci.play;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the cloud-phone streaming SDK (a native decoder and renderer, served nowhere). It plays the
 * part of the connected cloud device: init answers on the main thread; start() reports the first frame
 * at the chosen quality level, then, while playing, the round-trip time to the cloud device (a ping through
 * its channel each second) as play info {"rtt": ms}; keys, quality, audio, sensor data and settings are kept; the no-ops
 * timeouts run on the main looper (foreground while playing, background while paused) and restart on
 * each input; transparent messages go to the game on the cloud device (CloudDeviceChannel) and its
 * answers come back through onTransparentMsg; stop() ends the stream and release() the session.
 */
public class PlaySdkManager {
    private static final int MSG_SUCCESS = 231;
    private static final int MSG_FAILED = 232;
    /** The target of the pings that measure the round trip to the cloud device. */
    private static final String PING = "rtt";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable noOps = this::noOpsTimeout;
    /** Each second while playing: a ping, once the last one is answered or has gone a second unanswered. */
    private final Runnable ping = () -> {
        if (this.playing && this.channel != null) {
            if (this.pingSent == 0 || System.nanoTime() - this.pingSent > 1000000000L) {
                this.pingSent = System.nanoTime();
                this.channel.send(PING, String.valueOf(this.pingSent));
            }
            this.main.postDelayed(this.ping, 1000);
        }
    };
    private long pingSent;
    private SWDataSourceListener listener;
    private MCISdkView view;
    private JSONObject params;
    private CloudDeviceChannel channel;
    private SWPlayInfo.VideoLevel[] videoLevels = new SWPlayInfo.VideoLevel[0];
    private long foregroundTimeout;
    private long backgroundTimeout;
    private int mid;

    /** What the cloud device was told: settings by name, key events as {action, key}, sensor data. */
    public final Map<String, Object> settings = new HashMap<>();
    public final List<int[]> keyEvents = new ArrayList<>();
    public final List<Object> sensorData = new ArrayList<>();
    public int videoLevel = -1;
    public boolean audioOn = true;
    public boolean playing;
    public boolean paused;
    public boolean released;

    public PlaySdkManager(Activity activity, boolean debug) {
    }

    public static void init(Application app, String soPath, int type, boolean openLog, PlayInitListener listener,
                            String checkLibUrl, String distributeChannel, String subChannel, String appChannel,
                            String logPath) {
        // Every argument is ignored and success (state 0) is always posted. No native library is
        // loaded from soPath, as the SDK's own init does, so this init never fails.
        new Handler(Looper.getMainLooper()).post(() -> listener.initCallBack(0, ""));
    }

    /** json: {padCode, resultCode, resultInfo: the device token}. */
    public void setParams(String json, String pkgName, int a, int b, MCISdkView view, SWDataSourceListener listener) {
        try {
            this.params = new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        this.view = view;
        this.listener = listener;
        view.setOnTouchListener((v, event) -> {
            input();
            return true;
        });
    }

    /** Connects to the cloud device (in the background), then shows its first frame. */
    public void start() {
        if (params == null || released) {
            return;
        }
        playing = true;
        paused = false;
        String broker = params.optJSONObject("resultInfo").optString("channel");
        new Thread(() -> {
            channel = new CloudDeviceChannel(broker, params.optString("padCode"), this::received);
            if (released) {
                channel.close();
            }
            main.post(() -> {
                if (listener == null || !playing) {
                    return;
                }
                SWPlayInfo.VideoLevel level = currentLevel();
                view.setBackgroundColor(Color.rgb(16, 96, 64));
                listener.onConnected();
                listener.onRenderedFirstFrame(new SWPlayer(), level == null ? 0 : level.height, level == null ? 0 : level.width);
                input();
                ping.run();
            });
        }).start();
    }

    public void stop() {
        playing = false;
        main.removeCallbacks(noOps);
        main.removeCallbacks(ping);
    }

    public void release() {
        stop();
        released = true;
        listener = null;
        if (channel != null) {
            channel.close();
        }
    }

    public void pause() {
        paused = true;
        input();
    }

    public void resume() {
        paused = false;
        input();
    }

    public void setNoOpsTimeOut(long foregroundTimeout, long backgroundTimeout) {
        this.foregroundTimeout = foregroundTimeout;
        this.backgroundTimeout = backgroundTimeout;
    }

    /** Any input (or pause/resume) restarts the no-ops countdown of the current state. */
    private void input() {
        main.removeCallbacks(noOps);
        long timeout = paused ? backgroundTimeout : foregroundTimeout;
        if (playing && timeout > 0) {
            main.postDelayed(noOps, timeout * 1000);
        }
    }

    private void noOpsTimeout() {
        if (listener != null) {
            listener.onTimeOut(paused ? 1 : 0, paused ? backgroundTimeout : foregroundTimeout);
        }
    }

    public void setVideoLevels(SWPlayInfo.VideoLevel[] levels) {
        videoLevels = levels;
    }

    public void setVideoLevel(SWPlayInfo.VideoLevel level) {
        videoLevels = new SWPlayInfo.VideoLevel[]{level};
        videoLevel = level.level;
    }

    public void setVideoLevel(int level) {
        videoLevel = level;
    }

    private SWPlayInfo.VideoLevel currentLevel() {
        for (SWPlayInfo.VideoLevel level : videoLevels) {
            if (level != null && (level.level == videoLevel || videoLevel < 0)) {
                return level;
            }
        }
        return null;
    }

    public void sendKeyEvent(int action, int key) {
        keyEvents.add(new int[]{action, key});
        input();
    }

    public void audioPauseOrResume(boolean on) {
        audioOn = on;
    }

    public void sendSensorData(int index, float[] data) {
        sensorData.add(data);
        input();
    }

    public void sendLocationData(float a, float b, float c, float d, float e, float f, float g, float h, String time) {
        sensorData.add(new float[]{a, b, c, d, e, f, g, h});
        input();
    }

    public void sendAVData(int type, int index, byte[] data) {
        sensorData.add(data);
    }

    public void setExtraData(int type, String data) {
        settings.put("extraData" + type, data);
    }

    public void setAutoControlVideoQuality(int control) {
        settings.put("autoControlVideoQuality", control);
    }

    public void setDefaultRotation(int rotation) {
        settings.put("defaultRotation", rotation);
    }

    public void setBusinessType(int type) {
        settings.put("businessType", type);
    }

    public void setForcePortrait(boolean forcePortrait) {
        settings.put("forcePortrait", forcePortrait);
    }

    public void setUseCloudMouse(boolean cloudMouse) {
        settings.put("useCloudMouse", cloudMouse);
    }

    public void setAdjustCloudMouse(int times) {
        settings.put("adjustCloudMouse", times);
    }

    /** Bytes travel as Base64 text, as the device hands them back. */
    public void sendTransparentMsgReq(int type, byte[] data, String target) {
        sendTransparentMsgReq(type, Base64.encodeToString(data, Base64.NO_WRAP), target);
    }

    public void sendTransparentMsgReq(int type, String data, String target) {
        int id = ++mid;
        if (channel == null || !channel.send(target, data)) {
            main.post(() -> {
                if (listener != null) {
                    listener.onTransparentMsg(MSG_FAILED, id, 2, target, null);
                }
            });
        }
    }

    /** A message from the game on the cloud device. */
    private void received(String from, String content) {
        if (PING.equals(from)) {
            long rtt = (System.nanoTime() - Long.parseLong(content)) / 1000000;
            main.post(() -> {
                pingSent = 0;
                if (listener != null && playing) {
                    listener.onPlayInfo("{\"rtt\":" + rtt + "}");
                }
            });
            return;
        }
        int id = ++mid;
        main.post(() -> {
            if (listener != null) {
                listener.onTransparentMsg(MSG_SUCCESS, id, 2, from, content);
            }
        });
    }
}
