/*
 * Runs once the cloud core has finished initializing. On failure it reports the error to whichever
 * player listeners exist and to monitoring. On success it wires the core engine to the event
 * dispatcher and DataBus and builds the shared PlayerContext. It then creates the player modules,
 * calls init on each one in order, and finally starts the engine. Every step works on the given
 * CloudManager's fields, so this class fills in that manager's state.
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
import app.phoneview.PhoneViewService;
import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;
import app.pod.PodControl;
import app.player.watchdog.PlayerTimeoutWatchdog;

import android.content.Context;

import com.volcengine.androidcloud.common.api.InitCallBack;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.utils.DeviceInfoUtils;
import com.volcengine.androidcloud.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.CloudCoreManager;
import com.volcengine.cloudphone.clarity.ClarityService;
import com.volcengine.cloudphone.gamepad.GamePadManager;
import com.volcengine.cloudphone.msgchannel.MessageChannelImpl;
import com.volcengine.cloudphone.sensor.SensorController;

/**
 * Holds the manager, config and context that success() needs to build the PlayerContext and the
 * modules.
 */
class CloudManagerInitCallback implements InitCallBack {
    final CloudManager manager;
    final CloudConfig config;
    final Context context;

    CloudManagerInitCallback(final CloudManager manager, final CloudConfig config, final Context context) {
        this.manager = manager;
        this.config = config;
        this.context = context;
    }

    @Override
    public void fail(int code, String message) {
        AcLog.t("CloudManager", "cloud manager init fail: " + message);
        // Either listener may be absent, so each is checked on its own; when both are set, both
        // receive the same code and message.
        if (manager.playerListener != null) {
            manager.playerListener.onError(code, message);
        }
        if (manager.gamePlayerListener != null) {
            manager.gamePlayerListener.onError(code, message);
        }
        MonitorHelper.reportCommonCategory("event_sdk_play_fail",
                LogCollectionUtil.createMap(LogCollectionUtil.Category("error", code),
                        LogCollectionUtil.Category("play_error_reason", message)));
    }

    @Override
    public void success() {
        AcLog.t("CloudManager", "cloud manager init success");
        DataBus.getInstance().setStreamListener(config.getStreamListener());
        DataBus.getInstance().setPlayerListener(manager.playerListener);
        DataBus.getInstance().setGamePlayerListener(manager.gamePlayerListener);
        // The dispatcher's listener is set on the engine, and the manager's handler and DataBus
        // listener are added to the dispatcher. All of this happens before coreEngine.start() at
        // the end, so the hooks are in place before the engine starts.
        CloudCoreManager.getInstance().setCoreEngineListener(CoreEngineEventDispatcher.getInstance().coreEngineListener);
        CoreEngineEventDispatcher.getInstance().addListener(manager.coreEventHandler);
        CoreEngineEventDispatcher.getInstance().addListener(DataBus.getInstance().getEngineListener());

        // The engine is read here because PlayerContext below takes it as an argument.
        manager.coreEngine = CloudCoreManager.getInstance().getCoreEngine();

        // The context must exist before the module loop, because every module's init receives it.
        manager.playerContext = new PlayerContext(context, manager.coreEngine, manager, config, manager.playerListener, manager.gamePlayerListener, manager.podInfo, manager.jsonConverter);
        DataBus.getInstance().setPlayerContext(manager.playerContext);

        // The screen metrics come from manager.appContext, not from the context passed to this
        // callback.
        MonitorHelper.reportCommon("bytecp_common_info", LogCollectionUtil.createMap(LogCollectionUtil.Category("device_os", DeviceInfoUtils.getOsVersion())),
                LogCollectionUtil.createMap(LogCollectionUtil.Metric("device_cpu", DeviceInfoUtils.getCpuInfo().coreCount),
                        LogCollectionUtil.Metric("device_screen_width", DeviceInfoUtils.getScreenWidth(manager.appContext)),
                        LogCollectionUtil.Metric("device_screen_height", DeviceInfoUtils.getScreenHeight(manager.appContext))));

        // Modules fetched with getInstance are shared instances, while the ones built with new are
        // fresh objects each time success runs. Both kinds go into the same releasables list.
        manager.gameControlManager = GameControlManager.getInstance();
        // Every module is added to releasables, and the loop below calls init on each in
        // insertion order.
        manager.releasables.add(manager.gameControlManager);

        manager.locationServiceManager = LocationServiceManager.getInstance();
        manager.releasables.add(manager.locationServiceManager);

        manager.micManager = MicManager.getInstance();
        manager.releasables.add(manager.micManager);

        manager.textInputManager = TextInputManager.getInstance();
        manager.releasables.add(manager.textInputManager);

        manager.clipboardManager = new ClipboardSync();
        manager.releasables.add(manager.clipboardManager);

        manager.gamepadManager = GamePadManager.getInstance();
        manager.releasables.add(manager.gamepadManager);

        manager.keyManager = KeyEventManager.getInstance();
        manager.releasables.add(manager.keyManager);

        manager.commonDataChannel = new CommonDataChannel();
        manager.releasables.add(manager.commonDataChannel);

        manager.vibrateManager = VibrateManager.getInstance();
        manager.releasables.add(manager.vibrateManager);

        manager.sensorController = new SensorController();
        manager.releasables.add(manager.sensorController);

        manager.podControl = new PodControl();
        manager.releasables.add(manager.podControl);

        manager.phoneViewService = new PhoneViewService();
        manager.releasables.add(manager.phoneViewService);

        // 增加播放超时watchdog
        manager.releasables.add(new PlayerTimeoutWatchdog());

        // The message channel is added after the watchdog, so it is initialized after it in the
        // loop below.
        manager.messageChannel = MessageChannelImpl.getInstance();
        manager.releasables.add(manager.messageChannel);

        manager.clarityService = new ClarityService();
        manager.releasables.add(manager.clarityService);

        // Each module receives the same playerContext, so all modules share one engine, config and
        // set of listeners.
        for (PlayerModule mng : manager.releasables) {
            mng.init(manager.playerContext);
        }
        // The engine starts only after every module's init has returned.
        manager.coreEngine.start();
    }
}
