/*
 * The singleton entry point for the cloud-game SDK. init checks its arguments, then sets up
 * logging, app info, the cloud message channel and analytics, and requests remote config. When the
 * config arrives, it starts the delegate, whose result reaches InitCallback, which sets isInited
 * and passes the code to the saved callback. applyCloudDevice needs isInited and delivers device
 * results on the main thread, wrapped in a GameController. The queue methods go through
 * mDeviceManager, and analytics events are sent at each step.
 */
package renranex.game.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import renranex.game.kit.delegate.GameBoxManagerDelegate;
import renranex.game.kit.net.InitConfig;
import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.analytics.ErrorMsg;
import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.analytics.event.AppEvent;
import renranex.game.lib.core.analytics.event.DeviceEvent;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class GameBoxManager {

    private final static String TAG = "GameBoxManager";
    /**
     * Stored only after init's argument checks pass.
     */
    private Context mApplication;

    private static volatile GameBoxManager box;
    /**
     * Callback from the init call that passed validation; InitCallback sends the delegate's result
     * here.
     */
    private APICallback<String> mCallback;
    private IDeviceManager mDeviceManager;
    /**
     * Created once and reused by later init attempts.
     */
    private InitCallback mLibInitCallback;
    /**
     * Static, so setDebug can be called before getInstance. It is read during init for the log
     * level, the message channel and the delegate parameters, so it must be set before init to
     * take effect.
     */
    private static boolean mDebug;
    /**
     * Set true only by InitCallback on INIT_SDK_SUCCESS. A config or delegate failure sets it
     * false, which lets init run again.
     */
    private boolean isInited = false;
    /**
     * Set when queue entry succeeds in queue mode; exitQueue acts only while it is true.
     */
    private boolean mIsEnterQueue;

    /**
     * Moves device-apply results onto the main thread before the caller sees them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built on the first init that gets this far, then reused.
     */
    private InitConfig mConfig;// 配置读取
    private String mCorpKey;

    private GameBoxManager() {

    }

    /**
     * Double-checked on a volatile field, so other threads see a fully built instance.
     */
    public static GameBoxManager getInstance() {
        if (null == box) {
            synchronized (GameBoxManager.class) {
                if (null == box) {
                    box = new GameBoxManager();
                }
            }
        }
        return box;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * 申请云设备
     */
    public void applyCloudDevice(Activity activity, GameInfo game, APICallback<GameController> callback) {
        applyCloudDevice(activity, game, false, callback);
    }

    /**
     * 申请云设备
     */
    public void applyCloudDevice(Activity activity, GameInfo game, boolean isQueue, APICallback<GameController> callback) {
        // Before init has finished, the callback gets INIT_SDK_NOT_INIT with null, and no
        // analytics session begins.
        if (!isInited) {
            Logger.Error("Apply device return,sdk not init ");
            if (null != callback) {
                callback.onAPICallback(APIConstants.INIT_SDK_NOT_INIT, null);
            }
            return;
        }
        //初始化
        BaseEvent.BASE.setSessionId(BaseEvent.createSessionId());
        // Each apply starts a new analytics session with a fresh session id and a cleared user
        // guid; a null game throws at the next line.
        BaseEvent.BASE.setUserGuid(null);
        BaseEvent.BASE.setPkgName(game.pkgName);
        
        ActionEvent.Normal.CREATOR("SDK_DEVICE_APPLY_START").send();
        Logger.Info("Apply device queue: " + isQueue + ", game:" + game);
        // On success, a GameController is built. In queue mode, QUEUE_ENTER_SUCCESS is recorded
        // but gets no callback. Every other code, including queue entry when not queuing, is
        // logged as an error and passed on with null.
        // The result comes on the request's worker thread; the caller gets it on the main thread.
        GameBoxManagerDelegate.getInstance().applyCloudDevice(activity, game.toJsonString(), (code, control, err) -> mMainHandler.post(() -> {
            if (code == APIConstants.APPLY_DEVICE_SUCCESS) {
                // The device code is stored so that later analytics events carry it.
                BaseEvent.BASE.setPadCode(control.getDeviceCode());
                ActionEvent action = ActionEvent.Normal.CREATOR("SDK_DEVICE_APPLY_OK");
                // Only the iaas field goes into the event extra; any failure while reading it is
                // swallowed, so the success event and the callback still go out.
                try {
                    PassDeviceResponseBean.PassData data = control.getDeviceInfo();
                    if (null != data) {
                        JSONObject object = new JSONObject();
                        object.put("iaas", data.iaas);
                        action.setExt(object);
                    }
                } catch (Exception e) {
                    //ignore
                }
                action.send();
                if (null != callback) {
                    callback.onAPICallback(APIConstants.APPLY_DEVICE_SUCCESS, new GameController(control, game));
                }
            } else if (isQueue && code == APIConstants.QUEUE_ENTER_SUCCESS) {
                mIsEnterQueue = true;
                ActionEvent.Normal.CREATOR("SDK_QUEUE_ENTER_OK").send();
            } else {
                JSONObject ext = null;
                String evt;
                // The two branches differ only in the event name; both attach err.
                if (code == APIConstants.APPLY_DEVICE_BUSY) {
                    evt = "SDK_DEVICE_APPLY_BUSY";
                    ext = ErrorMsg.toJsonString(err);
                } else {
                    evt = "SDK_DEVICE_APPLY_ERROR";
                    ext = ErrorMsg.toJsonString(err);
                }
                ActionEvent.Error.CREATOR(evt, ext).send();
                Logger.Error("Apply device code: " + code + ", err: " + err);
                if (null != callback) {
                    callback.onAPICallback(code, null);
                }
            }
        }));
    }

    /**
     * 退出队列
     */
    public void exitQueue() {
        // Needs both a device manager and an earlier queue entry; otherwise the call is silently
        // ignored.
        if (null != mDeviceManager && mIsEnterQueue) {
            Logger.Info("Exit queue");
            mDeviceManager.exitQueue();
            ActionEvent.Normal.CREATOR("SDK_QUEUE_EXIT_OK").send();
        }
    }

    /**
     * 查询队列信息
     *
     * @param qt 查询延迟
     */
    public void fetchQueueInfo(GameInfo game, int qt, APICallback<String> callback) {
        // A missing manager or game is reported as ERROR_SDK_PARAMS with a fixed message, plus an
        // error event.
        if (null == mDeviceManager || null == game) {
            Logger.Error("Fetch queue info return, manager is null");
            ActionEvent.Error.CREATOR("SDK_QUEUE_QUERY_ERROR", ErrorMsg.toJsonString(ErrorCode.CODE_APPLY_DEVICE_MANAGERNULL, "manager is null")).send();
            if (null != callback) {
                callback.onAPICallback(APIConstants.ERROR_SDK_PARAMS, "Params error");
            }
            return;
        }
        Logger.Info("Fetch queue info delay: " + qt + ", game: " + game);
        // Unlike applyCloudDevice, this result is not posted to the main thread, so it arrives on
        // whatever thread the manager uses.
        mDeviceManager.fetchQueueInfo(game.toJsonString(), qt, (code, msg) -> {
            Logger.Info("Fetch queue info code: " + msg + ", info: " + code);
            if (null != callback) {
                callback.onAPICallback(code, msg);
            }
        });
    }

    public List<GameInfo> queryGameList(int index, int pageSize) {
        return null;
    }

    /**
     * sdk初始化
     *
     * @param application
     * @param corpKey
     * @param channel
     * @param callback
     */
    public void init(Application application, String corpKey, String channel, APICallback<String> callback) {
        // A repeat call after a successful init answers INIT_SDK_SUCCESS with an empty message and
        // changes nothing, even if the corpKey is different.
        if (isInited) {
            if (null != callback) {
                callback.onAPICallback(APIConstants.INIT_SDK_SUCCESS, "");
            }
            return;
        }
        if (null == application) {
            if (null != callback) {
                callback.onAPICallback(APIConstants.INIT_SDK_ERROR, "Application is null");
            }
            return;
        }
        // A blank key such as "  " is rejected the same way as null.
        if (null == corpKey || "".equals(corpKey.trim())) {
            if (null != callback) {
                callback.onAPICallback(APIConstants.INIT_SDK_ERROR, "CorpKey is null");
            }
            return;
        }
        mApplication = application;
        mCorpKey = corpKey;
        // InitCallback reports the delegate's result to this stored callback, while a config
        // failure uses the callback argument directly.
        mCallback = callback;

        Logger.init(application, "kpgame");
        // In debug mode, info-level logs are shown; otherwise only errors are shown, which is why
        // the next line logs the debug flag at error level.
        Logger.getLogger().setLevel(mDebug ? Logger.LEVEL_INFO : Logger.LEVEL_ERROR);
        Logger.Error("Init debug: " + mDebug);
        Logger.Info("CorpKey: " + corpKey);
        Logger.Info("Channel: " + channel);
        // Describes the SDK build and channel to AppInfo; the channel is null when the
        // three-argument init is used.
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("sdkVerName", "2.1.10");
        extras.put("sdkVerCode", 1);
        extras.put("sdkVerType", "mini");
        extras.put("channel", channel);

        //初始化 AppInfo
        AppInfo.init(mApplication, extras);
        Logger.Info("AppInfo init: " + AppInfo.getInstance());
        // The message channel is created and asked to connect before the remote config loads; a
        // repeat CloudMessage.init call is ignored.
        CloudMessage.init(application, mDebug);
        CloudMessage.getInstance().connect();
        Logger.Info("Messager init");
        // Analytics is keyed here, before the device, app and start events below are sent.
        BaseEvent.BASE.init(corpKey);
        
        DeviceEvent.sendDeviceEvent(mApplication);
        AppEvent.sendDeviceEvent(mApplication);
        ActionEvent.Normal.CREATOR("SDK_SDK_INIT_START").send();
        
        if (null == mLibInitCallback) {
            mLibInitCallback = new InitCallback(this);
        }
        // The config object is reused across retries; only its key and callback are replaced.
        if (mConfig == null) {
            mConfig = new InitConfig(application.getBaseContext());
        }
        mConfig.setCorpKey(corpKey);
        mConfig.setCallback(new InitConfig.ICallback() {
            @Override
            public void onSuccess(InitConfig.Bean bean) {
                Logger.Info("InitConfig success " + (bean != null ? bean.toString() : ""));
                // The debug flag and corp key are added first, and the config bean's parameters
                // are added after them when a bean is present.
                SDKParams params = new SDKParams();
                params.put("enableLog", mDebug);
                params.put("corpKey", mCorpKey);
                if (bean != null) {
                    params.putAll(bean.getParams());
                }
                GameBoxManagerDelegate.getInstance().init(application, params, mLibInitCallback);
            }

            @Override
            public void onFailure(String error) {
                Logger.Error("InitConfig failure " + error);
                // Clearing the flag lets a later init call run the whole sequence again.
                isInited = false;
                ActionEvent.Error.CREATOR("SDK_SDK_INIT_ERROR", ErrorMsg.toJsonString(ErrorCode.CODE_INIT_API_ERROR, error)).send();
                if (null != callback) {
                    callback.onAPICallback(APIConstants.INIT_SDK_ERROR, error);
                }
            }
        });
        // Starts the config request whose outcome drives onSuccess or onFailure above.
        mConfig.load();
    }

    /**
     * Same as the four-argument form with a null channel.
     */
    public void init(Application application, String corpKey, APICallback<String> callback) {
        init(application, corpKey, null, callback);
    }

    @Deprecated
    public void sendEvent(String name, String ext) {
        try {
            JSONObject object = null;
            if (null != ext && ext.length() > 0) {
                object = new JSONObject(ext);
            }
            // A leading "DATA_" is removed, so "DATA_A_B_C" is sent as "APP_A_B_C". Bad ext JSON
            // or a null name throws and is swallowed, and then nothing is sent.
            EventReporter.sendEvent(name.startsWith("DATA_") ? name.substring(5) : name, object);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Static and holding the manager only weakly, so the delegate keeping this callback does not
     * keep the manager reachable.
     */
    public static class InitCallback implements IDeviceManager.ICallback {

        public WeakReference<GameBoxManager> ref;

        private InitCallback(GameBoxManager manager) {
            ref = new WeakReference<>(manager);
        }

        @Override
        public void onCallback(int code, String msg) {
            Logger.Info("InitCallback start");
            // If the manager has been collected, the result is dropped and no callback runs.
            if (null == ref || null == ref.get()) {
                Logger.Error("InitCallback ref null");
                return;
            }
            // Any code other than INIT_SDK_SUCCESS counts as failure, and the code itself is
            // passed on unchanged.
            if (code == APIConstants.INIT_SDK_SUCCESS) {
                ref.get().isInited = true;
                ActionEvent.Normal.CREATOR("SDK_SDK_INIT_OK").send();
            } else {
                ref.get().isInited = false;
                ActionEvent.Error.CREATOR("SDK_SDK_INIT_ERROR", ErrorMsg.toJsonString(ErrorCode.CODE_INIT_SDK_ERROR, msg)).send();
            }
            if (null != ref.get().mCallback) {
                ref.get().mCallback.onAPICallback(code, msg);
            }
            Logger.Info("Gamebox init code: " + code + ", msg: " + msg);
        }
    }
}
