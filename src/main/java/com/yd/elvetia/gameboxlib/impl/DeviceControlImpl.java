/*
 * Runs one cloud-device play session on top of the MCI play SDK, from SDK initialisation through
 * rendering, input, data messages and release. startGame records the launch settings and calls
 * initSDK; a successful init posts MSG_INIT to the main-thread handler, doInit attaches the view
 * and builds the PlaySdkManager in initManager, and a later MSG_START_DEVICE applies the remaining
 * settings and starts playback. stopGame stops the manager and posts MSG_RELEASE, so teardown also
 * runs on the main thread. Most setters only store fields that take effect at the next doInit or
 * start message. One Timer both stops play when the remaining time runs out and drives the
 * once-a-second countdown ticks; queue results can swap in a new device before the session starts.
 */
package com.yd.elvetia.gameboxlib.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.baidu.operationsdk.commonlib.OperationAction;
import com.mci.play.MCISdkView;
import com.mci.play.PlayInitListener;
import com.mci.play.PlaySdkManager;
import com.mci.play.SWDataSourceListener;
import com.mci.play.SWPlayInfo;
import com.mci.play.SWPlayer;
import com.mci.play.log.MCILog;
import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.DeviceStateListener;
import com.yd.elvetia.gameboxlib.GameBoxManager;
import com.yd.elvetia.gameboxlib.GamePadKey;
import com.yd.elvetia.gameboxlib.QueueRankInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceInfo;
import com.yd.elvetia.gameboxlib.impl.model.DeviceToken;
import com.yd.elvetia.gameboxlib.impl.model.GameInfoInner;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;
import com.yd.elvetia.gameboxlib.impl.model.QueueRankInfoInner;
import com.yd.elvetia.gameboxlib.impl.net.ServerUrl;
import com.yd.elvetia.gameboxlib.impl.queue.QueueManager;
import com.yd.elvetia.gameboxlib.impl.threadpool.DxOptThreadPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import elvetia.gamebox.LoginMessageBuilder;
import elvetia.gamebox.ChannelConfig;
import elvetia.gamebox.TransparentMessageCodec;
import elvetia.gamebox.SdkLogger;
import elvetia.gamebox.DurationTimer;
import elvetia.gamebox.NetworkUtil;
import elvetia.gamebox.GameDelayTracer;
import elvetia.gamebox.StatReporter;
import elvetia.gamebox.MainThreadPoster;

/**
 * Holds the state of a single session: the player manager and its view, the device and game data,
 * the start callback and the listeners. Setters such as setUseCloudMouse, setForcePortrait,
 * setAdjustCloudMouse, setVideoLevels and setNoOpsTimeout must be called before startGame to have
 * any effect, because their values are read only in initManager or in MSG_START_DEVICE.
 */
public class DeviceControlImpl extends DeviceControl {

  private static final String TAG = "DeviceControl";
  private static final String CHECK_LIB_URL = "https://libcheck.example";
  private Context mAppContext;
  private Activity mActivity;
  /**
   * Container looked up by mContainerId in doInit; release detaches the view from it.
   */
  private ViewGroup mContentGroup;
  private PlaySdkManager mPlaySdkManager;
  /**
   * Created once and reused: later inits only move it into the new container, and release only
   * detaches it.
   */
  private MCISdkView mciSdkView;
  private RedFingerSDKListener mRedFingerSDKListener;

  protected DeviceInfo mDeviceInfo;
  private DeviceToken mDeviceToken;
  private DeviceManager mDeviceManager;

  /**
   * Taken in the constructor, not at start, so both the stop time and the countdown count the
   * remaining time from construction.
   */
  private long mDeviceStartTime;
  private GameInfoInner mGameInfo;
  private APICallback<String> mCallBack;
  /**
   * The no-operation timeouts reach the manager only when both this and mBackgroundTimeout are
   * greater than zero.
   */
  private long mForegroundTimeout;
  private long mBackgroundTimeout;
  /**
   * Values of -1 or below keep the manager's default rotation; the shorter startGame overloads
   * pass 0.
   */
  private int mRotation;
  private int mContainerId;

  private static final int MSG_INIT = 1;
  private static final int MSG_START_DEVICE = 2;
  private static final int MSG_RELEASE = 3;
  private static final int MSG_REMIND_TIME = 4;
  /**
   * Error codes in onTransparentMsg that mark a received message and a failed send.
   */
  private static final int TRANSPARENT_MSG_SUCCESS = 231;
  private static final int TRANSPARENT_MSG_FAILED = 232;
  private static final String TRANSFER_DATA_SERVICE = "com.baidu.cloud.service";

  /**
   * Exact array lengths that sendSensorInputData requires for location and pressure samples;
   * arrays of any other length are dropped.
   */
  private static final int LOCATION_DATA_LENGTH = 8;
  private static final int PRESSURE_DATA_LENGTH = 3;

  private DeviceStateListener mStateListener;
  /**
   * Set by the first rendered frame; after that, each onConnected reports code 1002 as a
   * reconnect.
   */
  private boolean isPlaySuccessed = false;
  private DurationTimer mStartDuration;
  private GameDelayTracer mGameDelayTracer;
  private DataTransferListener mDataTransferListener;
  private SensorSamplerListener mSensorSamplerListener;
  private PlayListener mPlayListener;
  private TimeCountDownListener mTimeCountDownListener;
  /**
   * Compared with the remaining time in milliseconds, so 60000 means the listener starts hearing
   * ticks in the last minute; zero or less reports every tick.
   */
  private int mTimeCountDownThreshold = 0;
  /**
   * Set at the start of doRelease, even when waiting in the queue causes teardown to be skipped.
   */
  private AtomicBoolean isReleased = new AtomicBoolean(false);

