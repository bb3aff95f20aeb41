/*
 * Runs one cloud streaming session from SDK setup through playback to teardown. initSdk stores the
 * context, converter and device id, sets up logging and monitoring, and then either reports
 * success at once or waits for a native library download; success puts status at the initialized
 * value. startPlay checks that status, stores the config and listeners, and gets a pod description
 * either straight from the config or from a network request. That pod info feeds initCoreEngine,
 * which hands an RTC configuration and the session's init callback to CloudCoreManager. Pod
 * commands arrive as JSON in onCommandReceived and are routed by command number, while stop and
 * destroy release the session and notify the registered status listeners.
 */
package com.volcengine.cloudphone.base;

import app.control.GameControlManager;
import app.control.KeyEventManager;
import app.control.LocationServiceManager;
import app.control.MicManager;
import app.control.TextInputManager;
import app.control.VibrateManager;
import app.clipboard.ClipboardSync;
import app.datachannel.CommonDataChannel;
import app.events.DataBus;
import app.net.ErrorMapper;
import app.net.NetService;
import app.phoneview.PhoneViewService;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;
import app.pod.PodControl;
import app.util.JsonUtils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.api.IVideoDescription;
import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.manager.MonitorManager;
import com.volcengine.androidcloud.common.manager.MonitorSdk;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.androidcloud.common.utils.DeviceInfoUtils;
import com.volcengine.androidcloud.common.utils.LogCollectionUtil;
import com.volcengine.androidcloud.common.utils.Utils;
import com.volcengine.androidcloud.common.utils.collection.MapUtils;
import com.volcengine.androidcloud.common.utils.collection.Pair;
import com.volcengine.cloudcore.CloudCoreManager;
import com.volcengine.cloudcore.CoreConfig;
import com.volcengine.cloudcore.bean.CpuABIType;
import com.volcengine.cloudcore.bytertcengine.RtcInitInfo;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudcore.coreengine.PodCommunicator;
import com.volcengine.cloudcore.coreengine.StreamInfo;
import com.volcengine.cloudcore.sodownload.SoDownloader;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.cloudphone.bean.GamePodInfo;
import com.volcengine.cloudphone.bean.PhonePodInfo;
import com.volcengine.cloudphone.bean.PodInfo;
import com.volcengine.cloudphone.bean.Rotation;
import com.volcengine.cloudphone.clarity.ClarityService;
import com.volcengine.cloudphone.gamepad.GamePadManager;
import com.volcengine.cloudphone.model.BytecpVideoDescription;
import com.volcengine.cloudphone.msgchannel.MessageChannelImpl;
import com.volcengine.cloudphone.sensor.SensorController;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推流客户端管理类
 *
 */
public class CloudManager {

    private static final String TAG = "CloudManager";
    /**
     * Application context set by initSdk and cleared by destroy; createInitCallBack and
     * initCoreEngine read it, so initSdk must run before startPlay.
     */
    Context appContext;
    private InitCallBack initCallBack;
    private CloudConfig config;
    IPlayerListener playerListener;
    IGamePlayerListener gamePlayerListener;
    private String deviceId;
    IJsonConverter jsonConverter;
    /**
     * Values the shown code reacts to: below 2 blocks startPlay, exactly 2 allows it, above 2
     * rejects it, 4 reads as streaming, and 8 makes pausePlayback return early. onSdkInitialized
     * and stop set 2; startPlay sets 4; destroy sets 1.
     */
    private int status = Constant.IDLE;
    /**
     * A copy-on-write list lets the notify loops in onSdkInitialized, stop and destroy iterate a
     * snapshot, so a listener may add or remove listeners from inside its callback.
     */
    final List<ICloudCoreManagerStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Modules whose release() is called by releaseResources; applyConfig empties the list at the
     * start of each session.
     */
    final List<PlayerModule> releasables = new ArrayList<>();
    final DefaultCoreEngineListener coreEventHandler = new CloudManagerEngineListener(this);

    /**
     * Set either from the config or from the pod start response, and read by initCoreEngine and
     * reportSdkInit; releaseResources does not clear it.
     */
    PodInfo podInfo;
    /**
     * Null until assigned and again after releaseResources, which is why each public method here
     * that uses it checks for null first.
     */
    ICoreEngine coreEngine;

