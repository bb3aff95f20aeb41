/*
 * Provides one process-wide entry point that configures the server layer, fetches game metadata
 * and hands out device controllers for cloud-phone sessions. Callers first run one of the init
 * overloads. The query methods and the game-based apply methods then pass checkInitialized, which
 * throws until that has happened. Game lookups go to GameRequest or OldGameRequest depending on
 * the newApi flag set at init, and fetched games are stored in gameInfoCache so later device
 * creation can reuse them. Device requests go through DeviceManager: a granted device becomes
 * deviceControl, while a queued one waits in queueDeviceControl until this object, registered as a
 * queue callback, receives status 1007 (promote) or 1008 (drop).
 */
package com.yd.elvetia.gameboxlib;

import android.content.Context;
import android.text.TextUtils;

import com.yd.elvetia.gameboxlib.impl.DeviceControlImpl;
import com.yd.elvetia.gameboxlib.impl.DeviceManager;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceToken;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.model.QueuePlayInfo;
import com.yd.elvetia.gameboxlib.impl.net.GameRequest;
import com.yd.elvetia.gameboxlib.impl.net.OldGameRequest;
import com.yd.elvetia.gameboxlib.impl.net.ServerUrl;
import com.yd.elvetia.gameboxlib.impl.queue.QueueManager;
import com.yd.elvetia.gameboxlib.impl.threadpool.DxOptThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import elvetia.gamebox.NetworkUtil;
import elvetia.gamebox.StatReporter;

/**
 * 主入口类, 单例(所有对外接口都通过GameBoxManager)
 */
public class GameBoxManager implements APICallback<QueueRankInfo> {
    /**
     * Set to true only inside the first init call. checkInitialized reads it, so every guarded
     * method throws IllegalStateException until some init overload has run.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    private Context context;

    /**
     * 设备管理工具
     */
    private DeviceManager deviceManager;

    /**
     * 队列
     */
    private QueueManager queueManager = null;

    /**
     * 当前使用设备控制器
     */
    private DeviceControl deviceControl;

    /**
     * 排队设备控制器(仅当发生排队时有值)
     */
    private DeviceControl queueDeviceControl;

    /**
     * 新接口还是老接口
     */
    private volatile boolean newApi;

    /**
     * 游戏列表缓存
     */
    private Map<Integer, GameInfoInner> gameInfoCache;

    /**
     * 用户规格(默认为普通用户)
     */
    private MemberLevel memberLevel = MemberLevel.NORMAL;

    /**
     * 设备信息mock
     */
    private Map<String,String> deviceMockInfo;

    /**
     * 日志文件路径
     */
    private String logFilePath;

    /**
     * so文件路径
     */
    private String soFilePath;

    /**
     * 是否已初始化
     */
    private boolean initialized = false;

