/*
 * Public entry point of the phone SDK. One process-wide instance forwards every instance call to a
 * single CloudManager, which holds all session state. init passes setup parameters through, and
 * start hands over the CloudConfig built by PhonePlayConfig. The remaining methods toggle
 * features, query state or control playback purely by delegation. The logging switches are static
 * and act on AcLog directly, without the instance.
 */
package com.volcengine.phone;

import android.content.Context;

import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.api.IVideoDescription;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.bean.CpuABIType;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.base.CloudManager;
import com.volcengine.cloudphone.bean.PodInfo;
import com.volcengine.cloudphone.gamepad.GamePadService;

/**
 * 云手机sdk入口类
 */
public class VePhoneEngine {
    /**
     * Created together with the engine and never replaced, so every call on the singleton reaches
     * this one CloudManager.
     */
    private final CloudManager mImpl = new CloudManager();


    /**
     * The JVM initializes this holder class on its first access, inside getInstance, so the engine
     * is created once and only when it is first requested.
     */
    private static class InstanceHolder {
        static VePhoneEngine instance = new VePhoneEngine();
    }

    public static VePhoneEngine getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns a fixed string and does not consult CloudManager.
     */
    public static String getSDKVersion() {
        return "1.6.0-alpha";
    }

    /**
     * 开启sdk调试日志
     */
    public static void setDebug(boolean isDebug) {
        // Static, so it changes AcLog for the whole process whether or not the engine has been
        // initialized.
        AcLog.setDebug(isDebug);
    }

    /**
     * 设置sdk自定义日志
     */
    public static void setLogger(AcLog.ILogger logger) {
        // Like setDebug, this is static and acts on AcLog directly.
        AcLog.setLogger(logger);
    }


    /**
     * 添加状态监听
     *
     * @param listener 状态监听回调
     */
    public void addCloudCoreManagerListener(ICloudCoreManagerStatusListener listener) {
        mImpl.addStatusListener(listener);
    }

    public void closeApp(String gamePackage) {
        mImpl.closeApp(gamePackage);
    }

    public void enableAccelSensor(boolean state) {
        mImpl.setAccelerometerEnabled(state);
    }

    public void enableGravitySensor(boolean state) {
        mImpl.setGravitySensorEnabled(state);
    }

    public void enableGyroscopeSensor(boolean state) {
        mImpl.setGyroscopeSensorEnabled(state);
    }

    public void enableLocalKeyboard(boolean state) {
        mImpl.setLocalKeyboardEnabled(state);
    }

    public void enableLocationService(boolean state) {
        mImpl.setLocationServiceEnabled(state);
    }

    public void enableMagneticSensor(boolean state) {
        mImpl.setMagneticEnabled(state);
    }

    public void enableMic(boolean enable) {
        mImpl.setMicEnabled(enable);
    }

    public void enableOrientationSensor(boolean state) {
        mImpl.setOrientationSensorEnabled(state);
    }

    public void enableSyncClipBoard(boolean enabled) {
        mImpl.setSyncClipBoardEnabled(enabled);
    }

    /**
     * Forwards the flag unchanged to CloudManager.setReserved.
     */
    public void enableSyncContacts(boolean enabled) {
        mImpl.setReserved(enabled);
    }

    public void enableVibrator(boolean state) {
        mImpl.setHapticEnabled(state);
    }

    public StreamProfileManager getClarityService() {
        return mImpl.getStreamProfileManager();
    }

    /**
     * Package-private, so only classes in com.volcengine.phone can reach the clipboard manager.
     */
    IClipBoardServiceManager getClipBoardServiceManager() {
        return mImpl.getClipboardManager();
    }

    /**
     * 获取通用数据通道对象固定实现
     */
    public ICommonDataChannel getCommonDataChannel() {
        return mImpl.getCommonDataChannel();
    }

    public CloudConfig getConfig() {
        return mImpl.getConfig();
    }