    SensorController sensorController;
    ClipboardSync clipboardManager;
    CommonDataChannel commonDataChannel;
    GamePadManager gamepadManager;
    GameControlManager gameControlManager;
    LocationServiceManager locationServiceManager;
    MicManager micManager;
    TextInputManager textInputManager;
    KeyEventManager keyManager;
    VibrateManager vibrateManager;
    PhoneViewService phoneViewService;
    PodControl podControl;
    MessageChannelImpl messageChannel;
    ClarityService clarityService;
    PlayerContext playerContext;

    /**
     * 开始播放
     *
     * @param config 配置
     */
    public void startPlay(final CloudConfig config, IPlayerListener playerListener, IGamePlayerListener gamePlayerListener) {
        // Reported before the status checks, so rejected calls are also recorded.
        MonitorHelper.reportStart(System.currentTimeMillis(), status);
        // Two different exceptions: below the initialized value means initSdk has not finished,
        // above it means a session is already running.
        if (status < Constant.INITIALIZED) {
            throw new IllegalStateException("has not been initialed");
        }
        if (status > Constant.INITIALIZED) {
            throw new IllegalArgumentException("is stared,please stop");
        }
        // Started from here on, so a second call is refused until stop().
        setStatus(Constant.STARTED);
        // applyConfig must come first: the config field and initCallBack it sets are read by
        // requestPodStart, onPodStartResponse and initCoreEngine.
        applyConfig(config, playerListener, gamePlayerListener);
        startWithConfig(config);
    }

    /**
     * Resets per-session state and binds the listeners and config for this run.
     */
    private void applyConfig(CloudConfig config, IPlayerListener playerListener,
                             IGamePlayerListener gamePlayerListener) {
        AcLog.t("CloudManager", "init config " + config.toString());
        releasables.clear();
        this.playerListener = playerListener;
        this.gamePlayerListener = gamePlayerListener;
        this.config = config;
        // A fresh callback per session, tied to this config, receives the core engine's init
        // result.
        this.initCallBack = createInitCallBack(appContext, config);
    }

    private InitCallBack createInitCallBack(Context context, CloudConfig config) {
        return new CloudManagerInitCallback(this, config, context);
    }

    /**
     * A pod description supplied in the config skips the network request; otherwise one is fetched
     * first.
     */
    private void startWithConfig(CloudConfig config) {
        if (config.getPodInfo() != null) {
            startPodFlow(config);
        } else {
            scheduleStart(config);
        }
    }

    /**
     * View.post defers the request to the container's thread, where requestPodStart reads the
     * container's width and height.
     */
    private void scheduleStart(CloudConfig config) {
        config.getContainer().post(() -> requestPodStart(config));
    }

    /**
     * Direct path: uses the supplied pod info without any network call.
     */
    private void startPodFlow(CloudConfig config) {
        podInfo = config.getPodInfo();
        initCoreEngine();
        // reportSdkInit reads coreEngine.getVersion(), so it needs a non-null engine at this
        // point.
        reportSdkInit(podInfo, config);
    }

    /**
     * Puts status at the value startPlay requires and tells every status listener; initCoreManager
     * calls it directly when the local library is already valid.
     */
    final void onSdkInitialized() {
        MonitorHelper.reportSdkInitResult(System.currentTimeMillis(), 0, 0, "");
        setStatus(Constant.INITIALIZED);
        for (ICloudCoreManagerStatusListener listener : this.statusListeners) {
            listener.onInitialed();
        }
    }


    /**
     * 获取配置
     *
     * @return default 配置
     */
    public CloudConfig getConfig() {
        return config;
    }

    /**
     * 获取当前视频描述，
     * 可以从这里获取用户手机的而配置
     *
     * @return IVideoDescription
     */
    public IVideoDescription getVideoDescription() {
        // Null when there is no engine, no stream info, or an empty description list.
        if (coreEngine == null) {
            return null;
        }
        BytecpVideoDescription description = null;
        StreamInfo streamInfo = coreEngine.getStreamInfo();
        Iterator<StreamInfo.VideoDescription> iterator;
        if (streamInfo != null) {
            iterator = streamInfo.videoDescriptions.iterator();
            // only the first video description is used
            if (iterator.hasNext()) {
                description = new BytecpVideoDescription(iterator.next());
            }
        }
        return description;
    }


    /**
     * 获取设备号
     *
     * @return 设备号
     */
    public String getDeviceId() {
        return deviceId;
    }


    /**
     * 是否启用重力采集
     *
     * @param gravityEnable gravityEnable
     */