    /**
     * Keeps the application context rather than the argument, so the long-lived singleton does not
     * pin a shorter-lived context. DeviceManager still receives the argument itself. The game
     * cache is concurrent because it is written from query calls, pool tasks and device callbacks.
     */
    private GameBoxManager(Context context) {
        this.context = context.getApplicationContext();
        this.deviceManager = new DeviceManager(context);
        this.queueManager = QueueManager.getInstance();
        this.gameInfoCache = new ConcurrentHashMap<Integer, GameInfoInner>();
        this.deviceMockInfo = new HashMap<String, String>();
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partially
     * constructed object to another thread.
     */
    private volatile static GameBoxManager instance;

    /**
     * 单例对象获取
     *
     * @param context
     * @return
     */
    public static GameBoxManager getInstance(Context context) {
        // The unlocked check skips synchronization once the object exists, and the second check
        // inside the lock stops two racing threads from both constructing it. Only the first
        // caller's context is used; later arguments are ignored.
        if (instance == null) {
            synchronized (GameBoxManager.class) {
                if (instance == null) {
                    instance = new GameBoxManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * SDK初始化(默认使用新接口)
     */
    public void init(String appKey, String appSecret, String subCh) {
        // Delegates with apiType true, so this overload always selects the new server interface.
        init(appKey, appSecret, subCh, true);
    }

    /**
     * SDK初始化
     * @param apiType true为新接口, false为老接口
     */
    public void init(String appKey, String appSecret, String subCh, boolean apiType) {
        // A null or empty subCh is replaced by a fixed default channel before it reaches ServerUrl
        // or the log configuration.
        if(TextUtils.isEmpty(subCh)) {
            // 为空则使用默认subCh
            subCh = "bdwm";
        }
        // newApi and the ServerUrl settings are rewritten on every call, so a second init can
        // switch interface or credentials. Only the one-time setup below is skipped on repeat
        // calls.
        newApi = apiType;
        ServerUrl.init(appKey, appSecret, subCh, apiType);

        // Runs only on the first init. Log config uses that first call's subCh, the queue manager
        // and thread pool are prepared, and ready is set only after that setup.
        if(!initialized) {
            ServerUrl.initLogConfig(subCh);
            queueManager.init(context);

            DxOptThreadPool.getInstance().enlargePoolSize();
            ready.set(true);
            initialized = true;
        }
    }

    /**
     * SDK初始化
     * @param apiType true为新接口, false为老接口
     * @param serverFlag 传给ServerUrl的服务器开关
     */
    public void init(String appKey, String appSecret, String subCh, boolean apiType, boolean serverFlag) {
        // Same flow as the four-argument init, except that serverFlag is forwarded to
        // ServerUrl.init.
        if(TextUtils.isEmpty(subCh)) {
            // 为空则使用默认subCh
            subCh = "bdwm";
        }
        newApi = apiType;
        ServerUrl.init(appKey, appSecret, subCh, apiType, serverFlag);

        if(!initialized) {
            ServerUrl.initLogConfig(subCh);
            queueManager.init(context);

            DxOptThreadPool.getInstance().enlargePoolSize();
            ready.set(true);
            initialized = true;
        }
    }

    /**
     * 设置子渠道信息
     * @param sc 子渠道信息
     */
    public void setSubChannel(String sc) {
        ServerUrl.setSubChannel(sc);
    }

    /**
     * SDK初始化
     * @param appKey 应用key(请求签名用)
     * @param appSecret 应用密钥(请求签名用)
     * @param subCh 子渠道
     * @param apiType true为新接口, false为老接口
     * @param runningStage 服务器类型
     */
    public void init(String appKey, String appSecret, String subCh, boolean apiType, int runningStage) {
        // Same flow again, with runningStage forwarded to ServerUrl.init to pick the server.
        if(TextUtils.isEmpty(subCh)) {
            // 为空则使用默认subCh
            subCh = "bdwm";
        }
        newApi = apiType;
        ServerUrl.init(appKey, appSecret, subCh, apiType, runningStage);

        if(!initialized) {
            ServerUrl.initLogConfig(subCh);
            queueManager.init(context);

            DxOptThreadPool.getInstance().enlargePoolSize();
            ready.set(true);
            initialized = true;
        }
    }

    /**
     * 申请云手机资源
     *
     * @param gameInfo    游戏信息
     * @param joinQueuePolicy 排队策略
     * @param callback    回调接口
     */
    public void applyCloudDevice(GameInfo gameInfo, boolean joinQueuePolicy, APICallback<DeviceControl> callback) {
        // Forwards with no mock device info and no state listener.
        applyCloudDevice(gameInfo, joinQueuePolicy, null, callback, null);
    }

    /**
     * 申请云手机资源
     *
     * @param gameInfo    游戏信息
     * @param joinQueuePolicy 排队策略
     * @param callback    回调接口
     * @param deviceStateListener 设备状态监听器
     */
    public void applyCloudDevice(GameInfo gameInfo, boolean joinQueuePolicy, APICallback<DeviceControl> callback,
            DeviceStateListener deviceStateListener) {
        applyCloudDevice(gameInfo, joinQueuePolicy, null, callback, deviceStateListener);
    }

    /**
     * 通过设备token申请云手机资源
     * @param token 设备token
     * @param callback 申请结果回调
     */
    public void applyCloudDeviceWithToken(final String token, final APICallback<DeviceControl> callback) {
        checkInitialized();

        // Without a network connection, -1002 is reported synchronously on the caller's thread and
        // nothing else happens.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        final DeviceToken deviceToken = DeviceToken.parseToken(token);
        // An unreleased controller blocks a new one with -1005. This test comes before the token
        // check, so an invalid token still yields -1005 while a device is live.
        if (deviceControl != null && !deviceControl.isReleased()) {
            callback.onAPICallback(null, -1005);
        } else if (deviceToken != null && deviceToken.validToken()) {
            // The game lookup may hit the network, so it runs as a pool task. The callback is
            // therefore invoked from that task, not from the caller's thread.
            DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                @Override
                public void run() {
                    // Uses the gid carried inside the token. On a cache miss a remote query runs,
                    // and if it returns nothing the caller gets -1007.
                    GameInfoInner gameInfoInner = loadGameInfo(deviceToken.getGid());
                    if(gameInfoInner==null) {
                        callback.onAPICallback(null, -1007);
                        return;
                    }
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // Device details are rebuilt from the token's own payload, and the raw token
                    // string is also handed to the controller.
                    deviceInfo.parseJson(deviceToken.getToken());
                    // Replaces deviceControl, so later apply calls are refused with -1005 until
                    // this controller reports released.
                    deviceControl = new DeviceControlImpl(context, gameInfoInner, deviceInfo, token, newApi, false, null);
                    callback.onAPICallback(deviceControl, 1000);
                }
            });
        } else {
            // token无效
            callback.onAPICallback(null, -1010);
        }
    }

    /**
     * 查询单个游戏信息, 并放入缓存
     * @param gid 游戏id
     * @return 游戏简要信息
     */
    public GameInfo queryGame(int gid) {
        checkInitialized();
        GameInfoInner game = null;
        // Whichever request class answers, a found game is cached under gid and only its
        // simplified copy is returned. A failed query returns null and leaves the cache untouched.
        if (newApi) {
            game = GameRequest.queryGameInfo(context, gid);
        } else {
            game = OldGameRequest.queryGameInfo(context, gid);
        }
        if (game != null) {
            gameInfoCache.put(gid, game);
            return game.createSimpleObject();
        }
        return null;
    }

    /**
     * 查询游戏最新的信息, 并更新到调用者传入的gameInfo
     * @param gameInfo 调用者持有的旧的游戏信息
     * @return 更新后的游戏信息
     */
    public GameInfo updateGameInfo(GameInfo gameInfo) {
        checkInitialized();
        // A null argument is returned as is. On a failed query the caller's object comes back
        // unchanged. Otherwise six fields are copied into it in place; the cache is not updated.
        if (gameInfo != null) {
            GameInfoInner newGame = null;
            if (newApi) {
                newGame = GameRequest.queryGameInfo(context, gameInfo.gid);
            } else {
                newGame = OldGameRequest.queryGameInfo(context, gameInfo.gid);
            }
            if(newGame!=null) {
                gameInfo.totalTime = newGame.getTotalTime();
                gameInfo.usedTime = newGame.getUsedTime();
                gameInfo.playCount = newGame.getPlayCount();
                gameInfo.downloadUrl = newGame.getDownloadUrl();
                gameInfo.iconUrl = newGame.getIconUrl();
                gameInfo.size = newGame.getSize();
            }
        }
        return gameInfo;
    }

    /**
     * 查询游戏列表
     * @param page 起始位置
     * @param size 分页查询的页面大小
     * @return 游戏简要信息列表
     */
    public List<GameInfo> queryGameList(int page, int size) {
        checkInitialized();
        List<GameInfoInner> games = null;
        // Turns the start offset into a 1-based page number. Integer division happens before
        // Math.ceil: page 25 with size 10 gives 25/10 = 2, then server page 3. A size of 0 throws
        // ArithmeticException.
        if (newApi) {
            // 服务器页号从1开始
            games = GameRequest.queryGameInfos(context, (int)Math.ceil(page/size)+1, size);
        } else {
            games = OldGameRequest.queryGameInfos(context, (int)Math.ceil(page/size)+1, size);
        }
        // Each returned game overwrites any cached entry with the same gid. A null server result
        // is passed through as null, not as an empty list.
        if (games != null) {
            List<GameInfo> retList = new ArrayList<GameInfo>();
            for (GameInfoInner game : games) {
                gameInfoCache.put(game.getGid(), game);
                retList.add(game.createSimpleObject());
            }
            return retList;
        }
        return null;
    }

    /**
     * 游戏搜索
     * @param key 搜索关键字
     * @return 游戏列表
     */
    public List<GameInfo> queryGames(String key) {
        checkInitialized();
        List<GameInfoInner> games = null;
        if (newApi) {
            // The new interface searches by keyword with page 1 and size 1. The old interface uses
            // its keyword overload of queryGameInfo instead.
            games = GameRequest.queryGameInfos(context, 1, 1, null, key, null);
        } else {
            games = OldGameRequest.queryGameInfo(context, key);
        }
        if (games != null) {
            List<GameInfo> retList = new ArrayList<GameInfo>();
            for (GameInfoInner game : games) {
                gameInfoCache.put(game.getGid(), game);
                retList.add(game.createSimpleObject());
            }
            return retList;
        }
        return null;
    }

    /**
     * 通过游戏名称搜索(仅新接口支持)
     * @param names 游戏名称
     * @return 游戏列表
     */
    public List<GameInfo> queryNameGames(String names) {
        // With the old interface this returns null before the initialization check, so no
        // exception is thrown in that case.
        if (!newApi) {
            return null;
        }
        checkInitialized();
        List<GameInfoInner> games = null;
        games = GameRequest.queryGameInfos(context, 1, 1, null, null, names);
        if (games != null) {
            List<GameInfo> retList = new ArrayList<GameInfo>();
            for (GameInfoInner game : games) {
                gameInfoCache.put(game.getGid(), game);
                retList.add(game.createSimpleObject());
            }
            return retList;
        }
        return null;
    }

    /**
     * 加入排队
     * @param gameInfo 游戏信息(需与申请设备时的gameInfo一致)
     * @param positionID 排队位置参数
     * @param callback 排队回调
     */
    public boolean joinQueue(GameInfo gameInfo, int positionID, final APICallback<QueueRankInfo> callback) {
        return joinQueue(gameInfo, positionID, callback, null);
    }

    public boolean joinQueue(GameInfo gameInfo, int positionID, final APICallback<QueueRankInfo> callback, HashMap<String, Object> params) {
        // Joins only when a queued controller exists for the same gid as gameInfo; otherwise
        // returns false and registers nothing. Registering this object lets onAPICallback promote
        // or drop the queued controller.
        if(queueDeviceControl!=null && gameInfo!=null && queueDeviceControl.getGameInfo().getGid()==gameInfo.gid) {
            queueDeviceControl.registerQueueCallback(callback);
            queueDeviceControl.registerQueueCallback(this);
            queueManager.registerQueueMoniter(queueDeviceControl);
            // The game was put into the cache by loadGameInfo when onQueue created
            // queueDeviceControl, so this lookup normally finds it.
            GameInfoInner gameInfoInner = gameInfoCache.get(gameInfo.gid);
            QueuePlayInfo queuePlayInfo = new QueuePlayInfo(gameInfoInner, queueDeviceControl.getDeviceInfo(), positionID);
            // The queue info that came back with the device response is passed on, together with
            // the optional params and the current interface flag.
            queueManager.joinQueue(newApi, queuePlayInfo, queueDeviceControl.getDeviceInfo().getQueueInfo(), params);
            return true;
        }
        return false;
    }

    /**
     * 退出排队(退出本次申请的队列)
     */
    public void exitQueue() {
        // Leaves the server queue, stops monitoring, and clears queueDeviceControl so that a later
        // queue result is accepted instead of -1009.
        queueManager.exitQueue(newApi);
        queueManager.unregisterQueueMoniter(queueDeviceControl);
        queueDeviceControl = null;
    }

    public String getSoFilePath() {
        return soFilePath;
    }

    public void setSoFilePath(String soFilePath) {
        this.soFilePath = soFilePath;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    /**
     * 获取当前sdk版本号
     * @return 三段式
     */
    public String getSdkVersion() {
        return "1.6.2";
    }

    public Map<String, String> getDeviceMockInfo() {
        return deviceMockInfo;
    }

    /**
     * getDeviceMockInfo returns this same map, so entries added or removed here are visible to
     * anyone already holding it.
     */
    public void addDeviceMockInfo(String key, String value) {
        this.deviceMockInfo.put(key, value);
    }

    public void removeDeviceMockInfo(String key) {
        this.deviceMockInfo.remove(key);
    }

    /**
     * 队列加速
     * @param rank 排名
     * @param params
     */
    public void accelerateQueue(int rank, HashMap<String, Object> params) {
        // Forwards the rank and params with the interface flag chosen at init.
        queueManager.accelerateQueue(newApi, rank, params);
    }

    /**
     * 申请云手机资源
     * @param gameInfo 游戏信息
     * @param joinQueuePolicy 排队策略
     * @param mockInfos 设备信息mock
     * @param callback 申请结果回调, 1000代表申请成功, 1003代表进入排队, 负数为失败
     * @param deviceStateListener 设备状态监听器
     */
    public void applyCloudDevice(GameInfo gameInfo, boolean joinQueuePolicy, HashMap<String,
            String> mockInfos, APICallback<DeviceControl> callback, DeviceStateListener deviceStateListener) {
        checkInitialized();

        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        // The same order as the token path: network first, then a live controller (-1005), before
        // any device is requested.
        if (deviceControl != null && !deviceControl.isReleased()) {
            callback.onAPICallback(null, -1005);
            return;
        }

        // gameInfo is dereferenced here, so a null gameInfo throws NullPointerException once the
        // earlier checks pass.
        StatReporter.onEvent(context, "prpgp", gameInfo.pkgName);
        // Captured so onSuccess can report how long device acquisition took.
        final long requestTimestamp = System.currentTimeMillis();

        deviceManager.acquireDevice(newApi, DeviceInfo.DeviceType.GAME, gameInfo, joinQueuePolicy, mockInfos,new DeviceManager.DeviceHandleCallback() {
            @Override
            public void onFail(int code) {
                StatReporter.onCategoryEvent(context, "game", "prpgpf", gameInfo.pkgName, code);
                // Maps DeviceManager failure codes: 1 to -1001, 2 to -1003, and anything else to
                // -1004. For example, code 5 gives -1004.
                if(code==1) {
                    callback.onAPICallback(null, -1001);
                } else if (code==2) {
                    callback.onAPICallback(null, -1003);
                } else {
                    callback.onAPICallback(null, -1004);
                }
            }

            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                // The game is resolved only after the device is granted. If that fails, the device
                // is not wrapped, deviceControl stays unchanged and the caller gets -1007.
                GameInfoInner gameInfoInner = loadGameInfo(gameInfo);
                if(gameInfoInner==null) {
                    callback.onAPICallback(null, -1007);
                    return;
                }
                // Elapsed milliseconds since the request started, sent as a timing event keyed by
                // package name.
                long timeused = System.currentTimeMillis() - requestTimestamp;
                StatReporter.onTimingEvent(context, "gadt", gameInfo.pkgName, timeused);
                // Assigned before the callback, so code running inside the callback already sees
                // this controller as the live one.
                deviceControl = new DeviceControlImpl(context, gameInfoInner, deviceInfo, null, newApi, false, deviceStateListener);
                callback.onAPICallback(deviceControl, 1000);

                // State code 3002 is delivered only after the success callback has returned.
                if(deviceStateListener!=null) {
                    deviceStateListener.onStateCodeCallback(3002);
                }
            }

            @Override
            public void onQueue(DeviceInfo deviceInfo) {
                // Only one queued request may exist at a time. A second queue result is rejected
                // with -1009 until exitQueue or a 1007/1008 status clears the field.
                if(queueDeviceControl!=null) {
                    // 不允许排队(直到释放上一次队列的资源)
                    callback.onAPICallback(null, -1009);
                    return;
                }
                GameInfoInner gameInfoInner = loadGameInfo(gameInfo);
                if(gameInfoInner==null) {
                    callback.onAPICallback(null, -1007);
                    return;
                }
                // Created with the queue flag set and returned with 1003. The caller is expected
                // to call joinQueue with the same game next.
                queueDeviceControl = new DeviceControlImpl(context, gameInfoInner, deviceInfo, null, newApi, true, deviceStateListener);
                callback.onAPICallback(queueDeviceControl, 1003);
            }
        });
    }

    @Override
    public void onAPICallback(QueueRankInfo data, int statusCode) {
        // 1007 promotes the queued controller to the current one and 1008 discards it. Any other
        // status leaves both fields as they are.
        if (statusCode == 1007) {
            // 排队成功, 排队设备转为当前设备
            deviceControl = queueDeviceControl;
            queueDeviceControl = null;
        } else if (statusCode == 1008) {
            queueDeviceControl = null;
        }
    }

    /**
     * 申请云手机资源
     * @param deviceInfo 设备信息(手动填)
     * @param callback 申请结果回调, 1000代表申请成功
     * @param devState 设备状态监听器
     */
    public void applyCloudDevice(DeviceInfo deviceInfo, final APICallback<DeviceControl> callback, DeviceStateListener devState) {
        // This manual overload skips the initialization, network and live-device checks. It builds
        // a game record holding only the package name and replaces deviceControl unconditionally.
        GameInfoInner gameInfoInner = new GameInfoInner();
        gameInfoInner.setDemoPkgName(deviceInfo.getPkgName());
        gameInfoInner.setPkgName(deviceInfo.getPkgName());
        DeviceControlImpl devCtr = new DeviceControlImpl(context, gameInfoInner, deviceInfo, null, newApi, false, devState);
        deviceControl = devCtr;
        callback.onAPICallback(devCtr, 1000);

        if(devState!=null) {
            devState.onStateCodeCallback(3002);
        }
    }

    /**
     * 申请云手机资源(重载, 不排队)
     * @param gameInfo 游戏信息
     * @param callback 申请结果回调
     */
    public void applyCloudDevice(GameInfo gameInfo, APICallback<DeviceControl> callback) {
        // Delegates with joinQueuePolicy false.
        this.applyCloudDevice(gameInfo, false, callback);
    }

    private void checkInitialized() {
        // Guard used by the query and apply methods, so calling them before any init fails fast
        // with an exception instead of reaching the network.
        if (!ready.get()) {
            throw new IllegalStateException("SDK not initialized, please call 'init' method first");
        }
    }

    /**
     * 获取本地缓存游戏的信息(如本地没有则从远程添加到本地缓存)
     * @param gid 游戏id
     * @return
     */
    private GameInfoInner loadGameInfo(int gid) {
        // Cache first. A failed remote query is not cached, so the next call tries the server
        // again.
        GameInfoInner gameInfoInner = gameInfoCache.get(gid);
        if (gameInfoInner == null) {
            if (newApi) {
                gameInfoInner = GameRequest.queryGameInfo(context, gid);
            } else {
                gameInfoInner = OldGameRequest.queryGameInfo(context, gid);
            }
            if (gameInfoInner == null) {
                return null;
            }
            gameInfoCache.put(gid, gameInfoInner);
        }
        return gameInfoInner;
    }

    /**
     * 获取本地缓存游戏的信息(如本地没有则从远程添加到本地缓存)
     * @param gameInfo 游戏信息
     * @return
     */
    private GameInfoInner loadGameInfo(GameInfo gameInfo) {
        GameInfoInner gameInfoInner = gameInfoCache.get(gameInfo.gid);
        if (gameInfoInner == null) {
            if (newApi) {
                gameInfoInner = GameRequest.queryGameInfo(context, gameInfo.gid);
            } else {
                gameInfoInner = OldGameRequest.queryGameInfo(context, gameInfo.gid);
            }
            if (gameInfoInner == null) {
                return null;
            }
            // User id and uuid are copied only on a cache miss. A game already cached by a query
            // method keeps the values it had.
            gameInfoInner.setUserID(gameInfo.userID);
            gameInfoInner.setUuid(gameInfo.uuid);
            gameInfoCache.put(gameInfo.gid, gameInfoInner);
        }
        return gameInfoInner;
    }

    public MemberLevel getMemberLevel() {
        return memberLevel;
    }

    /**
     * 设置用户vip等级
     *
     * @param memberLevel 等级(参见MemberLevel定义, 默认值为NORMAL)
     */
    public void setMemberLevel(MemberLevel memberLevel) {
        this.memberLevel = memberLevel;
    }
}
