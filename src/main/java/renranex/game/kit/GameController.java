/*
 * Wraps one device-control session for a game and relays its callbacks to listeners the app
 * registers. The constructor installs three inner listeners on the IDeviceControl and starts the
 * shared CloudMessage with the device code and package name. stopGame stops both. The inner
 * listeners hold the controller only weakly and drop a callback when no app listener is set. State
 * and no-op timeouts are posted to the main-looper handler, while ping, info and screen changes
 * are called directly. Each state code also sends an analytics event and feeds timeTrial, which
 * arms or cancels the trial timer on that same handler.
 */
package renranex.game.kit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.analytics.ErrorMsg;
import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.analytics.event.BeetEvent;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class GameController {
    private CloudMessage mCloudMessage;
    private PlayDataListener mDataListener;
    private GameInfo mGameInfo;
    private IDeviceControl mInnerControl;
    private PlayScreenListener mScreenListener;
    private SensorListener mSensorListener;
    private PlayStateListener mStateListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /** Ends play with 1304 once the lease's trial length (seconds) has passed after its first 1301. */
    private Runnable mTrialEnd;

    /**
     * gameInfo must be non-null, since pkgName is read here. The inner listeners keep only weak
     * references, so the device control does not keep this controller reachable.
     */
    public GameController(IDeviceControl iDeviceControl, GameInfo gameInfo) {
        this.mGameInfo = gameInfo;
        this.mInnerControl = iDeviceControl;
        iDeviceControl.setPlayStateListener(new InnerPlayStateListener(this));
        this.mInnerControl.setPlayDataListener(new InnerPlayDataListener(this));
        this.mInnerControl.setPlayScreenListener(new InnerPlayScreenListener(this));
        this.mCloudMessage = CloudMessage.getInstance();
        this.mCloudMessage.start(iDeviceControl.getDeviceCode(), this.mGameInfo.pkgName);
        Logger.Info("created");
    }

    public Object getInnerDeviceController() {
        return this.mInnerControl.getInnerDeviceControl();
    }

    public String getPadcode() {
        return this.mInnerControl.getDeviceCode();
    }

    public String getVideoQuality() {
        return this.mInnerControl.getVideoQuality();
    }

    public boolean isAudioEnable() {
        return this.mInnerControl.isAudioEnable();
    }

    public boolean isReleased() {
        return this.mInnerControl.isReleased();
    }

    public void onPause() {
        Logger.Info("onPause");
        this.mInnerControl.pauseGame();
    }

    public void onResume() {
        Logger.Info("onResume");
        this.mInnerControl.resumeGame();
    }

    /**
     * The listener is set on the object from CloudMessage.getInstance(), so it is shared with
     * anything else that uses that instance.
     */
    public void registerCloudMessageListener(CloudMessageListener cloudMessageListener) {
        this.mCloudMessage.setCloudMsgListener(cloudMessageListener);
    }

    /**
     * Each register call replaces the previous listener. Passing null stops forwarding, because
     * every inner listener checks for null before calling.
     */
    public void registerPlayDataListener(PlayDataListener playDataListener) {
        this.mDataListener = playDataListener;
    }

    public void registerPlayStateListener(PlayStateListener playStateListener) {
        this.mStateListener = playStateListener;
    }

    public void registerScreenListener(PlayScreenListener playScreenListener) {
        this.mScreenListener = playScreenListener;
    }

    public void sendCloudMessage(String data) {
        this.mCloudMessage.send(data);
    }

    public void sendCloudMessage(String event, String data) {
        Logger.Info("sendCloudMessage  event:" + event + "," + data);
        this.mCloudMessage.sendEvent(event, data);
    }

    public void sendPadKey(int keyCode) {
        Logger.Info("sendPadKey " + keyCode);
        this.mInnerControl.sendPadKey(keyCode);
    }

    /**
     * Returns false only when the cloud channel is missing or not connected. Once connected it
     * returns true, even when nothing ends up being sent.
     */
    public boolean sendVmsMockMsg(String data) {
        if (this.mCloudMessage == null || !this.mCloudMessage.isConnected()) {
            return false;
        }
        Logger.Info("sendVmsMockMsg: " + data);
        JSONObject mJson = new JSONObject();
        // Only the top-level keys are copied into a new object. For example, "{\"a\":1}" is sent
        // as {"a":1}. A string that does not parse as a JSON object, such as "[]", is logged and
        // leaves mJson empty.
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    mJson.put(key, json.get(key));
                }
            } catch (Exception e) {
                Logger.Error(e.getLocalizedMessage());
            }
        }
        // Null, unparsable or empty input sends no event.
        if (mJson.length() > 0) {
            this.mCloudMessage.sendEvent("200071", 200071, null, mJson.toString());
        }
        return true;
    }

    public void setAudioSwitch(boolean enable) {
        Logger.Info("setAudioSwitch " + enable);
        this.mInnerControl.setAudioSwitch(enable);
    }

    /**
     * A null config is logged as an empty string and otherwise ignored. Otherwise its entries are
     * copied into a fresh SDKParams.
     */
    public void setMediaConfig(HashMap<String, Object> config) {
        Logger.Info("setMediaConfig " + (config != null ? new JSONObject(config).toString() : ""));
        if (config != null) {
            SDKParams params = new SDKParams();
            params.putAll(config);
            this.mInnerControl.setMediaConfig(params);
        }
    }

    /**
     * The analytics event is sent before the start request. The outcome arrives later through
     * InnerPlayStateListener.onPlayState.
     */
    public void startGame(Activity activity, int containerId) {
        Logger.Info("startGame");
        ActionEvent.Normal.CREATOR("SDK_VIDEO_PLAYING_START").send();
        this.mInnerControl.startGame(activity, containerId);
    }

    public void stopGame() {
        Logger.Info("stopGame");
        // The pending trial runnable is cancelled first, so it cannot call stopGame again or
        // report a timeout after this stop.
        this.handler.removeCallbacks(this.mTrialEnd);
        this.mInnerControl.stopGame();
        this.mCloudMessage.stop();
    }

    public void switchQuality(String quality) {
        Logger.Info("switchQuality " + quality);
        this.mInnerControl.switchQuality(quality);
    }

    /** Arms the trial timer at the first 1301 and disarms it at 1401, for every pass library. */
    private void timeTrial(int code, InnerPlayStateListener listener) {
        // getDeviceInfo may return null, and then nothing is armed. Arming also needs a positive
        // availableTimeOut and no runnable already created.
        PassDeviceResponseBean.PassData data = this.mInnerControl.getDeviceInfo();
        if (code == 1301 && this.mTrialEnd == null && data != null && data.appConfig != null && data.appConfig.availableTimeOut > 0) {
            // The runnable runs on the main looper. It reports through the passed inner listener,
            // so the timeout code gets the same analytics and main-thread delivery as
            // device-reported codes.
            this.mTrialEnd = () -> {
                this.mInnerControl.stopGame();
                listener.onPlayState(APIConstants.GAME_AVAILABLE_TIMEOUT, renranex.game.lib.core.err.Error.newInstance(APIConstants.GAME_AVAILABLE_TIMEOUT, "trial used up"));
            };
            // Seconds become milliseconds: an availableTimeOut of 300 posts the runnable 300000 ms
            // ahead.
            this.handler.postDelayed(this.mTrialEnd, data.appConfig.availableTimeOut * 1000);
        } else if (code == 1401) {
            this.handler.removeCallbacks(this.mTrialEnd);
        }
    }

    /**
     * Relays device data callbacks through a weak reference. Once the controller is collected,
     * every callback becomes a no-op.
     */
    public static class InnerPlayDataListener implements IDeviceControl.PlayDataListener {
        private WeakReference<GameController> ref;

        private InnerPlayDataListener(GameController gameController) {
            this.ref = new WeakReference<>(gameController);
        }

        public boolean onNoOpsTimeout(final int type, final long timeout) {
            // The analytics error event is sent on every idle timeout, even when no controller or
            // listener remains.
            ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_USERLEAVE", ErrorMsg.toJsonString(type, "timeout " + timeout)).send();
            // This check on the calling thread avoids posting when there is nothing to deliver.
            // The run method checks again because state can change before the post executes.
            if (!(this.ref == null || this.ref.get() == null || this.ref.get().handler == null || this.ref.get().mDataListener == null)) {
                this.ref.get().handler.post(new Runnable() {
                    public void run() {
                        // The listener may have been cleared, or the controller collected, since.
                        GameController controller = InnerPlayDataListener.this.ref.get();
                        if (controller != null && controller.mDataListener != null) {
                            controller.mDataListener.onNoOpsTimeout(type, timeout);
                        }
                    }
                });
            }
            // Always returns false. The app listener runs later on the handler, so its boolean
            // result is discarded.
            return false;
        }

        /**
         * Called synchronously on whatever thread the device control reports from, not posted to
         * the main looper.
         */
        public void onPingUpdate(int ping) {
            if (!(this.ref == null || this.ref.get() == null || this.ref.get().mDataListener == null)) {
                this.ref.get().mDataListener.onPingUpdate(ping);
            }
        }

        public void onPlayInfo(String info) {
            if (!(this.ref == null || this.ref.get() == null || this.ref.get().mDataListener == null)) {
                this.ref.get().mDataListener.onPlayInfo(info);
            }
        }
    }

    /**
     * Forwards orientation and video-size changes directly on the reporting thread. They are
     * silently dropped when no screen listener is registered.
     */
    public static class InnerPlayScreenListener implements IDeviceControl.PlayScreenListener {
        private WeakReference<GameController> ref;

        private InnerPlayScreenListener(GameController gameController) {
            this.ref = new WeakReference<>(gameController);
        }

        public void onOrientationChange(int orientation) {
            if (!(this.ref == null || this.ref.get() == null || this.ref.get().mScreenListener == null)) {
                this.ref.get().mScreenListener.onOrientationChange(orientation);
            }
        }

        public void onVideoSizeChange(int width, int height) {
            if (!(this.ref == null || this.ref.get() == null || this.ref.get().mScreenListener == null)) {
                this.ref.get().mScreenListener.onVideoSizeChange(width, height);
            }
        }
    }

    /**
     * Turns device state codes into analytics events, trial-timer updates and a main-thread
     * callback, in that order.
     */
    public static class InnerPlayStateListener implements IDeviceControl.PlayStateListener {
        private WeakReference<GameController> ref;

        private InnerPlayStateListener(GameController gameController) {
            this.ref = new WeakReference<>(gameController);
        }

        public void onPlayState(final int code, final renranex.game.lib.core.err.Error error) {
            Logger.Info("onPlayState code: " + code + ", msg: " + error);
            // Only start success and release success count as normal. Every other code is recorded
            // as a playing error, whatever it means.
            if (code == APIConstants.GAME_START_SUCCESS) {
                ActionEvent.Normal.CREATOR("SDK_VIDEO_PLAYING_OK").send();
                BeetEvent.startTime();
            } else if (code == APIConstants.DEVICE_RELEASE_SUCCESS) {
                ActionEvent.Normal.CREATOR("SDK_VIDEO_PLAYING_CLOSE").send();
                BeetEvent.stopTime();
                // After release, the pad code is cleared from the shared base analytics data.
                BaseEvent.BASE.setPadCode(null);
            } else {
                ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_ERROR", ErrorMsg.toJsonString(error)).send();
            }
            // The timer update runs before the app callback is posted. Passing this lets the trial
            // runnable report through this same listener.
            if (this.ref != null && this.ref.get() != null) {
                ((GameController) this.ref.get()).timeTrial(code, this);
            }
            if (!(this.ref == null || this.ref.get() == null || this.ref.get().handler == null || this.ref.get().mStateListener == null)) {
                this.ref.get().handler.post(new Runnable() {
                    public void run() {
                        // The listener may have been cleared, or the controller collected, since.
                        GameController controller = InnerPlayStateListener.this.ref.get();
                        PlayStateListener listener = controller != null ? controller.mStateListener : null;
                        if (listener == null) {
                            return;
                        }
                        // A null error is delivered as an empty message.
                        listener.onPlayState(code, error != null ? error.msg : "");
                    }
                });
            }
        }
    }
}