    public void setGravitySensorEnabled(boolean gravityEnable) {
        sensorController.setGravityEnabled(gravityEnable);
    }


    /**
     * 是否启用加速度采集
     *
     * @param accelEnable accel
     */

    public void setAccelerometerEnabled(boolean accelEnable) {
        sensorController.setAccelEnabled(accelEnable);
    }


    /**
     * <p> 设置指南针或陀螺仪开关<p/>
     *
     * @param orientationEnable 用户在设备陀螺仪本身失效的情况下获取不到陀螺仪数据时，选择禁用陀螺仪，由后台陀螺仪模拟工具来提供陀螺仪数据。 <p/>
     */
    public void setGyroscopeSensorEnabled(boolean orientationEnable) {
        sensorController.setGyroscopeEnabled(orientationEnable);
    }


    /**
     * 设置是否启用陀螺仪的数据采集以及传输
     * 如果禁用不会采集陀螺仪数据和发送
     *
     * @param orientationEnable 取陀螺仪数据采集以及传输
     */
    public void setOrientationSensorEnabled(boolean orientationEnable) {
        sensorController.setOrientationEnabled(orientationEnable);
    }


    /**
     * 是否启用Magnetic
     *
     * @param magnetic 是否启用Magnetic
     */
    public void setMagneticEnabled(boolean magnetic) {
        sensorController.setMagneticEnabled(magnetic);
    }

    /**
     * 通过消息通道发送event数据
     *
     * @param gamePackage Event id 数据
     */
    public void launchApp(String gamePackage) {
        // Ignored unless the engine is both prepared and playing; no error is reported.
        if (coreEngine != null && coreEngine.isPrepared() && coreEngine.isPlaying()) {
            GameControlManager.getInstance().notifyGameStarted(gamePackage);
        }
    }


    /**
     * 预留接口，当前不做任何处理
     */
    public void setReserved(boolean enable) {
    }

    /**
     * 获取消息的通道
     *
     * @return 消息的通道
     */
    public IMessageChannel getMessageChannel() {
        // Returns the shared singleton, not the messageChannel field.
        return MessageChannelImpl.getInstance();
    }

    /**
     * 获取通用消息的通道
     *
     * @return 消息的通道
     */
    public ICommonDataChannel getCommonDataChannel() {
        return commonDataChannel;
    }

    public PodInfo getPodInfo() {
        return podInfo;
    }


    public int getStatus() {
        return status;
    }

    /**
     * 是否正在推流
     *
     * @return true:正在推流/false:停止推流
     */
    public boolean isStreaming() {
        // Only the started value counts; the paused value reads as not streaming.
        return status == Constant.STARTED;
    }

    /**
     * 暂停推流：承载UI返回到后台时，调用暂停拉流
     */
    public void pausePlayback() {
        MonitorHelper.reportPause(System.currentTimeMillis());
        // The pause is still reported to monitoring before this early return.
        if (status == Constant.PAUSED) {
            return;
        }
        AcLog.d(TAG, "pause , last status" + status);
        // Pauses only when a stream is subscribed; with no engine or no subscription the call just
        // logs.
        if (coreEngine != null && coreEngine.isSubscribedStream()) {
            coreEngine.pause();
        }
    }

    /**
     * 重新拉流：承载UI从后台切回前台时，调用重新拉流
     */
    public void resumePlayback() {
        AcLog.d(TAG, "cloudManger resume play , last status" + status);
        MonitorHelper.reportResume(System.currentTimeMillis());
        if (coreEngine != null && coreEngine.isSubscribedStream()) {
            coreEngine.resume();
        }
    }