    public IVideoDescription getCurrentResolutionInfo() {
        return mImpl.getVideoDescription();
    }

    public String getDeviceId() {
        return mImpl.getDeviceId();
    }

    public GamePadService getGamePadService() {
        return mImpl.getGamepadManager();
    }

    public IMessageChannel getMessageChannel() {
        return mImpl.getMessageChannel();
    }

    public PodInfo getPodInfo() {
        return mImpl.getPodInfo();
    }

    public int getStatus() {
        return mImpl.getStatus();
    }

    /**
     * 初始化sdk
     *
     * @param context             上下文对象
     */
    public void init(Context context, IJsonConverter jsonConverter, String deviceId, InitListener listener) {
        // Delegates to the five-argument init with ABI_TYPE_NOT_LIMIT as the ABI restriction.
        init(context, jsonConverter, deviceId, CpuABIType.ABI_TYPE_NOT_LIMIT, listener);
    }

    public boolean isAudioMuted() {
        return mImpl.isAudioMuted();
    }

    /**
     * Returns the same value as isOpenMic; both read isLocalAudioEnabled.
     */
    public boolean isEnableMic() {
        return mImpl.isLocalAudioEnabled();
    }

    public boolean isInterceptTouch() {
        return mImpl.isIntercepting();
    }

    public boolean isOpenMic() {
        return mImpl.isLocalAudioEnabled();
    }

    /**
     * Reports CloudManager.isStreaming.
     */
    public boolean isPlaying() {
        return mImpl.isStreaming();
    }

    public void launchApp(String gamePackage) {
        mImpl.launchApp(gamePackage);
    }

    public void muteAudio(boolean mute) {
        mImpl.muteAudio(mute);
    }

    public void pause() {
        mImpl.pausePlayback();
    }

    public void release() {
        mImpl.destroy();
    }

    /**
     * 移除状态监听
     *
     * @param listener 状态监听器
     */
    public void removeCloudCoreManagerListener(ICloudCoreManagerStatusListener listener) {
        mImpl.removeStatusListener(listener);
    }

    public void restart() {
        mImpl.restartGame();
    }

    public void resume() {
        mImpl.resumePlayback();
    }

    /**
     * 对游戏流旋转
     *
     * @param orientation 角度，修正拉流画面对齐
     */
    public void rotate(int orientation) {
        mImpl.onOrientationChanged(orientation);
    }

    public void sendKeyEvent(int keyEvent) {
        mImpl.sendKey(keyEvent);
    }

    public void setInterceptTouchEvent(boolean state) {
        mImpl.setInterceptEnabled(state);
    }

    /**
     * 开始直播流
     */

    public void start(PhonePlayConfig phonePlayConfig, IPlayerListener listener) {
        // Reads the config through PhonePlayConfig's package-private getter, so the config passed
        // in must come from PhonePlayConfig.Builder.build. The third argument to startPlay is
        // always null.
        mImpl.startPlay(phonePlayConfig.getCloudConfig(), listener, null);
    }

    public void stop() {
        // Always passes true to CloudManager.stop.
        mImpl.stop(true);
    }

    @Deprecated
    public void turnOffMic() {
        mImpl.turnOffMic();
    }

    @Deprecated
    public void turnOnMic() {
        mImpl.turnOnMic();
    }

    public void volumeDown() {
        mImpl.volumeDown();
    }

    public void volumeUp() {
        mImpl.volumeUp();
    }

    /**
     * 初始化sdk
     *
     * @param context             上下文对象
     * @param cpuABIType          ABI限制
     */
    public void init(Context context, IJsonConverter jsonConverter, String deviceId, CpuABIType cpuABIType,
                     InitListener listener) {
        // The scene type and log name are fixed strings. Only the context, converter, device id, ABI
        // type and listener come from the caller.
        mImpl.initSdk(context, jsonConverter, deviceId, "scene_type_phone", "sdkLog", cpuABIType,
                listener);
    }
}