  /**
   * Guarded by its own monitor when callbacks are added or notified; each callback object is added
   * once.
   */
  private final List<APICallback<QueueRankInfo>> mQueueQueryCallback = new ArrayList<>();

  /**
   * Set in initSDK and used to measure the time until the first frame for the grtt statistic.
   */
  private volatile long mStartLaunchTime;
  /**
   * While true, startGame is refused and doRelease skips all teardown; a queue result that
   * delivers a device clears it.
   */
  private volatile boolean watingQueue = false;
  private volatile boolean isNewPass = true;

  private GameQualityInfo mGameQualityInfo;
  private List<GameQualityInfo> mGameQualityInfoList;
  private boolean mSdkOrientation;
  private Integer mAutoControlVideoQuality = 0;
  /**
   * A null value means the setting was never given, and initManager leaves the manager's default
   * in place.
   */
  private Integer mTimes;
  private Boolean mUseCloudMouse;
  private Boolean mIsForcePortrait;
  private Boolean mOpenLog = false;
  private String mLaunchData;
  /**
   * Checked in initManager: GAME starts the demo package name and any other type starts the
   * regular package name.
   */
  private DeviceInfo.DeviceType mDeviceType = DeviceInfo.DeviceType.GAME;
  /**
   * A new timer is created on each doInit; release cancels it, and so does its own end-time task.
   */
  private Timer mTimer;

  /**
   * Runs init, start, release and countdown steps one at a time on the main looper, in the order
   * they were posted.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_INIT:
          doInit();
          break;
        case MSG_START_DEVICE:
          // A release that ran after init has already ended the session.
          if (mPlaySdkManager == null) {
            break;
          }
          // Launch data is handed over as extra data before start(); null or empty data is
          // skipped.
          if (!TextUtils.isEmpty(mLaunchData)) {
            mPlaySdkManager.setExtraData(2, mLaunchData);
          }

          if (mForegroundTimeout > 0 && mBackgroundTimeout > 0) {
            mPlaySdkManager.setNoOpsTimeOut(mForegroundTimeout, mBackgroundTimeout);
          }
          // 添加红手指Log信息
          if (mOpenLog) {
            MCILog.addLogSwitchTypes("14");
            MCILog.addLogSwitchTypes("20");
          }

          // Set from an int, so this runs on every start and passes 0 unless
          // setAutoControlVideoQuality changed it.
          if (mAutoControlVideoQuality != null) {
            mPlaySdkManager.setAutoControlVideoQuality(mAutoControlVideoQuality);
          }

          if (mRotation > -1) {
            mPlaySdkManager.setDefaultRotation(mRotation);
          }
          // All settings in this case are applied before start() within the same message.
          mPlaySdkManager.setBusinessType(2);
          mPlaySdkManager.start();
          break;
        case MSG_RELEASE:
          // Holds the params given to stopGame; stopGame() without arguments leaves it null.
          Object result = msg.obj;
          if (result == null) {
            doRelease(null);
          } else {
            doRelease((HashMap<String, Object>) result);
          }
          break;
        case MSG_REMIND_TIME:
          // Posted once a second by the countdown task, so the listener is called on the main
          // thread.
          notifyTimeCountDown();
          break;
      }
    }
  };

  /**
   * Convenience form with an empty game info, no token, no queue and no state listener, so the
   * token is built from the device info JSON.
   */
  public DeviceControlImpl(Context context, DeviceInfo deviceInfo, boolean isNewPass) {
    this(context, new GameInfoInner(), deviceInfo, null, isNewPass, false, null);
  }

  public DeviceControlImpl(Context context, GameInfoInner gameInfo, DeviceInfo deviceInfo,
      String token, boolean isNewPass, boolean waitingQueue, DeviceStateListener stateListener) {
    mAppContext = context;
    mDeviceInfo = deviceInfo;
    mDeviceStartTime = System.currentTimeMillis();
    mGameInfo = gameInfo;
    mDeviceManager = new DeviceManager(mAppContext);
    // Must come after mGameInfo and mDeviceInfo are assigned, because the token reads the game id
    // and the device JSON.
    createDeviceToken(token);
    watingQueue = waitingQueue;
    this.isNewPass = isNewPass;
    mStateListener = stateListener;
  }

  /**
   * Builds a new token object each time: the gid comes from the game info, and the token text is
   * the given value, or the device info JSON when the value is null or empty. A queue-assigned
   * device calls this again with "" to rebuild it.
   */
  private void createDeviceToken(String token) {
    mDeviceToken = new DeviceToken();
    if (mGameInfo != null) {
      mDeviceToken.setGid(mGameInfo.getGid());
    }

    if (TextUtils.isEmpty(token)) {
      mDeviceToken.setToken(mDeviceInfo.buildJson());
    } else {
      mDeviceToken.setToken(token);
    }
  }