    /**
     * 发送启动成功事件
     */
    public void sendStartUpEvent() {
        if (coreEngine != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("local_capabilities", 7);
                // The packet wraps a one-key JSON body, is serialized to a string and only then
                // returned to the object pool, so it must not be used after release.
                DataPacket packet = DataPacket.obtain(DataPacket.TYPE_STARTUP, data.toString());
                String message = JsonConverterHolder.getInstance().getConverter().toJson(packet);
                coreEngine.sendMessage(message);
                ObjectPool.release(packet);
                AcLog.t(TAG, "sendStartUpEvent " + 0 + "  " + message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 静音控制：关闭首包/关闭后面的音频流的播放，不影响其他设置项，如音量
     */
    public void turnOffMic() {
        MicManager.getInstance().setEnabled(false);
    }

    /**
     * 启用音频输出：开启音频拉流的播放
     */
    public void turnOnMic() {
        MicManager.getInstance().setEnabled(true);
    }

    /**
     * 音量减少一格
     */
    public void volumeDown() {
        KeyEventManager.getInstance().sendKeyPress(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /**
     * 音量增加一格
     */
    public void volumeUp() {
        KeyEventManager.getInstance().sendKeyPress(KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * 重置应用：重启实例
     */
    public void restartGame() {
        // The event is reported even when podControl is null, in which case nothing is sent.
        MonitorHelper.reportOnlyEvent("event_restart_game");
        if (podControl != null) {
            podControl.sendExitRequest();
        }
    }

    /**
     * 释放SDK所有占用的资源
     */
    public void releaseResources() {
        AcLog.t(TAG, "release");
        // Order: dispatcher reset, player context cleared, engine closed, modules released, then
        // references nulled; status is left unchanged, so after a remote pod exit startPlay keeps
        // refusing until stop is called.
        CoreEngineEventDispatcher.getInstance().reset();
        if (this.playerContext != null) {
            this.playerContext.clear();
        }
        if (coreEngine != null) {
            coreEngine.closeEngine();
        }
        for (PlayerModule playerModule : releasables) {
            playerModule.release();
        }
        this.playerContext = null;
        // With config null, any pod start response still in flight fails the identity check in
        // onPodStartResponse and is dropped.
        config = null;
        initCallBack = null;
        playerListener = null;
        gamePlayerListener = null;
        coreEngine = null;
    }

    /**
     * 机身方向发生变化
     * [0,360]
     * 0 为竖屏正常状态，90为竖屏反向转横向状态，180：为竖屏反向状态，270：为反向竖屏转横屏状态
     *
     * @param orientation 方向
     */
    public void onOrientationChanged(int orientation) {
        AcLog.i(TAG, "onOrientationChanged orientation " + orientation + " mCurrentOrientation ");
        MonitorHelper.reportCommonMetric("event_rotation", LogCollectionUtil.createMap(LogCollectionUtil.Metric("rotation",
                orientation)));
        if (phoneViewService != null) {
            // Only forwarded once the phone view service exists; before that the orientation is
            // only logged and reported.
            phoneViewService.updateOrientation(orientation);
        }
    }

    /**
     * 强制停止并释放资源
     */
    public void stop(boolean isManualStop) {
        // stop releases the session, clears the event bus, puts status back to the initialized
        // value so startPlay may run again, tells listeners with the manual flag, then resets
        // monitoring.
        MonitorHelper.reportCommonMetric("bytecp_stop", LogCollectionUtil.createMap(
                LogCollectionUtil.Metric("is_user_stop", isManualStop)));
        AcLog.d(TAG, "stop , last status" + status);
        releaseResources();
        DataBus.getInstance().clearAll();
        setStatus(Constant.INITIALIZED);
        for (ICloudCoreManagerStatusListener listener : this.statusListeners) {
            listener.onStopped(isManualStop);
        }
        MonitorHelper.reset();
    }

    /**
     * 释放所有资源
     */
    public void destroy() {
        // The context is nulled before stop, then status drops to idle so startPlay refuses until
        // initSdk runs again; listeners receive onStopped(true) then onEnd before the list is
        // cleared.
        appContext = null;
        stop(true);
        JsonConverterHolder.getInstance().clearConverter();
        MonitorHelper.reportOnlyEvent("event_sdk_destroy");
        setStatus(Constant.IDLE);
        for (ICloudCoreManagerStatusListener listener : this.statusListeners) {
            listener.onEnd();
        }
        statusListeners.clear();
    }


    /**
     * 是否开启Phone顶层的SurfaceView的抢占事件发送
     *
     * @param interceptTouch 是否抢占事件
     */
    public void setInterceptEnabled(boolean interceptTouch) {
        MonitorHelper.reportCommonMetric("event_intercept", LogCollectionUtil.createMap(LogCollectionUtil.Metric(
                "normal_state", interceptTouch)));
        if (phoneViewService != null) {
            phoneViewService.setInterceptTouch(interceptTouch);
        }
    }

    /**
     * 是否再抢占云机的TouchEvent
     *
     * @return isIntercepting
     */
    public boolean isIntercepting() {
        // False when no phone view service exists yet.
        if (phoneViewService != null) {
            return phoneViewService.isInterceptTouch();
        }
        return false;
    }

    /**
     * 获取云机的Touch控制器
     *
     * @return GamePadManager
     */
    public GamePadManager getGamepadManager() {
        return gamepadManager;
    }

    /**
     * 获取剪切板的控制器
     *
     * @return ClipBoardManager
     */
    public IClipBoardServiceManager getClipboardManager() {
        return clipboardManager;
    }

    /**
     * 本地的剪切板操作是否同步到云机
     *
     * @param enable 同步
     */
    public void setSyncClipBoardEnabled(boolean enable) {
        // Does nothing before the clipboard module exists.
        if (clipboardManager != null) {
            clipboardManager.setEnable(enable);
        }
    }

    public boolean isLocalAudioEnabled() {
        if (this.coreEngine != null) {
            return this.coreEngine.isEnableLocalAudio();
        }
        return false;
    }

    /**
     * 是否启动摇一摇震动
     *
     * @param enableHaptic 启动摇一摇震动
     */
    public void setHapticEnabled(boolean enableHaptic) {
        VibrateManager.getInstance().setEnabled(enableHaptic);
    }

    /**
     * 获取到控制云机流清晰度管理器
     *
     * @return 云机流清晰度管理器
     */
    public StreamProfileManager getStreamProfileManager() {
        // The clarity service serves as the stream profile manager; null until it is assigned.
        return clarityService;
    }


    public void muteAudio(boolean mute) {
        MonitorHelper.reportCommonMetric("event_user_mute", LogCollectionUtil.createMap(LogCollectionUtil.Metric(
                "normal_state", mute)));
        if (coreEngine != null) {
            coreEngine.muteAudio(mute);
        }
    }

    public boolean isAudioMuted() {
        if (coreEngine != null) {
            return coreEngine.isAudioMuted();
        }
        return false;
    }


    public void closeApp(String gamePackage) {
        // Same guard as launchApp: ignored unless the engine is prepared and playing.
        if (coreEngine != null && coreEngine.isPrepared() && coreEngine.isPlaying()) {
            GameControlManager.getInstance().notifyGameStopped(gamePackage);
        }
    }


    /**
     * The key code goes unchanged to the key manager as a press, after being reported.
     */
    public void sendKey(int keyType) {
        MonitorHelper.reportCommonMetric("event_send_key", LogCollectionUtil.createMap(LogCollectionUtil.Metric(
                "key_type", keyType)));
        KeyEventManager.getInstance().sendKeyPress(keyType);
    }

    /**
     * 是否启用文本输入
     *
     */
    public void setLocalKeyboardEnabled(boolean enable) {
        TextInputManager.getInstance().setEnabled(enable);
    }

    /**
     * Only assigns the value; no listeners are notified here, and an unchanged value is just
     * logged.
     */
    void setStatus(int nextStatus) {
        AcLog.d(TAG, "next status: " + nextStatus + " , current status: " + this.status);
        if (this.status == nextStatus) {
            return;
        }
        this.status = nextStatus;
    }

    /**
     * 注册生命额回调
     *
     * @param listener cloudCoreManagerListener
     */
    public void addStatusListener(ICloudCoreManagerStatusListener listener) {
        // Duplicates are kept, since it is a plain list; remove drops only the first matching
        // entry.
        this.statusListeners.add(listener);
    }

    /**
     * 移除生命周期回调
     *
     * @param listener cloudCoreManagerListener
     */
    public void removeStatusListener(ICloudCoreManagerStatusListener listener) {
        this.statusListeners.remove(listener);
    }


    /**
     * sdk的初始化
     *
     * @param jsonConverter jsonConverter
     * @param deviceId      设备号
     */
    public void initSdk(Context context, IJsonConverter jsonConverter, String deviceId, String sceneType,
                        String logDir, CpuABIType cpuABIType, InitListener listener) {
        // Keeps the application context rather than the caller's, which is later cast to
        // Application for Utils.init.
        this.appContext = context.getApplicationContext();
        this.jsonConverter = jsonConverter;
        this.deviceId = deviceId;
        AcLog.init(appContext, logDir);
        AcLog.d(TAG, "deviceId = " + deviceId);
        // The converter is registered globally before monitoring starts or any JSON is built;
        // destroy clears it again.
        JsonConverterHolder.getInstance().setConverter(jsonConverter);
        initMonitor(deviceId, sceneType);
        MonitorHelper.reportCommonCategory("event_sdk_init", LogCollectionUtil.createMap(LogCollectionUtil.Category(
                "sdk_scene_type", sceneType)));
        Utils.init((Application) appContext);
        // Last step, because its success path may call onSdkInitialized and listener.initSuccess
        // synchronously inside this call.
        initCoreManager(cpuABIType, listener);
    }

    /**
     * Builds the pod start request body from the config, adding optional keys only when set: a
     * profile of -1, empty strings and an empty extra map are left out.
     */
    private void requestPodStart(CloudConfig config) {
        Map<String, Object> extras = MapUtils.mapOf(new Pair[]{
                MapUtils.pair("client_user_id", config.getUserId()),
                MapUtils.pair("width", config.getContainer().getWidth()),
                MapUtils.pair("height", config.getContainer().getHeight())});

        if (config.getVideoStreamProfile() != -1) {
            extras.put("video_stream_profile_id", config.getVideoStreamProfile());
        }

        if (!TextUtils.isEmpty(config.getUserTag())) {
            extras.put("user_tag", config.getUserTag());
        }
        if (!TextUtils.isEmpty(config.getConfigurationCode())) {
            extras.put("configuration_code", config.getConfigurationCode());
        }
        if (config.getExtraMap() != null && config.getExtraMap().size() != 0) {
            extras.put("extra", config.getExtraMap());
        }
        if (!TextUtils.isEmpty(config.getReservedId())) {
            extras.put("reserved_id", config.getReservedId());
        }

        if (config.getServiceType() == ServiceType.CLOUD_PHONE) {
            extras.put("product_id", config.getProductId());
            if (!TextUtils.isEmpty(config.getPhoneAppId())) {
                extras.put("app_id", config.getPhoneAppId());
            }
            if (!TextUtils.isEmpty(config.getPodId())) {
                extras.put("pod_id", config.getPodId());
            }
            extras.put("reset", config.isReset());
            if (!TextUtils.isEmpty(config.getRoundId())) {
                extras.put("round_id", config.getRoundId());
            }
            // Example: Rotation.PORTRAIT sends 0; any other rotation sends 90.
            extras.put("rotation", config.getRotation() == Rotation.PORTRAIT ? 0 : 90);

        } else if (config.getServiceType() == ServiceType.CLOUD_PHONE_GAME) {
            // The game branch always sends round_id, even when it is empty.
            extras.put("game_id", config.getGameId());
            extras.put("orientation_lock", config.isOrientationLock());
            extras.put("round_id", config.getRoundId());
        }

        boolean expectHmacSignature = NetService.isFlagEnabled(config);
        Map<String, Object> defaultExtras = NetService.getDefaultExtras(config);
        // Added last, so a default extra overwrites any same-named key set above.
        extras.putAll(defaultExtras);
        new NetService().sendRequest(config.getAk(), config.getSk(), config.getSessionId(), extras,
                NetService.getExtras(config), config.getServiceType(), expectHmacSignature,
                (statusCode, response) -> onPodStartResponse(extras, config, statusCode, response));
    }

    private void onPodStartResponse(Map<String, Object> requestInfo, CloudConfig config, int statusCode, String response) {
        AcLog.d(TAG, "mPodStartResponse" + response);
        // An answer for a session that was stopped (or replaced) since the request is dropped.
        if (config != this.config) {
            return;
        }
        MonitorHelper.reportCommonCategory("event_get_pod_info", LogCollectionUtil.createMap(LogCollectionUtil.Category(
                "result_state", statusCode), LogCollectionUtil.Category("pod_info", response),
                LogCollectionUtil.Category("request_info", requestInfo.toString())));

        // Any status other than 200 becomes the network error code, whatever the body holds.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            AcLog.e(TAG, "请求出错: mPodStartUrl  statusCode" + statusCode + " response " + response);
            initCallBack.fail(ErrorCode.ERROR_NET_WORK_ERROR.first, ErrorCode.ERROR_NET_WORK_ERROR.second);
        } else {
            try {
                JSONObject jsonRes = new JSONObject(response);
                // A body without ResponseMetadata throws JSONException, which the catch below
                // turns into the general error.
                JSONObject jsonObject = jsonRes.getJSONObject("ResponseMetadata");
                // Error details are mapped per service type; a body with neither Error nor Result
                // makes no callback at all.
                if (jsonObject.has("Error")) {
                    ErrorMapper errorMapper = new ErrorMapper(config.getServiceType());
                    Pair<Integer, String> errorPair = errorMapper.parseError(response);
                    initCallBack.fail(errorPair.first, errorPair.second);
                } else if (jsonRes.has("Result")) {
                    JSONObject resultObj = (JSONObject) jsonRes.get("Result");
                    // Any service type other than CLOUD_PHONE is parsed as a game pod.
                    if (config.getServiceType() == ServiceType.CLOUD_PHONE) {
                        PhonePodInfo phonePodInfo = JsonConverterHolder.getInstance().getConverter()
                                .fromJson(resultObj.toString(), PhonePodInfo.class);
                        // A phone rotation of 0 maps to PORTRAIT and any other value to LANDSCAPE;
                        // the round id comes from the config, not the response.
                        podInfo = new PodInfo(phonePodInfo.getPod_id(), phonePodInfo.getRtc_app_id(),
                                phonePodInfo.getPod_user_id(), phonePodInfo.getRoom_id(), phonePodInfo.getToken(),
                                phonePodInfo.getWidth(), phonePodInfo.getHeight(), phonePodInfo.getRotation() == 0
                                ? Rotation.PORTRAIT : Rotation.LANDSCAPE, 0, 0,
                                phonePodInfo.getVideoStream_profile_id(), config.getRoundId(), MapUtils.emptyMap(), "");

                    } else {
                        GamePodInfo gamePodInfo = JsonConverterHolder.getInstance().getConverter()
                                .fromJson(resultObj.toString(), GamePodInfo.class);
                        // A game result without an extra object throws here and ends in the
                        // general error.
                        Map<String, String> extra = JsonUtils.toStringMap(resultObj.getJSONObject("extra"));
                        podInfo = new PodInfo(gamePodInfo.getGame_pod_id(), gamePodInfo.getRtc_app_id(),
                                gamePodInfo.getPod_user_id(), gamePodInfo.getRoom_id(), gamePodInfo.getToken(),
                                gamePodInfo.getStream_width(), gamePodInfo.getStream_height(),
                                TextUtils.equals(gamePodInfo.getGame_rotation(), "portrait")
                                        ? Rotation.PORTRAIT : Rotation.LANDSCAPE, 0, 0,
                                gamePodInfo.getVideo_stream_profile_id(),
                                config.getRoundId(), extra,
                                gamePodInfo.getGame_id());
                    }
                    AcLog.d(TAG, "mPodInfo" + podInfo);
                    // Same tail as startPodFlow: engine init, then the start report.
                    initCoreEngine();
                    reportSdkInit(podInfo, config);
                }
            } catch (Exception e) {
                e.printStackTrace();
                initCallBack.fail(ErrorCode.ERROR_GENERAL.first, ErrorCode.ERROR_GENERAL.second + e.toString());
            }
        }
    }

    /**
     * Reports pod, config and device details at the start of engine init; it dereferences both
     * podInfo and coreEngine.
     */
    private void reportSdkInit(PodInfo podInfo, CloudConfig config) {
        MonitorHelper.reportSdkInitStart(System.currentTimeMillis(),
                podInfo.getRtc_app_id(),
                coreEngine.getVersion(),
                podInfo.getRoom_id(),
                podInfo.getPod_user_id(),
                podInfo.getPod_id(),
                config.getGameId(),
                podInfo.getRound_id(),
                config.getScenes(),
                config.getVideoStreamProfile(),
                DeviceInfoUtils.getScreenWidth(),
                DeviceInfoUtils.getScreenHeight(), "1.6.0-alpha",
                "Android",
                DeviceInfoUtils.getBrand(), DeviceInfoUtils.getOsVersion());
    }

    /**
     * 开启/关闭 本地监听
     *
     * @param need 开启/关闭
     */
    public void setLocationServiceEnabled(boolean need) {
        LocationServiceManager.getInstance().setEnabled(need);
    }

    /**
     * 设置是否开启从云机拉取音频流
     *
     * @param need 开启音频流拉取
     */
    public void setMicEnabled(boolean need) {
        // Same switch as turnOnMic and turnOffMic.
        MicManager.getInstance().setEnabled(need);
    }

    /**
     * 初始化SDK核心库，本地库无效时先下载
     *
     * @param abiType      bytertc h265abi
     * @param initListener 初始化结果回调
     */
    private void initCoreManager(CpuABIType abiType, InitListener initListener) {
        // Checks the local native library first; a valid one reports success at once, otherwise
        // the download callback receives this manager and the listener.
        SoDownloader downloader = new SoDownloader(appContext, abiType);
        if (!downloader.isLocalSoValid()) {
            downloader.download(new SoDownloadCallback(this, initListener));
        } else {
            onSdkInitialized();
            initListener.initSuccess();
        }
    }

    private void initMonitor(String deviceId, String sceneType) {
        // Fixed identity parameters plus the device id go to the monitoring SDK before
        // MonitorHelper is set up.
        Map<String, String> monitorParam = new HashMap<>();
        monitorParam.put("device_id", deviceId);
        monitorParam.put("host_aid", "101");
        monitorParam.put("sdk_version", String.valueOf(1));
        monitorParam.put("sdk_version_name", "1.0.0");

        MonitorManager.inst().init(appContext, sceneType, monitorParam, new MonitorSdk());
        MonitorHelper.init();
        MonitorHelper.addExtraParams("sdk_scene_type", sceneType);
    }

    /**
     * 初始化SDK
     */
    private void initCoreEngine() {
        // Needs podInfo, config and appContext already set; the RTC identity combines pod fields
        // with the config's user id.
        CoreConfig coreConfig = new CoreConfig.Builder()
                .context(appContext)
                .byteRtcEngine(new RtcInitInfo(podInfo.getPod_id(),
                        podInfo.getRtc_app_id(), config.getUserId(),
                        podInfo.getPod_user_id(), podInfo.getRoom_id(),
                        podInfo.getToken()))
                .engine(config.getByteRtcEngine())
                .deviceId(deviceId)
                .netDetectTimes(config.getNetDetectTimes())
                .build();
        // The init result goes to the initCallBack created by applyConfig for this session.
        CloudCoreManager.getInstance().init(coreConfig, initCallBack);
    }

















    private void handleClipboardCommand(JSONObject json) {
        // Passes the pod's clipboard payload straight to the sync module.
        clipboardManager.onRemoteClipData(json);
    }

    /**
     * A pod exit is first handed to podControl when present, then the session is released.
     */
    private void handleRemoteStop(JSONObject json) {
        if (podControl != null) {
            podControl.handlePodExit(json);
        }
        releaseResources();
    }

    /**
     * Parses the message once and switches on its integer command; some handlers get the raw
     * string and others the parsed object, unknown commands are ignored, and a bad message or
     * missing command is caught and printed.
     */
    void onCommandReceived(String message) {
        AcLog.d(TAG, "+++received " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            int command = jsonObject.getInt("command");
            switch (command) {
                case PodCommunicator.CMD_VIBRATOR_START:
                case PodCommunicator.CMD_VIBRATOR_STOP:
                    VibrateManager.getInstance().handleCommand(message);
                    break;
                case PodCommunicator.CMD_MIC_SWITCH_REQUEST:
                    MicManager.getInstance().handleCommand(message);
                    break;
                case PodCommunicator.CMD_START_LOCATION_REQUEST:
                case PodCommunicator.CMD_STOP_LOCATION_REQUEST:
                    LocationServiceManager.getInstance().handleCommand(message);
                    break;
                case PodCommunicator.CMD_COMMON_DATA_CHANNEL:
                    commonDataChannel.onDataReceived(jsonObject);
                    break;
                case PodCommunicator.CMD_INPUT_START:
                case PodCommunicator.CMD_INPUT_SHOW:
                case PodCommunicator.CMD_INPUT_DESTROY:
                    TextInputManager.getInstance().handleTextInputEvent(message);
                    break;
                case PodCommunicator.CMD_SCREEN_ROTATION:
                    // A rotation also goes to text input handling before podControl applies it.
                    TextInputManager.getInstance().handleTextInputEvent(message);
                    if (podControl != null) {
                        podControl.handleRotation(jsonObject);
                    }
                    break;
                case PodCommunicator.CMD_POD_EXIT:
                    handleRemoteStop(jsonObject);
                    break;
                case PodCommunicator.CMD_CLIPBOARD_SYNC:
                    handleClipboardCommand(jsonObject);
                    break;
                case PodCommunicator.CMD_CLARITY_INDEX:
                    clarityService.handleMessage(jsonObject);
                    break;
                case PodCommunicator.CMD_MESSAGE_CHANNEL:
                    if (messageChannel != null) {
                        // Only the message's data string is passed on, not the full command
                        // object.
                        messageChannel.handleReceivedMessage(jsonObject.getString("data"));
                    }
                    break;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
}
