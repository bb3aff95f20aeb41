/*
 * Runs one cloud-streamed game session on screen and, alongside it, an optional download of the
 * game's installable package. Startup waits for three separate results before it applies for a
 * remote device and streams into the play container: the merged game info from a server request,
 * the GameBoxManager init callback and a play-time check. RunCloudGameHandler collects these
 * results in any order. mRunStatus is the shared state, and play-state callbacks move it to
 * playing, released or error. Reloads and game changes restart the whole sequence, but only from
 * error or released. Network changes, ping updates and an event-bus channel feed into the running
 * session, and onDestroy removes the receiver and observer that onCreate registered.
 */
package kp.cloud.game.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.R;
import kp.cloud.game.analytic.MonitorEvent;
import kp.cloud.game.databus.DataBus;
import kp.cloud.game.download.DownloadManager;
import kp.cloud.game.msg.MsgHandler;
import kp.cloud.game.net.AppInfoConfig;
import kp.cloud.game.net.IRequestCallback;
import kp.cloud.game.net.RequestGameInfoTask;
import kp.cloud.game.receiver.NetworkConnChangeReceiver;
import kp.cloud.game.ui.base.IErrorView;
import kp.cloud.game.ui.base.ILoadingView;
import kp.cloud.game.utils.ChannelUtils;
import kp.cloud.game.utils.DensityUtil;
import kp.cloud.game.utils.DeviceUtils;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.NetUtils;
import kp.cloud.game.utils.ProferencesUtils;
import kp.cloud.game.utils.StringUtil;
import kp.cloud.game.utils.TToast;

import renranex.game.kit.APICallback;
import renranex.game.kit.APIConstants;
import renranex.game.kit.EventReporter;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.PlayDataListener;
import renranex.game.kit.PlayStateListener;

import org.json.JSONObject;

/**
 * Game play activity
 */
public class PlayActivity extends Activity implements PlayStateListener, PlayDataListener {
    private static final String TAG = "PlayActivity";
    
    /**
     * Intent extra keys read by initParams; the corp ID and game extras are required, and the
     * params extra is optional.
     */
    public static final String EXTRA_CORPID = "extra.corpid";
    public static final String EXTRA_GAME = "extra.game";
    public static final String EXTRA_PARAMS = "extra.params";


    
    /**
     * MSG_RUN_GAME carries one startup bit in Message.obj, and MSG_RELOAD_GAME asks the handler to
     * restart the sequence.
     */
    private static final int MSG_RUN_GAME   = 101;
    private static final int MSG_RELOAD_GAME = 102;
    

    /**
     * Bit flags OR-ed into RunCloudGameHandler.succOpt; RUN_GAME_OPT_FINISHED is 1|2|4 = 7, so a
     * device is applied for only after info load, SDK init and the time check have each reported.
     */
    private static final int RUN_GAME_OPT_INFO_LOADED      = 1;
    private static final int RUN_GAME_OPT_INIT             = 2;
    private static final int RUN_GAME_CHECK_TIME              = 4;
    private static final int RUN_GAME_OPT_FINISHED         = 7;


    /**
     * Values held in mRunStatus. runCloudGame treats the numeric range 201 to 204 as an attempt in
     * progress, so new in-progress states must fall inside it, while 301 and 401 allow a restart.
     */
    private static final int STATUS_ERROR           = 401;
    private static final int STATUS_RELEASE         = 301;
    private static final int STATUS_PERPARE         = 201;
    private static final int STATUS_APPLY           = 202;
    private static final int STATUS_START           = 203;
    private static final int STATUS_PLAYING         = 204;

    public String mCorpID;
    protected GameInfo mGameInfo;
    private Params mParams;
    
    protected ViewActionHelper mViewHelper;
    /**
     * Starts at 0, which matches no state, so the first runCloudGame call passes its in-progress
     * guard.
     */
    private int mRunStatus;
    protected ViewGroup mContentView;
    private FrameLayout mVideoContainer;

    protected GameController mDeviceControl;
    private boolean mCreateFinished;

    private RunCloudGameHandler mRunCloudGameHandler;

    /**
     * Both handleDownload and the network receiver read this; the receiver uses only this value,
     * while handleDownload also accepts a stored flag.
     */
    private boolean mIsWifiAutoDownload;//是否开启wifi自动下载，默认为true

    private MsgHandler mCloudMsgHandler;
    private Observer<String> mThridMsgObserver;
    private NetworkConnChangeReceiver mNetChangeReceiver;

    /**
     * Ping statistics over windows of ten samples, filled by doRttValue; rttMin starts at
     * Integer.MAX_VALUE so the first sample of a window always becomes the minimum.
     */
    private int rttIndex;
    private int rttMax;
    private int rttMin = Integer.MAX_VALUE;
    private int rttTotalValue;