  /**
   * Reached only after SDK init succeeds. If the activity is gone or finishing, or the container
   * id finds no view, neither the manager nor the start message is created, but the end-time timer
   * is still scheduled.
   */
  private void doInit() {
    SdkLogger.debug(TAG, "DeviceControl doInit");

    mGameDelayTracer = new GameDelayTracer();
    mRedFingerSDKListener = new RedFingerSDKListener();

    if (mActivity != null && !mActivity.isFinishing()) {
      mContentGroup = mActivity.findViewById(mContainerId);
      if (mContentGroup != null) {
        // The view is created once and reused on later inits, moved into this start's container.
        if (mciSdkView == null) {
          mciSdkView = new MCISdkView(mActivity);
        }
        if (mciSdkView.getParent() != mContentGroup) {
          if (mciSdkView.getParent() != null) {
            ((ViewGroup) mciSdkView.getParent()).removeView(mciSdkView);
          }
          mContentGroup.addView(mciSdkView);
        }
        // Needs mciSdkView already attached, because setParams in initManager receives it.
        initManager();
        // Start is not called here: a UI task from the thread pool posts MSG_START_DEVICE, so
        // start runs as a later handler message.
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
          @Override
          public void run() {
            mHandler.sendEmptyMessage(MSG_START_DEVICE);
          }
        });
      }
    }

    // stop playing once the remaining time is used up
    mTimer = new Timer();
    // The remaining time is in seconds. For example, a start time of 1,000,000 ms and 300 seconds
    // remaining give an end time of 1,300,000 ms. java.util.Timer runs a task at once when its
    // date is already past.
    long endTime = mDeviceStartTime + mGameInfo.getRemainingTime() * 1000;
    SdkLogger.debug(TAG, "DeviceControl scheduleTimer endTime = " + new Date(endTime));
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // No manager exists when no view was found, or after a release.
        PlaySdkManager manager = mPlaySdkManager;
        if (manager != null) {
          manager.stop();
        }
        // Cancelling the timer also discards any countdown tick task scheduled on it.
        mTimer.cancel();
      }
    }, new Date(endTime));
  }

  private void doRelease(HashMap<String, Object> params) {
    SdkLogger.debug(TAG, "DeviceControl doRelease");
    // The flag is set before the queue check, so isReleased reports true even when nothing is torn
    // down.
    isReleased.set(true);

    if (!watingQueue) {
      mActivity = null;
      if (mPlaySdkManager != null) {
        // The field is cleared so that a pending MSG_START_DEVICE and the timer task both find no
        // manager afterwards.
        mPlaySdkManager.release();
        mPlaySdkManager = null;
      }
      if (mDeviceManager != null && mDeviceInfo != null) {
        // Passes the stopGame params through to the device release.
        mDeviceManager.releaseDevice(
            isNewPass, mDeviceInfo, mGameInfo, params, null);
      }

      mDataTransferListener = null;
      mTimeCountDownListener = null;
      mRedFingerSDKListener = null;

      // The view is only detached and kept for reuse by the next doInit.
      if (mciSdkView != null) {
        if (mContentGroup != null) {
          mContentGroup.removeView(mciSdkView);
        }
      }

      if (mTimer != null) {
        mTimer.cancel();
      }

      if (mGameDelayTracer != null) {
        mGameDelayTracer.reset();
      }

      SdkLogger.debug(TAG, "stop doRelease");
      // The start callback gets code 1011 once and is then dropped.
      if (mCallBack != null) {
        mCallBack.onAPICallback("Release Success", 1011);
        mCallBack = null;
      }
    }
  }

  /**
   * Sets the log path first when logging is on, records the launch time, and starts SDK
   * initialisation; everything after that continues in the init callback.
   */
  private void initSDK() {
    if (mOpenLog) {
      SdkLogger.debug(TAG, "initSDK() ");
      String logPath =
          Environment.getExternalStorageDirectory().getPath() + "/Redfinger/Log";
      GameBoxManager.getInstance(this.mAppContext).setLogFilePath(logPath);
    }

    mStartLaunchTime = System.currentTimeMillis();
    String logPath = GameBoxManager.getInstance(this.mAppContext).getLogFilePath();
    String soPath = GameBoxManager.getInstance(this.mAppContext).getSoFilePath();
    // mAppContext must be an Application, since the cast throws ClassCastException for any other
    // Context.
    PlaySdkManager.init((Application) mAppContext, soPath, 1,
        mOpenLog, new PlayInitListener() {
          @Override
          public void initCallBack(int state, String errStr) {
            // State 0 means success and continues on the handler with MSG_INIT; any other state
            // reports -1006 to the start callback.
            if (state == 0) {
              mHandler.sendEmptyMessage(MSG_INIT);
            } else {
              mCallBack.onAPICallback("SDK init failed", -1006);
            }
          }
        }, CHECK_LIB_URL, ServerUrl.DISTRIBUTE_CHANNEL, ServerUrl.SUB_CHANNEL,
        ChannelConfig.getChannel(), TextUtils.isEmpty(logPath) ? null : logPath);
  }

  /**
   * With sdkOrientation the activity is given to the manager; otherwise null is passed. Optional
   * mouse and portrait settings are applied only when they were set. The session parameters are
   * then built as JSON, and setParams binds the view and the listener.
   */
  private void initManager() {
    if (mSdkOrientation) {
      mPlaySdkManager = new PlaySdkManager(this.mActivity, false);
    } else {
      mPlaySdkManager = new PlaySdkManager(null, false);
    }

    if (mIsForcePortrait != null) {
      mPlaySdkManager.setForcePortrait(mIsForcePortrait);
    }

    if (mUseCloudMouse != null) {
      mPlaySdkManager.setUseCloudMouse(mUseCloudMouse);
    }

    if (mTimes != null) {
      mPlaySdkManager.setAdjustCloudMouse(mTimes);
    }
    JSONObject resultObj = new JSONObject();
    try {
      String pkgName;
      if (DeviceInfo.DeviceType.GAME == mDeviceType) {
        pkgName = mGameInfo.getDemoPkgName();
      } else {
        pkgName = mGameInfo.getPkgName();
      }
      resultObj.put("padCode", mDeviceInfo.getDeviceId());
      resultObj.put("resultCode", 0);
      // The device token must be JSON object text. If it is not, the JSONException is caught below
      // and setParams is skipped, which leaves a manager without parameters.
      JSONObject tokenObj = new JSONObject(mDeviceInfo.getToken());
      resultObj.put("resultInfo", tokenObj);
      // 通过自定义设置
      if (mGameQualityInfo != null) {
        mPlaySdkManager.setVideoLevel(mGameQualityInfo.game2SWPlayer());
      } else {
        // A list from setVideoLevels replaces the device info's qualities, so later reads see it
        // too.
        if (mGameQualityInfoList != null) {
          mDeviceInfo.setGameQualityInfos(mGameQualityInfoList);
        }
        if (mDeviceInfo.getGameQualityInfos() != null
            && mDeviceInfo.getGameQualityInfos().size() > 0) {
          // Converts each quality in order. For example, three infos become levels 0, 1 and 2.
          SWPlayInfo.VideoLevel[] videoLevels =
              new SWPlayInfo.VideoLevel[mDeviceInfo.getGameQualityInfos().size()];
          for (int i = 0; i < mDeviceInfo.getGameQualityInfos().size(); i++) {
            videoLevels[i] = mDeviceInfo.getGameQualityInfos().get(i).game2SWPlayer();
          }
          mPlaySdkManager.setVideoLevels(videoLevels);
        }
      }
      mPlaySdkManager.setParams(resultObj.toString(), pkgName,
          1,
          0,
          mciSdkView, mRedFingerSDKListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shared by the first frame (1001) and later reconnects (1002). Each call reports the statistic,
   * marks success, stops the delay tracer and forwards the code to the start callback.
   */
  private void onGamePlayingSuccess(String errorMsg, int errorCode) {
    SdkLogger.info(TAG, String.format("onGamePlayingSuccess() totalTime %s ",
        mStartDuration.toString()));
    StatReporter.report(mAppContext, "game", "prgc",
        mGameInfo.getPkgName());
    isPlaySuccessed = true;
    mGameDelayTracer.stop();
    mCallBack.onAPICallback(errorMsg, errorCode);
  }

  @Override
  public void startGame(Activity activity, int containerId, APICallback<String> callBack) {
    // Defaults: no launch data, rotation 0, SDK-controlled orientation.
    this.startGame(null, activity, containerId, callBack);
  }

  @Override
  public void startGame(String launchData, Activity activity, int containerId,
      APICallback<String> callBack) {
    startGame(launchData, activity, containerId, 0, true, callBack);
  }

  @Override
  public void startGame(Activity activity, int containerId, int rotation,
      APICallback<String> callBack) {
    startGame(null, activity, containerId, rotation, true, callBack);
  }

  @Override
  public void startGame(String launchData, Activity activity, int containerId, int rotation,
      boolean sdkOrientation, APICallback<String> callBack) {
    // While queued, the call is refused with -1008 and none of the launch settings are stored.
    if (watingQueue) {
      callBack.onAPICallback("waiting device queue", -1008);
      return;
    }
    mRotation = rotation;
    mLaunchData = launchData;
    mSdkOrientation = sdkOrientation;
    mActivity = activity;
    mContainerId = containerId;
    // Stored before initSDK because the asynchronous init and handler steps read these fields
    // later.
    mCallBack = callBack;

    SdkLogger.info(TAG, "startAcquirePhone() mAcquireDeviceRequested = %b", true);

    // Timing starts here and feeds the grt statistic in stopGame and the success logs.
    mStartDuration = new DurationTimer();
    //SDK 初始化
    initSDK();
  }

  @Override
  public void stopGame() {
    stopGame(null);
  }

  /**
   * Stops the manager at once on the caller's thread. The release is queued on the handler, so it
   * runs after any messages already posted, such as a pending start.
   */
  @Override
  public void stopGame(HashMap<String, Object> params) {
    // The statistic is sent only when a start was attempted.
    if (mStartDuration != null) {
      StatReporter.report(mAppContext, "grt", mGameInfo.getPkgName(),
          mStartDuration.getDuration());
    }

    if (mPlaySdkManager != null) {
      mPlaySdkManager.stop();
    }

    Message message = Message.obtain();
    message.obj = params;
    message.what = MSG_RELEASE;
    mHandler.sendMessage(message);
  }

  @Override
  public void pause() {
    if (mPlaySdkManager != null) {
      mPlaySdkManager.pause();
    }
  }

  @Override
  public void resume() {
    if (mPlaySdkManager != null) {
      mPlaySdkManager.resume();
    }
  }

  @Override
  public void switchQuality(int value) {
    SdkLogger.debug("VideoConfig", "switchQuality---" + value);
    mPlaySdkManager.setVideoLevel(value);
  }

  @Override
  public void sendKeyEvent(int keyCode) {
    // press, then release
    mPlaySdkManager.sendKeyEvent(0, keyCode);
    mPlaySdkManager.sendKeyEvent(1, keyCode);
  }

  @Override
  public void sendKeyEvent(int event, int keyCode) {
    mPlaySdkManager.sendKeyEvent(event, keyCode);
  }

  @Override
  public void setUseCloudMouse(boolean cloudMouse) {
    mUseCloudMouse = cloudMouse;
  }

  @Override
  public void setAudioSwitch(boolean isOpen) {
    mPlaySdkManager.audioPauseOrResume(isOpen);
  }

  @Override
  public void setGameQualityList(List<GameQualityInfo> gameQualityInfos) {
    // Lists that are null or shorter than three entries are ignored; a two-entry list, for
    // example, changes nothing.
    if (null == gameQualityInfos || gameQualityInfos.size() < 3) {
      return;
    }
    // Written to the device info, where initManager reads it when no single level has been set.
    mDeviceInfo.setGameQualityInfos(gameQualityInfos);
  }

  @Override
  public void setAutoControlVideoQuality(int autoControl) {
    mAutoControlVideoQuality = autoControl;
  }

  @Override
  public void setGamePadKey(GamePadKey gamePadKey) {
    if (gamePadKey != null) {
      // Menu, back and home are sent as fixed key codes with a press and a release; any other
      // gamepad key sends only a press with its own key value.
      if (gamePadKey == GamePadKey.GAMEPAD_MENU) {
        // 遥控器：菜单
        sendKeyEvent(139);
      } else if (gamePadKey == GamePadKey.GAMEPAD_BACK) {
        // 遥控器：返回
        sendKeyEvent(158);
      } else if (gamePadKey == GamePadKey.GAMEPAD_HOME) {
        // 遥控器：主页
        sendKeyEvent(172);
      } else {
        mPlaySdkManager.sendKeyEvent(0, gamePadKey.getKey());
      }
    }
  }

  @Override
  public String getDeviceId() {
    // Returns an empty string when no device info exists.
    if (mDeviceInfo == null) {
      return "";
    }
    return mDeviceInfo.getDeviceId();
  }

  @Override
  public DeviceInfo getDeviceInfo() {
    return mDeviceInfo;
  }

  @Override
  public void mockDeviceInfo() {
    if (mDeviceManager != null) {
      String pkgName = "";
      if (mGameInfo != null) {
        pkgName = mGameInfo.getPkgName();
      }
      // Uses an empty package name when there is no game info.
      mDeviceManager.mockDeviceInfo(
          mDeviceInfo, pkgName, isNewPass);
    }
  }

  @Override
  public String getDeviceToken() {
    // Serialises mDeviceToken. setDeviceToken changes the device info's token instead, so the
    // token text returned here stays the same.
    return DeviceToken.buildJson(mDeviceToken);
  }

  @Override
  public void setDeviceToken(String token) {
    // Null or empty tokens are ignored. The new token becomes the resultInfo that initManager
    // parses at the next start.
    if (TextUtils.isEmpty(token)) {
      return;
    }
    if (mDeviceInfo != null) {
      mDeviceInfo.setToken(token);
    }
  }

  @Override
  public void setForcePortrait(boolean forcePortrait) {
    mIsForcePortrait = forcePortrait;
  }

  @Override
  protected GameInfoInner getGameInfo() {
    return mGameInfo;
  }

  @Override
  public void registerQueueCallback(APICallback<QueueRankInfo> callback) {
    // Null is ignored, and a callback already in the list, compared by identity, is not added
    // twice.
    if (null == callback) {
      return;
    }

    synchronized (mQueueQueryCallback) {
      for (APICallback<QueueRankInfo> c : mQueueQueryCallback) {
        if (c == callback) {
          return;
        }
      }
      mQueueQueryCallback.add(callback);
    }
  }

  @Override
  public void onQueueQueryResult(QueueManager.QueueStatus status,
      QueueManager.QueueOperateType operateType) {
    // While queuing, rank and wait time are sent with 1004 for interval updates, 1005 before
    // acceleration and 1006 after it; other operation types send nothing.
    if (status == QueueManager.QueueStatus.MSG_QUEUE_IS_QUEUING) {
      QueueRankInfoInner rankInfoInner = QueueManager.getInstance().getRankInfo();
      // No rank info yet means nothing is reported for this update.
      if (rankInfoInner == null) {
        return;
      }
      QueueRankInfo rankInfo = new QueueRankInfo();
      rankInfo.gameInfo = mGameInfo.createSimpleObject();
      rankInfo.queueRanking = rankInfoInner.queueRanking;
      rankInfo.queueWaitTime = rankInfoInner.queueWaitTime;
      if (operateType == QueueManager.QueueOperateType.INTERVAL_UPDATE) {
        SdkLogger.debug(TAG, "onQueueQueryResult interval update: " + rankInfoInner);
        notifyQueueQueryCallback(rankInfo, 1004);
      } else if (operateType == QueueManager.QueueOperateType.ACCELERATE_BEFORE) {
        SdkLogger.debug(TAG, "onQueueQueryResult accelerate before: " + rankInfoInner);
        notifyQueueQueryCallback(rankInfo, 1005);
      } else if (operateType == QueueManager.QueueOperateType.ACCELERATE_AFTER) {
        SdkLogger.debug(TAG, "onQueueQueryResult accelerate after: " + rankInfoInner);
        notifyQueueQueryCallback(rankInfo, 1006);
      }
    } else if (status == QueueManager.QueueStatus.MSG_QUEUE_HAS_DEVICE) {
      SdkLogger.debug(TAG, "onQueueQueryResult has device");
      // A delivered device replaces the current one, ends waiting and rebuilds the token from its
      // JSON, then reports 1007; without a device, 1009 is reported. The list is cleared because
      // the queue has reached an end state.
      DeviceInfo deviceInfo = QueueManager.getInstance().getDeviceInfo();
      if (deviceInfo != null) {
        mDeviceInfo = deviceInfo;
        watingQueue = false;
        createDeviceToken("");
        notifyQueueQueryCallback(null, 1007);
      } else {
        notifyQueueQueryCallback(null, 1009);
      }
      mQueueQueryCallback.clear();
    } else if (status == QueueManager.QueueStatus.MSG_QUEUE_NO_QUEUE) {
      // No queue reports 1010 and a successful exit reports 1008; both end the queue, so the list
      // is cleared.
      notifyQueueQueryCallback(null, 1010);
      mQueueQueryCallback.clear();
    } else if (status == QueueManager.QueueStatus.MSG_QUEUE_EXIT_SUCCESS) {
      notifyQueueQueryCallback(null, 1008);
      mQueueQueryCallback.clear();
    }
  }

  /**
   * Walks the list by index while holding its lock and removes null entries when it meets them.
   */
  private void notifyQueueQueryCallback(QueueRankInfo rankInfo, int code) {
    SdkLogger.debug(TAG, "notifyQueueQueryCallback rankInfo: " + rankInfo
        + ", QueueOperateType: " + code);
    synchronized (mQueueQueryCallback) {
      for (int i = 0; i < mQueueQueryCallback.size(); i++) {
        APICallback<QueueRankInfo> callback = mQueueQueryCallback.get(i);
        if (callback != null) {
          callback.onAPICallback(rankInfo, code);
        } else {
          mQueueQueryCallback.remove(mQueueQueryCallback.get(i));
        }
      }
    }
  }

  @Override
  public void sendSensorInputData(int sensorType, int sensorIndex, float... data) {
    // Types 202 to 205 and 213 need exactly three values; type 201 needs exactly eight and adds
    // the current time as a string. Wrong lengths and other types are dropped without notice.
    switch (sensorType) {
      case 202:
      case 203:
      case 204:
      case 205:
      case 213:
        if (data.length == PRESSURE_DATA_LENGTH) {
          mPlaySdkManager.sendSensorData(sensorIndex, data);
        }
        break;
      case 201:
        if (data.length == LOCATION_DATA_LENGTH) {
          mPlaySdkManager.sendLocationData(
              data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7],
              String.valueOf(System.currentTimeMillis()));
        }
        break;
    }
  }

  @Override
  public void sendSensorInputData(int type, int index, byte[] data) {
    // Types 199 and 212 are both sent as 212, type 211 is sent unchanged, and other types are
    // ignored.
    switch (type) {
      case 211:
        mPlaySdkManager.sendAVData(211, index, data);
        break;
      case 199:
      case 212:
        mPlaySdkManager.sendAVData(212, index, data);
        break;
    }
  }

  @Override
  public void setPlayListener(PlayListener listener) {
    mPlayListener = listener;
  }

  @Override
  public void openRedLog(boolean enable) {
    mOpenLog = enable;
  }

  /**
   * Receives player events and forwards them to the play listener, the state listener, the data
   * listener and the start callback. The timeout and ping paths post their listener calls through
   * MainThreadPoster.
   */
  private class RedFingerSDKListener extends SWDataSourceListener {

    @Override
    public void onOutputBright(float rate) {
      if (mPlayListener != null) {
        mPlayListener.onOutputBright(rate);
      }
    }

    @Override
    public void onTimeOut(int timeType, long timeOutTime) {
      // Error 8001 is reported at once. The play listener then decides on the posted runnable, and
      // a false result finishes the activity unless it is already finishing.
      if (mStateListener != null) {
        mStateListener.onErrorCodeCallback(8001);
      }
      MainThreadPoster.post(new Runnable() {
        @Override
        public void run() {
          SdkLogger.debug(TAG, "NoOpsTimeOut---type" + timeType + "--timeout----"
              + timeOutTime);
          if (mPlayListener != null) {
            boolean result = mPlayListener.onNoOpsTimeout(timeType, timeOutTime);
            if (!result && mActivity != null && !mActivity.isFinishing()) {
              mActivity.finish();
            }
          }
        }
      });
    }

    @Override
    public void onReconnecting(int state, int errcode) {
      SdkLogger.debug(TAG, "onReconnecting---errcode->" + errcode);
      if (mStateListener != null) {
        // 196628 maps to state 3004. Codes strictly between 262145 and 262276, plus 262293, 262294
        // and 65539, map to 3003; for example, 262145 itself maps to nothing. Any other code
        // produces no callback.
        if (errcode == 196628) {
          mStateListener.onStateCodeCallback(3004);
        } else if (errcode > 262145 && errcode < 262276 || errcode == 262293
            || errcode == 262294 || errcode == 65539) {
          mStateListener.onStateCodeCallback(3003);
        }
      }
    }

    @Override
    public void onPlayInfo(String info) {
      SdkLogger.debug(TAG, "onPlayInfo = " + info);
      try {
        JSONObject jsonObject = new JSONObject(info);
        // optInt yields 0 when rtt is missing; text that is not JSON is logged and the event is
        // dropped.
        final int ping = jsonObject.optInt("rtt");
        MainThreadPoster.post(new Runnable() {
          @Override
          public void run() {
            if (mPlayListener != null) {
              // Pings are recorded only while the tracer reports running; onGamePlayingSuccess
              // stops it.
              if (mGameDelayTracer != null && mGameDelayTracer.isRunning()) {
                mGameDelayTracer.record(ping);
              }
              if (mPlayListener != null) {
                mPlayListener.onPingUpdate(ping);
                mPlayListener.onPlayInfo(info);
              }
            }
          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onSensorInput(int sensorType, int state) {
      SdkLogger.debug(TAG, "onSensorInput = " + sensorType + "  state = " + state);
      if (mSensorSamplerListener != null) {
        mSensorSamplerListener.onSensorSamper(sensorType, state);
      }
    }

    @Override
    public void onVideoSizeChanged(int height, int width) {
      SdkLogger.debug(TAG, "onVideoSizeChanged = " + height + "  height = " + width);
      if (mPlayListener != null) {
        mPlayListener.onVideoSizeChanged(height, width);
      }
    }

    @Override
    public void onTransparentMsg(int errorcode, int mid, int and, String from, String content) {
      SdkLogger.debug(TAG, "onTransparentMsg = " + content + "  height = " + from);
      // Only received messages whose "and" value is 2 are processed; a failed send reports the
      // message id instead.
      if (errorcode == TRANSPARENT_MSG_SUCCESS) {
        if (and == 2) {
          // A message that decodes to no key/value pairs is treated as Base64 and delivered as raw
          // bytes.
          Map<String, String> params = TransparentMessageCodec.decode(content);
          if (null == params || params.isEmpty()) {
            // not a key/value message: hand over the raw bytes
            try {
              byte[] data = Base64.decode(content, Base64.DEFAULT);
              mDataTransferListener.onReceiveData(data);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return;
          }
          // A missing action is ignored. An unknown action name makes valueOf throw
          // IllegalArgumentException, which is caught and printed. CLOUD_LOGIN and CLIENT_AUTH
          // both lead to onAutoLogin.
          String action = params.get("action");
          if (!TextUtils.isEmpty(action)) {
            try {
              switch (OperationAction.valueOf(action)) {
                case CUSTOM_DATA:
                  if (mDataTransferListener != null) {
                    mDataTransferListener.onReceiveData(params);
                  }
                  break;
                case CLOUD_LOGIN:
                  if (mDataTransferListener != null) {
                    mDataTransferListener.onAutoLogin();
                  }
                  break;
                case CLIENT_AUTH:
                  if (mDataTransferListener != null) {
                    mDataTransferListener.onAutoLogin();
                  }
                  break;
                default:
                  if (mDataTransferListener != null) {
                    mDataTransferListener.onOtherData(params);
                  }
                  break;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } else if (errorcode == TRANSPARENT_MSG_FAILED) {
        if (mDataTransferListener != null) {
          mDataTransferListener.onSendFailed(mid);
        }
      }
    }

    /**
     * These control callbacks are accepted and ignored.
     */
    @Override
    public void onCopyToRemoteRes(int state) {
    }

    @Override
    public void onControlTime(int state) {
    }

    @Override
    public void onControlUserCount(int state) {
    }

    @Override
    public void onControlVideo(int state, int level) {
    }

    @Override
    public void onControlQueryAuthReq(int state) {
    }

    @Override
    public void onControlAuthChangeNotify(int state) {
    }

    @Override
    public void onScreenRotation(SWPlayer player, int screenRotation) {
      if (mStateListener != null) {
        // Rotation 0 is reported as state 30050 and any other value as 30051.
        if (screenRotation == 0) {
          mStateListener.onStateCodeCallback(30050);
        } else {
          mStateListener.onStateCodeCallback(30051);
        }
      }
    }

    @Override
    public void onRenderedFirstFrame(SWPlayer player, int height, int width) {
      // Reports state 3001 and success 1001, then grtt as the time since initSDK; for example,
      // 12,500 ms minus 10,000 ms gives 2,500.
      SdkLogger.debug(TAG, "RedFingerSDKListener onReceiverBuffer, timeused = "
          + String.valueOf(mStartDuration));

      if (mStateListener != null) {
        mStateListener.onStateCodeCallback(3001);
      }
      onGamePlayingSuccess("Play Success", 1001);
      StatReporter.report(mAppContext, "grtt",
          mGameInfo.getPkgName(), System.currentTimeMillis() - mStartLaunchTime);
    }

    @Override
    public void onConnected() {
      // 连接 成功
      if (isPlaySuccessed) {
        onGamePlayingSuccess("", 1002);
      }
    }

    @Override
    public void onDisconnected(int errCode) {
      SdkLogger.debug(TAG, "onDisconnected--errcode-->" + errCode);
      // 10010 is also reported to the state listener as error 8002.
      if (errCode == 10010) {
        if (mStateListener != null) {
          mStateListener.onErrorCodeCallback(8002);
        }
      }
      // Without a network the callback gets -1002 and a null message; otherwise the raw disconnect
      // code is forwarded.
      if (mAppContext != null && !NetworkUtil.isNetworkAvailable(mAppContext)) {
        mCallBack.onAPICallback(null, -1002);
      } else {
        mCallBack.onAPICallback("", errCode);
      }
    }
  }

  @Override
  public void sendMessageToDevice(Map<String, String> params) {
    // The shorter overloads pass checked = true.
    sendMessageToDevice(params, true);
  }

  @Override
  public void sendMessageToDevice(String packageName, Map<String, String> params) {
    sendMessageToDevice(packageName, params, true);
  }

  @Override
  public void sendMessageToDevice(OperationAction action, Map<String, String> params) {
    sendMessageToDevice(action, params, true);
  }

  @Override
  public void sendMessageToDevice(byte[] bytes) {
    // Raw bytes are sent to the fixed transfer service name instead of a package signature.
    mPlaySdkManager.sendTransparentMsgReq(1, bytes, TRANSFER_DATA_SERVICE);
  }

  @Override
  public void sendMessageToDevice(Map<String, String> params, boolean checked) {
    // The content is encoded as CUSTOM_DATA for the game package and signed with a value derived
    // from that same package name.
    String data = TransparentMessageCodec.encode(mGameInfo.getPkgName(),
        OperationAction.CUSTOM_DATA, params, checked);
    mPlaySdkManager.sendTransparentMsgReq(1, data,
        TransparentMessageCodec.getSignature(mGameInfo.getPkgName()));
  }

  @Override
  public void sendMessageToDevice(String packageName, Map<String, String> params,
      boolean checked) {
    String data = TransparentMessageCodec.encode(packageName, OperationAction.CUSTOM_DATA,
        params, checked);
    mPlaySdkManager.sendTransparentMsgReq(1, data,
        TransparentMessageCodec.getSignature(packageName));
  }

  @Override
  public void sendMessageToDevice(OperationAction action, Map<String, String> params,
      boolean checked) {
    String data = TransparentMessageCodec.encode(mGameInfo.getPkgName(), action, params, checked);
    mPlaySdkManager.sendTransparentMsgReq(1, data,
        TransparentMessageCodec.getSignature(mGameInfo.getPkgName()));
  }

  @Override
  public void setNoOpsTimeout(long foreGroundTimeout, long backGroundTimeout) {
    mForegroundTimeout = foreGroundTimeout;
    mBackgroundTimeout = backGroundTimeout;
  }

  @Override
  public void setAdjustCloudMouse(int times) {
    mTimes = times;
  }

  @Override
  public void sendLoginMessageToDevice(Map<String, String> params) {
    // Encoded as CLOUD_LOGIN with the encoder form that takes no checked flag.
    String data = TransparentMessageCodec.encode(mGameInfo.getPkgName(),
        OperationAction.CLOUD_LOGIN, params);
    mPlaySdkManager.sendTransparentMsgReq(1, data,
        TransparentMessageCodec.getSignature(mGameInfo.getPkgName()));
  }

  @Override
  public void sendLoginMessageToDevice(String params) {
    String data = LoginMessageBuilder.getInstance(mAppContext)
        .build(mGameInfo, params);
    // When the builder returns null, nothing is sent.
    if (null != data) {
      mPlaySdkManager.sendTransparentMsgReq(1, data,
          TransparentMessageCodec.getSignature(mGameInfo.getPkgName()));
    }
  }

  @Override
  public void setTimeCountDownListener(int threshold, TimeCountDownListener listener) {
    mTimeCountDownListener = listener;
    mTimeCountDownThreshold = threshold;
    // Ticks are scheduled only on a timer that already exists, so this must be called after
    // doInit; a later doInit creates a new timer without these ticks. Once the timer has been
    // cancelled, Timer.schedule throws IllegalStateException. Each call adds another one-second
    // task.
    scheduleCountDownTimer();
  }

  private void scheduleCountDownTimer() {
    if (mTimer != null) {
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          mHandler.sendEmptyMessage(MSG_REMIND_TIME);
        }
      },0, 1000);
    }
  }

  private void notifyTimeCountDown() {
    // Remaining milliseconds equal the remaining seconds times 1000 minus the time elapsed since
    // construction. For example, 300 s remaining and 290,500 ms elapsed give 9,500 ms; with a
    // threshold of 10,000 the listener gets 9, because the division truncates.
    long remaining = mGameInfo.getRemainingTime() * 1000
        - (System.currentTimeMillis() - mDeviceStartTime);
    // a threshold of zero or less reports every tick
    if (remaining <= mTimeCountDownThreshold || mTimeCountDownThreshold <= 0) {
      if (mTimeCountDownListener != null) {
        mTimeCountDownListener.countDown((int) (remaining / 1000L));
      }
    }
  }

  @Override
  public void registerSensorSamplerListener(SensorSamplerListener listener) {
    mSensorSamplerListener = listener;
  }

  @Override
  public void registerDataTransferListener(DataTransferListener listener) {
    mDataTransferListener = listener;
  }

  @Override
  public List<GameQualityInfo> getGameQualityInfos() {
    // Returns the server-provided quality list, or null when there is no device info.
    if (mDeviceInfo != null) {
      return mDeviceInfo.getServerGameQualityInfos();
    }
    return null;
  }

  @Override
  public int getDefaultGameLevel() {
    return mDeviceInfo.getDefaultGameQualityIndex();
  }

  @Override
  public void setVideoLevel(GameQualityInfo gameQualityInfo) {
    // Null is ignored. The level is stored for the next initManager and applied at once when a
    // manager exists.
    if (gameQualityInfo == null) {
      return;
    }

    mGameQualityInfo = gameQualityInfo;
    if (mPlaySdkManager != null) {
      mPlaySdkManager.setVideoLevel(gameQualityInfo.game2SWPlayer());
    }
  }

  @Override
  public void setVideoLevels(List<GameQualityInfo> levels) {
    // Applied only at the next initManager and only when no single level was set; null keeps the
    // device info's current list.
    mGameQualityInfoList = levels;
  }

  @Override
  public boolean isReleased() {
    // True once doRelease has run, whether or not teardown happened.
    return isReleased.get();
  }
}
