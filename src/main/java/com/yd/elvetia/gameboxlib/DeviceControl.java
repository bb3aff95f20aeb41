/*
 * Declares the controller a session works through, as abstract methods that an unshown subclass
 * implements. It also defines four listener interfaces. PlayListener, DataTransferListener,
 * SensorSamplerListener and TimeCountDownListener are handed in through setPlayListener,
 * registerDataTransferListener, registerSensorSamplerListener and setTimeCountDownListener. Queue
 * progress arrives as QueueRankInfo through registerQueueCallback, and the class also implements
 * QueueManager.QueueQueryCallback. Most operations come in overloads that differ only in how the
 * target or payload is given. Nothing in this class enforces an order of calls.
 */
package com.yd.elvetia.gameboxlib;

import android.app.Activity;

import com.baidu.operationsdk.commonlib.OperationAction;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;
import com.yd.elvetia.gameboxlib.impl.queue.QueueManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云设备控制器: 由GameBoxManager申请设备后返回, 控制一次云游戏会话
 */
public abstract class DeviceControl implements QueueManager.QueueQueryCallback {

    /**
     * 游戏画面与延时回调
     */
    public interface PlayListener {
        /**
         * These callbacks carry picture settings, ping, video size and a play-info string from the
         * session to the caller.
         */
        void onOutputBright(float brightness);

        void onControlVideo(int screenRotate, int videoStretch);

        void onPingUpdate(int ping);

        /**
         * @return false时结束当前Activity
         */
        boolean onNoOpsTimeout(int event, long duration);

        void onVideoSizeChanged(int width, int height);

        void onPlayInfo(String playInfo);
    }

    /**
     * 云设备透传消息回调
     */
    public interface DataTransferListener {
        /**
         * Data from the device arrives either as raw bytes or as a string map. Auto-login, other
         * data and send failures each have their own callback.
         */
        void onReceiveData(byte[] data);

        void onReceiveData(Map<String, String> params);

        void onAutoLogin();

        void onOtherData(Map<String, String> params);

        void onSendFailed(int mid);
    }

    public interface SensorSamplerListener {
        /**
         * This reports a sensor type together with an int state.
         */
        void onSensorSamper(int sensorType, int state);
    }

    public interface TimeCountDownListener {
        /**
         * This receives the seconds left. The threshold given to setTimeCountDownListener goes
         * with it.
         */
        void countDown(int secondsLeft);
    }

    /**
     * The four startGame overloads differ only in whether launch data, a rotation and the
     * sdkOrientation flag are supplied. Every overload reports back through an APICallback with a
     * String result and a status code.
     */
    public abstract void startGame(Activity activity, int containerId, APICallback<String> callBack);

    public abstract void startGame(String launchData, Activity activity, int containerId, APICallback<String> callBack);

    public abstract void startGame(Activity activity, int containerId, int rotation, APICallback<String> callBack);

    public abstract void startGame(String launchData, Activity activity, int containerId, int rotation,
                                   boolean sdkOrientation, APICallback<String> callBack);

    public abstract void stopGame();

    /**
     * This overload passes a map of Object values along with the stop request.
     */
    public abstract void stopGame(HashMap<String, Object> params);

    public abstract void pause();

    public abstract void resume();

    public abstract void switchQuality(int value);

    /**
     * Keys are sent as raw ints, either alone or with an event value. setGamePadKey takes the
     * GamePadKey enum instead.
     */
    public abstract void sendKeyEvent(int keyCode);

    public abstract void sendKeyEvent(int event, int keyCode);

    public abstract void setUseCloudMouse(boolean cloudMouse);

    public abstract void setAudioSwitch(boolean isOpen);

    public abstract void setGameQualityList(List<GameQualityInfo> gameQualityInfos);

    public abstract void setAutoControlVideoQuality(int autoControl);

    public abstract void setGamePadKey(GamePadKey gamePadKey);

    public abstract String getDeviceId();

    public abstract DeviceInfo getDeviceInfo();

    public abstract void mockDeviceInfo();

    public abstract String getDeviceToken();

    public abstract void setDeviceToken(String token);

    public abstract void setForcePortrait(boolean forcePortrait);

    /**
     * This is protected, so only subclasses and the same package see the internal GameInfoInner.
     * Public callers get GameInfo objects, for example inside QueueRankInfo.
     */
    protected abstract GameInfoInner getGameInfo();

    public abstract void registerQueueCallback(APICallback<QueueRankInfo> callback);

    /**
     * Sensor input goes either as float varargs or as a prepared byte array, each with a type and
     * an index.
     */
    public abstract void sendSensorInputData(int sensorType, int sensorIndex, float... data);

    public abstract void sendSensorInputData(int type, int index, byte[] data);

    public abstract void setPlayListener(PlayListener listener);

    public abstract void openRedLog(boolean enable);

    /**
     * The message can be a map alone, a map addressed by package name, or a map tagged with an
     * OperationAction. Raw bytes are also accepted. Each map form has a twin that takes a checked
     * flag.
     */
    public abstract void sendMessageToDevice(Map<String, String> params);

    public abstract void sendMessageToDevice(String packageName, Map<String, String> params);

    public abstract void sendMessageToDevice(OperationAction action, Map<String, String> params);

    public abstract void sendMessageToDevice(byte[] bytes);

    public abstract void sendMessageToDevice(Map<String, String> params, boolean checked);

    public abstract void sendMessageToDevice(String packageName, Map<String, String> params, boolean checked);

    public abstract void sendMessageToDevice(OperationAction action, Map<String, String> params, boolean checked);

    /**
     * Foreground and background get separate timeouts, passed as longs. Timeouts are reported
     * through PlayListener.onNoOpsTimeout.
     */
    public abstract void setNoOpsTimeout(long foreGroundTimeout, long backGroundTimeout);

    public abstract void setAdjustCloudMouse(int times);

    public abstract void sendLoginMessageToDevice(Map<String, String> params);

    public abstract void sendLoginMessageToDevice(String params);

    public abstract void setTimeCountDownListener(int threshold, TimeCountDownListener listener);

    public abstract void registerSensorSamplerListener(SensorSamplerListener listener);

    public abstract void registerDataTransferListener(DataTransferListener listener);

    public abstract List<GameQualityInfo> getGameQualityInfos();

    public abstract int getDefaultGameLevel();

    /**
     * The video level can be set one at a time or as a whole list, and the quality list also has
     * its own setter.
     */
    public abstract void setVideoLevel(GameQualityInfo gameQualityInfo);

    public abstract void setVideoLevels(List<GameQualityInfo> levels);

    public abstract boolean isReleased();
}