    /**
     * Full immersive flags, applied when play succeeds and again by the listener set in
     * setFullScreen whenever the system bars change visibility.
     */
    private int systemUi = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    protected String experienceFinishTips = "您免费云体验已用完，\n请更新完整移动端继续游戏";//云体验提示文案
    protected boolean checkGamePlayTime = false;//云体验进入之前是否需要检查

    /**
     * Set by changeGame so the next device release reloads with the new game instead of staying
     * stopped; onPlayRelease clears it.
     */
    private boolean mChangeGame = false;

    /**
     * Filled by initVideoSize with resizeWidth as the short side and resizeHeight as the long
     * side; resizeVideoContainer swaps them for landscape.
     */
    int resizeWidth = 0;
    int resizeHeight = 0;

    /**
     * A subclass can clear this to stop the download view from showing by itself once play starts.
     */
    protected boolean isDownloadViewVisible = true;
    /**
     * Passes download events to the view helper, but only for the current game's download URL.
     */
    private DownloadManager.ICallback mDownloadCallback = new DownloadManager.ICallback() {
        // Last status seen, so the completion toast appears only on a direct STARTED to FINISHED
        // step and not when a finished state is reported again.
        private int preStatus;
        @Override
        public void updateDownloadStatus(int statusCode, String downloadUrl, String status) {
            if (downloadUrl == null) return;
            Logger.info(TAG, "updateDownloadStatus:"+statusCode);
            if(mGameInfo != null){
                if (downloadUrl.equals(mGameInfo.downloadUrl)) {
                    try {
                        if (mViewHelper != null) {
                            mViewHelper.updateDownloadStatus(statusCode, status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // finished right after downloading
            if(statusCode == DownloadManager.STATE_FINISHED && preStatus == DownloadManager.STATE_STARTED){
                TToast.showCenterToast(getApplicationContext(),getString(R.string.game_down_finish_remind_tips),0);
            }

            // Saved after the check so the comparison above always sees the previous call's
            // status.
            preStatus = statusCode;
        }

        @Override
        public void updateDownloadProgress(long fileSize, long downloadSize, String downloadUrl) {
            if (downloadUrl == null) return;
            double fs = Double.parseDouble(fileSize + "");
            double ds = Double.parseDouble(downloadSize + "");
            // Whole percent, truncated toward zero; for example 25 MB of 100 MB gives 25 and the
            // text "25%".
            int percent = (int) ((ds / fs) * 100);
            String percentText = percent + "%";
            if(mGameInfo != null){
                if (downloadUrl.equals(mGameInfo.downloadUrl)) {
                    if (mViewHelper != null) {
                        mViewHelper.updateDownloadProgress(percent, percentText);
                    }
                }
            }
        }

        @Override
        public void updateDownloadRate(long rate) {
            if (mViewHelper != null) {
                mViewHelper.updateDownloadRate(rate);
            }
        }
    };
    private DownloadManager downloadManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.setEnableLog(true);//设置打印日志开关
        // Without a corp ID and a game, the activity only shows a toast and returns, leaving
        // views, helper and handler null; onCreateFinished and onDestroy check for that.
        if (!initParams()) {
            Toast.makeText(getApplicationContext(), "请传入游戏参数！",Toast.LENGTH_LONG).show();
            return;
        }
        // set orientation and full screen
        setOrientation();
        // Must run before setContentView, because the requestWindowFeature call inside it is only
        // accepted before content is added.
        setFullScreen();

        // Created before the view helper, which receives it through setDownloadManager.
        downloadManager = new DownloadManager(getApplication());
        downloadManager.setCallback(mDownloadCallback);

        // Set content view
        setContentView(R.layout.activity_play);
        mContentView = findViewById(R.id.content_view);
        mVideoContainer = findViewById(R.id.play_container);



        // Create ViewHelper
        ImageView mPlayBgLayout = findViewById(R.id.iv_bg);
        mViewHelper = new ViewActionHelper(this,mIsWifiAutoDownload);
        mViewHelper.initView(mContentView ,mPlayBgLayout);
        mViewHelper.setDownloadManager(downloadManager);
        // Registers the network receiver and the event-bus observer; onDestroy removes both
        // through the no-argument unregisterReceiver.
        registerReceiver();
        // Cleared just before the call so that onCreateFinished runs its body on this first pass.
        mCreateFinished = false;
        onCreateFinished();
    }
    
    protected void onCreateFinished() {
        // Runs its body only once, even if called again later, and not before onCreate has set
        // up the views (a subclass may call it early or after onCreate returned early).
        if (mCreateFinished || mViewHelper == null) return;
        // handleDownload later reads the delay-hide and download-rate settings from AppInfoConfig.
        AppInfoConfig.loadConfig(this, mCorpID);
        runCloudGame();
        //发送playgame页面显示事件
        EventReporter.sendEvent("ACTIVITY_PLAYGAME_DISPLAY", null);//播放游戏页面显示
        // A failure while building or sending this report is swallowed, so it does not stop
        // startup.
        try {
            boolean wiFi = NetUtils.isWiFi(PlayActivity.this);
            JSONObject json = new JSONObject();
            json.put("wifi",wiFi ? 1:0);
            json.put("position","onDisplay");
            EventReporter.sendEvent("INFO_NET_TYPE",json);
        }catch (Exception e){
        }
        mCreateFinished = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle changes are passed to the device controller only once a device has been
        // applied for.
        if (mDeviceControl != null) mDeviceControl.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mDeviceControl != null) mDeviceControl.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if (mDeviceControl != null) mDeviceControl.stopGame();
        if(mViewHelper != null)mViewHelper.destoryView();
        if(downloadManager != null){
            if (downloadManager.getDownloadState() == DownloadManager.STATE_STARTED){//如果下载管理器的下载状态是开始，意味着用户退出时游戏依然在下载，此时发送事件
                EventReporter.sendEvent("SERVICE_DOWNLOAD_BEHIND");//service后台下载
            }
            downloadManager.deinit();
        }
        EventReporter.sendEvent("ACTIVITY_PLAYGAME_DESTORY", null);//播放游戏页面销毁
    }
    
    @Override
    public void onBackPressed() {
        // While playing, the helper may show an exit dialog, and a true result means the dialog
        // took the press and the activity stays open. In every other state, back finishes at once.
        if (mRunStatus == STATUS_PLAYING) {
            if(mViewHelper != null && mViewHelper.showExitDialog()){
                return;
            }
        }
        finish();
    }
    
    /**
     * A params extra that fails to cast is ignored and replaced by an empty Params, so mParams is
     * never null afterwards. Returns true only when both the corp ID and the game info are
     * present.
     */
    private boolean initParams() {
        mCorpID = getIntent().getStringExtra(EXTRA_CORPID);
        mGameInfo = getIntent().getParcelableExtra(EXTRA_GAME);
        if (getIntent().hasExtra(EXTRA_PARAMS)) {
            try {
                mParams = (Params) getIntent().getSerializableExtra(EXTRA_PARAMS);
            } catch(Exception e) {
            }
        }
        if (mParams == null) mParams = new Params();
        mIsWifiAutoDownload = mParams.get("wifiAutoDownload", true);
        return (mCorpID != null && mGameInfo != null);
    }



    
    /**
     * Begins a new attempt with a fresh handler, so the bitmask and its running flag start from
     * zero, then fires the three startup steps, whose results may arrive in any order.
     */
    private void runCloudGame() {
        // Returns while an attempt is preparing, applying, starting or playing; from 0, released
        // or error it goes on.
        if (mRunStatus > 0 && mRunStatus >= STATUS_PERPARE && mRunStatus <= STATUS_PLAYING) {
            return;
        }
        mRunStatus = STATUS_PERPARE;
        mViewHelper.setPlayStart();
        mRunCloudGameHandler = new RunCloudGameHandler(this);
        // show loading info
        mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_START, "");
        loadGameInfo();
        initSdk();
        checkGamePlayTime();
    }
    
    /**
     * Initializes GameBoxManager for the corp ID. Success posts the init bit; any other state
     * marks error and shows it, and the mask can then never reach 7, so no device is applied for.
     */
    private void initSdk() {
        GameBoxManager.setDebug(true);
        mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_UPDATE, "正在设备初始化...");
        initCallbakc = new APICallback<String>(){

            @Override
            public void onAPICallback(int state, String msg) {
                Log.i(TAG, "init sdk :" + state +",," + msg);
                if (state == APIConstants.INIT_SDK_SUCCESS) {
                    Log.i(TAG, msg == null ? "success" : msg);
                    mRunCloudGameHandler.sendMessage(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME, RUN_GAME_OPT_INIT));
                } else {
                    mRunStatus = STATUS_ERROR;
                    Logger.error("GamePlay", "初始化游戏失败,code = " + state + ", msg = " + msg);
                    mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_ERROR, "初始化游戏失败,请稍后再试");
                }
            }
        };
        GameBoxManager.getInstance().init(getApplication(), mCorpID, initCallbakc);


    }

    private APICallback<String> initCallbakc = null;

    /**
     * Requests server info for the intent's package name and merges it into mGameInfo. The info
     * bit is posted even when the result is null, so a failed request does not block startup and
     * the game runs with the intent's fields.
     */
    private void loadGameInfo(){

            try {
                mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_LOADINFO, "获取游戏信息...");
                new RequestGameInfoTask(PlayActivity.this).setRequestCallback(new IRequestCallback<GameInfo>() {
                    @Override
                    public void onResult(GameInfo res, int erroCode) {
                        if (res != null) {
                            try {
                                // Server values overwrite most fields, but a download URL, SDK
                                // type, ad mode or ext map already set by the caller is kept.
                                mGameInfo.gid = res.gid;
                                mGameInfo.pkgName = res.pkgName;
                                mGameInfo.name = res.name;
                                mGameInfo.iconUrl = res.iconUrl;
                                mGameInfo.coverUrl = res.coverUrl;
                                if(mGameInfo.downloadUrl == null || mGameInfo.downloadUrl.length()<=0 ) {
                                    mGameInfo.downloadUrl = res.downloadUrl;
                                }
                                mGameInfo.playCount = res.playCount;
                                mGameInfo.totalTime = res.totalTime;
                                mGameInfo.usedTime = res.usedTime;
                                mGameInfo.kpGameId = res.kpGameId;
                                mGameInfo.enableDownload = res.enableDownload;
                                mGameInfo.mockSleepTime = res.mockSleepTime;
                                mGameInfo.kpUnionGame = res.kpUnionGame;
                                mGameInfo.recoverCloudData = res.recoverCloudData;
                                mGameInfo.enterRemind = res.enterRemind;
                                mGameInfo.exitRemind = res.exitRemind;
                                mGameInfo.downloadApkSize = res.downloadApkSize;

                                // keep a caller-chosen SDK type
                                if (mGameInfo.useSDK == GameInfo.SdkType.DEFAULT) {
                                    mGameInfo.useSDK = res.useSDK;
                                }
                                if (mGameInfo.showAd == GameInfo.GAME_AD_SHOW_AUTO) {
                                    mGameInfo.showAd = res.showAd;
                                }

                                // The server ext map is copied only when the caller gave none; a
                                // non-empty caller map is not merged with it.
                                if (mGameInfo.ext == null || mGameInfo.ext.size() <=0) {
                                    mGameInfo.ext = new HashMap<String, String>();
                                    if (res.ext != null) mGameInfo.ext.putAll(res.ext);
                                }
                            } catch (Exception e) {
                                Logger.error("GamePlay", e.getMessage());
                            }
                        }
                        // Runs before the info bit is posted, so the manager is set up with the
                        // merged URL before any device is applied for.
                        initDownloadManager();
                        mRunCloudGameHandler.sendMessage(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME, RUN_GAME_OPT_INFO_LOADED));
                    }
                }).execute(mCorpID, mGameInfo.pkgName);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
    }

    /**
     * Does nothing unless there is a download URL and enableDownload is 1. A non-empty channel
     * goes into the URL after percent-decoding; for example %7BCHANNEL%7D decodes to {CHANNEL} and
     * is replaced by the channel string.
     */
    private void initDownloadManager(){
        if(StringUtil.isEmpty(mGameInfo.downloadUrl) || mGameInfo.enableDownload != 1){
            return;
        }
        String channel = ChannelUtils.getChannel(this);
        if(!StringUtil.isEmpty(channel)){
            try {
                String newUrl = URLDecoder.decode(mGameInfo.downloadUrl, "UTF-8")
                        .replace("{CHANNEL}", channel);
                Log.i("GamePlay", "newUrl:" + newUrl);
                mGameInfo.downloadUrl = newUrl;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Also after a game change, so the manager follows the new game.
        if (downloadManager!=null) {
            downloadManager.init(mGameInfo, null);
        }
    }


    /**
     * Posts the time-check bit at once. Because the method is protected, a subclass can override
     * it to post RUN_GAME_CHECK_TIME later, which holds back applyCloudPhone until then.
     */
    protected void checkGamePlayTime(){
        mRunCloudGameHandler.sendMessage(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME, RUN_GAME_CHECK_TIME));
    }
    
    /**
     * Builds the kit's game description from mGameInfo, with foreground and background timeouts
     * taken from params (defaults 300 and 180), and applies for a cloud device.
     */
    private void applyCloudPhone() {
        mRunStatus = STATUS_APPLY;
        renranex.game.kit.GameInfo gameInfo = new renranex.game.kit.GameInfo();
        gameInfo.name = mGameInfo.name;
        gameInfo.id= "" + mGameInfo.gid;
        gameInfo.pkgName = mGameInfo.pkgName;
        gameInfo.foregroundTimeout = mParams.get("gameTimeoutFont", 300);
        gameInfo.backgroundTimeout = mParams.get("gameTimeoutBack", 60*3);
        mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_APPLYDEVICE, "正在连接设备...");
        GameBoxManager.getInstance().applyCloudDevice(PlayActivity.this, gameInfo,new APICallback<GameController>() {

            @Override
            public void onAPICallback(int state, GameController info) {
                // Stored before the checks so that a destroyed activity can still stop the device
                // it received.
                mDeviceControl = info;
                Logger.error(TAG, "Apply device code: " + state);
                // Success requires both code 1201 and a non-null controller. A device that comes
                // after onDestroy is released at once, as nothing else would stop it.
                if (isDestroyed()) {
                    if (mDeviceControl != null) mDeviceControl.stopGame();
                } else if (state == APIConstants.APPLY_DEVICE_SUCCESS && mDeviceControl != null) {
                    startGame();
                } else {
                    mRunStatus = STATUS_ERROR;
                    mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_ERROR, getErrorMsg(state));
                }
            }
        });
    }
    
    /**
     * Marks start, wires the state, data and cloud-message listeners, sends device mock info, then
     * streams into the play container. A malformed vmsMockInfo param skips the mock message but
     * not the game start.
     */
    private void startGame() {
        if (mDeviceControl == null) return;
        mRunStatus = STATUS_START;
        // create comunicatior helper
        mCloudMsgHandler = new MsgHandler(this, mCorpID, mGameInfo.pkgName);
        // register listener
        mDeviceControl.registerPlayStateListener(this);
        mDeviceControl.registerPlayDataListener(this);
        mDeviceControl.registerCloudMessageListener(mCloudMsgHandler);
        try {
            JSONObject mockInfo;
            String vmsMockInfo = mParams.get("vmsMockInfo", null);
            if (vmsMockInfo != null) {
                mockInfo = new JSONObject(vmsMockInfo);
            } else {
                mockInfo = new JSONObject();
            }
            try {
                // Written into the caller's JSON, so it replaces any androidId the param carried.
                mockInfo.put("androidId", DeviceUtils.getAndroidId(getApplicationContext()));
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
            mDeviceControl.sendVmsMockMsg(mockInfo.toString());
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        // start game
        mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_RUNGAME, "启动游戏...");
        mDeviceControl.startGame(PlayActivity.this, R.id.play_container);
    }
    
    @Override
    public void onPlayState(int state, String msg) {
        Log.i(TAG, "code: " + state + ", msg: " + msg);
        // Only start success and release are named; every other code goes to onPlayError.
        if (state == APIConstants.GAME_START_SUCCESS) {
            onPlaySuccess();
        } else if (state == APIConstants.DEVICE_RELEASE_SUCCESS) {
            onPlayRelease();
        } else {
            onPlayError(state);
        }
    }
    
    private void onPlaySuccess() {
        mRunStatus = STATUS_PLAYING;
        mViewHelper.setPlaySuccess(mDeviceControl,mGameInfo);
        // Sized only after play starts; initVideoSize falls back to screen size if the content
        // view has no size yet.
        initVideoSize();
        try {
            getWindow().getDecorView().setSystemUiVisibility(systemUi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGameInfo != null) {
            handleDownload();
        }
    }
    
    /**
     * Ends the cloud message channel. If changeGame asked for a new game, it clears the flag and
     * reloads, which reloadGame allows because the state is now released.
     */
    private void onPlayRelease() {
        mRunStatus = STATUS_RELEASE;
        mViewHelper.setPlayStop();
        if (mCloudMsgHandler != null) {
            mCloudMsgHandler.destory();
            mCloudMsgHandler = null;
        }
        if (mChangeGame) {
            mChangeGame = false;
            reloadGame();
        }
    }
    
    /**
     * Start failures show on the loading view, code 1304 shows on the playing error view with code
     * 202, and all other codes show as a generic playing error; the remote game is then stopped in
     * every case.
     */
    private void onPlayError(int erro) {
        mRunStatus = STATUS_ERROR;
        if(erro == APIConstants.GAME_START_ERROR){
            String topErrorShow = "" ;
            topErrorShow = "游戏启动失败("+ erro+")";
            mViewHelper.showLoadingStatus(ILoadingView.STATUS_LOADING_ERROR,topErrorShow);
        }else if(erro == 1304){
            String topErrorShow = "" ;
            topErrorShow = getErrorMsg(erro);
            mViewHelper.showPlayingError(202, topErrorShow);
        } else {
            String text = getErrorMsg(erro);
            mViewHelper.showPlayingError(IErrorView.STATUS_PLAYING_ERROR, text);
        }
        if (mDeviceControl != null) {
            mDeviceControl.stopGame();
        }
    }

    
    /**
     * Works only from error or released. The restart is posted, so the handler checks the state
     * again on the main looper before calling runCloudGame.
     */
    public void reloadGame() {
        if (mRunStatus == STATUS_ERROR || mRunStatus == STATUS_RELEASE) {
            mRunCloudGameHandler.sendEmptyMessage(MSG_RELOAD_GAME);
        }
    }

    

    /**
     * Ignores null or gid 0. While playing it stops the device and lets the release callback
     * reload. Otherwise it calls reloadGame now, which does nothing unless the state is error or
     * released, and leaves mChangeGame set for a later release.
     */
    public void changeGame(GameInfo gameInfo) {
        try {
            if(gameInfo != null && gameInfo.gid != 0){
                //发送切换游戏事件
                EventReporter.sendEvent("EXITLIST_GAME_CLICK");//退出页面切换游戏
                mChangeGame = true;
                mGameInfo = gameInfo;
                if (mDeviceControl != null && mRunStatus == STATUS_PLAYING) {
                    mDeviceControl.stopGame();
                } else {
                    reloadGame();
                }
            }
        } catch(Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    private void initVideoSize() {
        try {
            if (mDeviceControl == null) {
                return;
            }
            // Fixed stream size, short side 1080 by long side 1920, giving a short-to-long ratio
            // of 0.5625.
            int[] videoSize = new int[]{1080, 1920};
            int videoShortSide = videoSize[0];
            int videoLongSide = videoSize[1];

            int containerWidth = mContentView.getWidth();
            int containerHeight = mContentView.getHeight();
            // The view may not be laid out yet and report zero, so the screen size is used
            // instead.
            if (containerWidth <= 0 || containerHeight <= 0) {
                containerWidth = DensityUtil.getScreenWidth(this);
                containerHeight = DensityUtil.getScreenHeight(this);
            }

            int containerShortSide = containerWidth < containerHeight ? containerWidth : containerHeight;
            int containerLongSide = containerWidth >= containerHeight ? containerWidth : containerHeight;
            
            float videoRatio = (float) (videoLongSide < videoShortSide ? videoLongSide : videoShortSide) 
                                / (float) (videoLongSide >= videoShortSide ? videoLongSide : videoShortSide);
            float containerRatio = (float) containerShortSide / (float) containerLongSide;
            // Example: a 1920x1200 container has ratio 0.625, above the video's, so the long side
            // stays 1920 and the short side becomes 1080. A 2400x1080 container has ratio 0.45, so
            // the short side stays 1080 and the long side becomes 1920.
            if (videoRatio < containerRatio) {
                resizeHeight = containerLongSide;
                resizeWidth = (int)(( (float) containerLongSide) * videoRatio);
            } else {
                resizeWidth = containerShortSide;
                resizeHeight = (int) (( (float) containerShortSide) / videoRatio);
            }
            // Native size is used only when gameVideoScale is 1; any other value fills the parent.
            resizeVideoContainer(mGameInfo.gameVideoScale == 1);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }
    
    /**
     * Puts the long side across in landscape and down in portrait. An undefined orientation, or
     * sizes not yet computed, leave the layout as it is.
     */
    public void resizeVideoContainer(boolean nativeSize) {
        try {
            if (nativeSize) {
                int orientation = getResources().getConfiguration().orientation;
                if (resizeWidth > 0 && resizeHeight > 0) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
                        layoutParams.width = resizeHeight;
                        layoutParams.height = resizeWidth;
                        mVideoContainer.setLayoutParams(layoutParams);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
                        layoutParams.width = resizeWidth;
                        layoutParams.height = resizeHeight;
                        mVideoContainer.setLayoutParams(layoutParams);
                    }
                }
            } else {
                ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoContainer.setLayoutParams(layoutParams);
            }
        } catch(Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    
    public void recordCloudVideo() {
        EventReporter.sendEvent("RECORD_CLICK_STARTBTN");//录屏点击开始按钮
    }

    /**
     * The download view shows by itself only when downloads are enabled, the URL passes
     * StringUtil's check and isDownloadViewVisible is still true.
     */
    private void handleDownload(){
        boolean gameHideDelay = AppInfoConfig.getGameDelayHide(this);
        boolean downRateShow = AppInfoConfig.getGameDownRateShow(this);
        boolean autoShow = false;
        if(mGameInfo != null && mGameInfo.enableDownload == 1 &&
                !StringUtil.isDownloadUrlError(mGameInfo.downloadUrl) && isDownloadViewVisible){
            autoShow = true;
        }
        if(mViewHelper != null){
            mViewHelper.initDownloadView(downRateShow,autoShow,gameHideDelay);
        }
        if(downloadManager != null && downloadManager.isInited()){
            int downloadState = downloadManager.getDownloadState();

            boolean wiFi = NetUtils.isWiFi(this);
            // A finished package offers install and ends here. Otherwise, on Wi-Fi, a download
            // starts if auto download is on or the stored kp_download_start flag is true.
            if(downloadState == DownloadManager.STATE_FINISHED){
                if(mViewHelper!= null){
                    mViewHelper.updateDownloadStatus(DownloadManager.STATE_FINISHED,"立即安装");
                    mViewHelper.showDownloadDialog(DownloadManager.STATE_FINISHED);
                }
                return;
            }
            if(wiFi && downloadState != DownloadManager.STATE_FINISHED){
                //判断是否可以wifi自动下载
                boolean downloadStartFlag = ProferencesUtils.getBoolean(this, "kp_download_start", false);
                if (mIsWifiAutoDownload || downloadStartFlag) {
                    TToast.showCenterToast(getApplicationContext(),getString(R.string.game_down_wifi_auto_start_tips),0);
                    downloadManager.startDownload();
                }
            }
        }
    }

    public Params getGameParams() {
        return mParams;
    }

    @Override
    public void onPlayInfo(String s) {

    }

    @Override
    public void onPingUpdate(int ping) {
        // Each ping updates the on-screen value, feeds the ten-sample statistics and is passed to
        // the download manager.
        if (!isFinishing()) {
            mViewHelper.onPingChanged(ping);
            doRttValue(ping);
            if (downloadManager != null) {
                downloadManager.updateGameDelay(ping);
            }
        }
       
    }

    @Override
    public boolean onNoOpsTimeout(int type, long duration) {
        // Stops the game and shows the idle-timeout error for any timeout type, then returns true.
        Logger.info("GamePlay","onNoOpsTimeout() type = " + type+", timeout = " + duration);


        if(mDeviceControl != null){
            mDeviceControl.stopGame();
        }


        mViewHelper.showPlayingError(IErrorView.STATUS_PLAYING_ERROR, getString(R.string.error_game_timeout_noops));
        return true;
    }
    
    public void sendCloudMessage(String msg) {
        // Both overloads do nothing until a device controller exists.
        if (mDeviceControl != null) mDeviceControl.sendCloudMessage(msg);
    }
    
    public void sendCloudMessage(String mainCode, String data) {
        if (mDeviceControl != null) mDeviceControl.sendCloudMessage(mainCode, data);
    }

    private void registerReceiver() {
        registerNetReceiver();
        registerThirdMsgObserver();
    }

    private void unregisterReceiver() {
        unregisterNetChangeReceiver();
        unregisterThirdMsgObserver();
    }


    /**
     * Forwards strings posted on the thirdMsgSend bus channel to the cloud game. Text that is not
     * a JSON object is dropped; valid text is re-serialized before sending and reported in its
     * original form. observeForever binds the observer to no lifecycle, so
     * unregisterThirdMsgObserver must remove it.
     */
    private void registerThirdMsgObserver() {
        if (mThridMsgObserver == null) {
            mThridMsgObserver = (msg) -> {
                JSONObject msgJson = null;
                try {
                    msgJson = new JSONObject(msg);
                } catch (Exception e) {
                }
                if (msgJson == null) return;
                sendCloudMessage(msgJson.toString());
                //添加云消息发送埋点
                try {
                    JSONObject rptMsg = new JSONObject();
                    rptMsg.put("data", msg);
                    EventReporter.sendEvent("THIRDMSG_SEND_START", rptMsg);
                } catch(Exception e) {}
            };
        }
        DataBus.get().with("thirdMsgSend", String.class).observeForever(mThridMsgObserver);
    }

    private void unregisterThirdMsgObserver() {
        if (mThridMsgObserver != null) {
            DataBus.get().with("thirdMsgSend", String.class).removeObserver(mThridMsgObserver);
            mThridMsgObserver = null;
        }
    }
    private void registerNetReceiver() {
        //register for net receiver
        mNetChangeReceiver = new NetworkConnChangeReceiver((int networkStatus, boolean wifiActive, boolean isFirstTime)->{
            try {
                //do report
                JSONObject json = new JSONObject();
                json.put("wifi",wifiActive ? 1:0);
                json.put("position","onChange");
                json.put("mobileToWifi",isFirstTime ? 1:0);
                EventReporter.sendEvent("INFO_NET_TYPE",json);
            }catch (Exception e){
            }

            // Unlike handleDownload, only the wifiAutoDownload param counts here, not the stored
            // kp_download_start flag, and only while the state is playing.
            if(wifiActive && mRunStatus == STATUS_PLAYING){
                if(downloadManager != null && mGameInfo != null && mGameInfo.downloadUrl != null && downloadManager.isInited()){
                    int downloadState = downloadManager.getDownloadState();
                    //判断是否可以wifi自动下载
                    if (mIsWifiAutoDownload && downloadState != DownloadManager.STATE_FINISHED) {
                        downloadManager.startDownload();
                    }
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeReceiver, intentFilter);
    }
    
    private void unregisterNetChangeReceiver() {
        // Exceptions are swallowed, so an unregister with no matching register does not crash
        // onDestroy.
        try {
            if (mNetChangeReceiver != null) {
                unregisterReceiver(mNetChangeReceiver);
                mNetChangeReceiver = null;
            }
        }catch (Exception e){

        }
    }
    
    private void setFullScreen() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Whenever the bars change visibility, the full immersive flags are set again.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                getWindow().getDecorView().setSystemUiVisibility(systemUi);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void setOrientation() {
        // gameOrientation 0, the default, forces landscape and 1 forces portrait; any other value
        // requests no orientation.
        int orientation = mParams.get("gameOrientation", 0);
        if (orientation == 0) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (orientation == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Collects ten samples, reports max, min and integer average on the tenth, and resets at the
     * start of the next call. Example: 40, 42, 45, 50, 38, 44, 41, 60, 39, 47 sum to 446, giving
     * max 60, min 38 and average 44.
     */
    private void doRttValue(int value) {
        if (rttIndex >= 10) {
            rttIndex = 0;
            rttMax = 0;
            rttMin = Integer.MAX_VALUE;
            rttTotalValue = 0;
        }
        if (value > rttMax) rttMax = value;
        if (value < rttMin) rttMin = value;
        rttTotalValue += value;
        rttIndex += 1;
        if (rttIndex >= 10) {
            int rttAvg = rttTotalValue / 10;
            HashMap<String, String> extMap = new HashMap<String, String>();
            extMap.put("rttMax", "" + rttMax);
            extMap.put("rttMin", "" + rttMin);
            extMap.put("rttAvg", "" + rttAvg);
            MonitorEvent.sendGmNetEvent(extMap);
        }
    }

    /**
     * Turns a kit status code into the text shown to the user; code 1304 gives the same text as
     * experienceFinishTips, and unknown codes give a generic service message.
     */
    private String getErrorMsg(int erroCode){
        String topError;
        switch (erroCode) {
            case APIConstants.INIT_SDK_SUCCESS:
                topError = "SDK初始化成功";
                break;
            case APIConstants.INIT_SDK_NOT_INIT:
                topError = "SDK初始化失败";
                break;
            case APIConstants.ERROR_SDK_PARAMS:
                topError = "SDK参数错误";
                break;
            case APIConstants.APPLY_DEVICE_ERROR:
                topError = "申请设备失败，请稍后再试";
                break;
            case APIConstants.APPLY_DEVICE_BUSY:
                topError = "试玩人数过多，请稍后再试";
                break;
            case APIConstants.ERROR_NETWORK:
                topError = "网络错误，请检查网络后再试";
                break;
            case APIConstants.ERROR_GAME_INFO:
                topError = "游戏信息错误";
                break;
            case APIConstants.ERROR_CALL_API:
                topError = "接口调用错误";
                break;
            case 1304:
                topError = "您免费云体验已用完，\n请更新完整移动端继续游戏";
                break;
            default:
                topError = "服务异常，请稍后再试";
                break;
        }
        return topError;
    }

    /**
     * Runs on the main looper, so bit merging and the apply decision happen on the UI thread
     * whichever thread posts. The weak reference lets a pending message outlive the activity
     * without keeping it alive.
     */
    static class RunCloudGameHandler extends Handler {
        private final WeakReference<PlayActivity> ref;
        private boolean running;
        private int succOpt;
        
        private RunCloudGameHandler(PlayActivity activity) {
            super(Looper.getMainLooper());
            succOpt = 0;
            running = false;
            ref = new WeakReference<PlayActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RUN_GAME) {
                // apply the device once all startup steps have reported
                int opt = ((Integer) msg.obj).intValue();
                // OR makes repeated reports harmless, since a bit already set leaves the mask
                // unchanged.
                succOpt |= opt;
                // The running flag makes applyCloudPhone happen at most once per handler. A reload
                // builds a new handler, so the mask and the flag start from zero again. A destroyed
                // activity applies no device, as nothing would stop it.
                if (succOpt == RUN_GAME_OPT_FINISHED && !running) {
                    if (ref != null && ref.get() != null && !ref.get().isDestroyed()) {
                        running = true;
                        ref.get().applyCloudPhone();
                    }
                }
            } else if (msg.what == MSG_RELOAD_GAME) {
                // The state is checked again because it may have changed between posting and
                // handling; the field is cleared and runCloudGame then builds the replacement
                // handler.
                if (ref != null && ref.get() != null) {
                    if (ref.get().mRunStatus == STATUS_ERROR || ref.get().mRunStatus == STATUS_RELEASE) {
                        ref.get().mRunCloudGameHandler = null;
                        ref.get().runCloudGame();
                    }
                }
            }
        }
    }
}
