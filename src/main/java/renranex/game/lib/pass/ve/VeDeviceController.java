/*
 * Runs one cloud-phone streaming session for a game package through the engine singleton, behind
 * the BaseDeviceControl contract. The constructor reads the pass data to set the device codes, the
 * sound preference and a table from quality keys to profile ids. startGame then builds a play
 * config on the UI thread from the pass data's resource JSON and starts the engine. Listener
 * fields receive engine callbacks and pass them on as calls to the state and data listeners the
 * caller registered. stopGame closes the app, stops the engine and nulls it, after which the
 * public control methods skip their engine calls.
 */
package renranex.game.lib.pass.ve;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.volcengine.androidcloud.common.model.CommonEvent;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudphone.apiservice.StreamProfileChangeCallBack;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudPhoneView;
import com.volcengine.cloudphone.bean.Rotation;
import com.volcengine.phone.PhonePlayConfig;
import com.volcengine.phone.VePhoneEngine;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.err.Error;
import renranex.game.lib.core.inter.BaseDeviceControl;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.kp.net.RunnableReportState;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.utils.DeviceUtils;

import org.json.JSONObject;

public class VeDeviceController extends BaseDeviceControl {

    /**
     * Sent as the channel of every play config that createPhonePlayConfig builds.
     */
    private static final String CHANNEL = "KP-BASE";

    /**
     * Assigned in startGame; the layout listener, onRotation and onStarted use it to read or
     * request the screen orientation.
     */
    private Activity mActivity;

    /**
     * Resolved from the resource id in startGame, handed to the engine as the render container,
     * searched in onPlaySuccess and emptied in stopGame.
     */
    private ViewGroup mContainer;

    /**
     * Shared engine instance; stopGame sets it to null, and null is what the other methods test to
     * tell that the session has ended.
     */
    private VePhoneEngine mVeEngine;
    private Application application;
    private String mPkgName;
    /**
     * May be null; then the device codes keep their initial values, sound stays enabled and
     * createPhonePlayConfig returns null, so startGame reports an error.
     */
    private PassDeviceResponseBean.PassData mPassData;

    // 是否启用本地键盘
    private boolean mEnableLocalKeyboard = true;

    private String mPadcode = "";
    /**
     * Filled only from the pass data's deviceid, not from the deviceId constructor argument, so
     * getDeviceCode returns the initial value when the pass data is null.
     */
    private String mDeviceId = "";

    protected IDeviceControl.PlayStateListener playStateListener;
    // 数据
    protected IDeviceControl.PlayDataListener playDataListener;

    protected IDeviceControl.PlayScreenListener playScreenListener;

    /**
     * Desired sound state, kept even while no engine exists, so it can be applied again after play
     * success and on resume.
     */
    protected boolean mIsSoundEnable = true;

    /**
     * Current quality key; stays null when the pass data has no appConfig.
     */
    private String mVideQuality;
    /**
     * Quality key to stream profile id; filled once by initVideoQualitys and read by switchQuality
     * and getVideoProfileId.
     */
    private Map<String, Integer> profileIds = new HashMap<>();


    OrientationEventListener mOrientationListener;

    /**
     * Read only when createPhonePlayConfig builds the config, so it must be set before the
     * UI-thread task posted by startGame runs.
     */
    public void enableLocalKeyboard(boolean enable){
        mEnableLocalKeyboard = enable;
    }

    /**
     * Registers the status listener at once, so engine status callbacks reach this instance from
     * construction until stopGame removes it.
     */
    public VeDeviceController(Application context, String pkg, String deviceId, PassDeviceResponseBean.PassData passData) {
        super(context, pkg, deviceId);
        application = context;
        this.mPkgName = pkg;
        this.mPassData = passData;
        mVeEngine = VePhoneEngine.getInstance();
        mVeEngine.addCloudCoreManagerListener(mStatusListener);
        if (mPassData != null) {
            this.mDeviceId = mPassData.deviceid;
            this.mPadcode = mPassData.devicenum;
            // Sound is enabled only when voiceStatus is exactly 1; without an appConfig the field
            // keeps its default of true.
            if(mPassData.appConfig!=null)
                this.mIsSoundEnable = mPassData.appConfig.voiceStatus == 1;
        }
        // Must run after mPassData is set, because the quality and profile table come from its
        // appConfig.
        initVideoQualitys();
    }

    /**
     * Turns the server's quality code and video configs into the initial quality key and the
     * profile-id table used for starting and switching streams.
     */
    private void initVideoQualitys() {
        List<PassDeviceResponseBean.VideoConfig> videoConfigs = null;
        if (mPassData != null && mPassData.appConfig != null) {
            videoConfigs = mPassData.appConfig.videoConfigs;
            // Codes 1 to 4 map to FHD, HD, SD and FLUENCY; any other code falls back to FHD.
            switch (mPassData.appConfig.quality) {
                case 1:
                    mVideQuality = "GRADE_LEVEL_FHD";
                    break;
                case 2:
                    mVideQuality = "GRADE_LEVEL_HD";
                    break;
                case 3:
                    mVideQuality = "GRADE_LEVEL_SD";
                    break;
                case 4:
                    mVideQuality = "GRADE_LEVEL_FLUENCY";
                    break;
                default:
                    mVideQuality = "GRADE_LEVEL_FHD";
                    break;
            }
        }
        // Each config is sorted into a tier by width, and a later config in the same tier
        // overwrites the id put by an earlier one.
        if(videoConfigs != null ){
            for (int i = 0; i< videoConfigs.size(); i++){
                 PassDeviceResponseBean.VideoConfig videoConfig = videoConfigs.get(i);
                 // Example: width 1080, maxFrameRate 60, codeRate 6000 stores FHD as 14; the same
                 // config at 30 fps stores 13.
                 if(videoConfig.width >= 1080){
                     if(videoConfig.maxFrameRate>=60){
                         if(videoConfig.codeRate >= 8000){
                             profileIds.put("GRADE_LEVEL_FHD",16);
                         }else if(videoConfig.codeRate >= 6000){
                             profileIds.put("GRADE_LEVEL_FHD",14);
                         }else if(videoConfig.codeRate >= 5000){
                             profileIds.put("GRADE_LEVEL_FHD",12);
                         }else{
                             profileIds.put("GRADE_LEVEL_FHD",10);
                         }
                     }else{
                         if(videoConfig.codeRate >= 8000){
                             profileIds.put("GRADE_LEVEL_FHD",15);
                         }else if(videoConfig.codeRate >= 6000){
                             profileIds.put("GRADE_LEVEL_FHD",13);
                         }else if(videoConfig.codeRate >= 5000){
                             profileIds.put("GRADE_LEVEL_FHD",11);
                         }else{
                             profileIds.put("GRADE_LEVEL_FHD",9);
                         }
                     }
                 }else if(videoConfig.width >= 720){
                     if(videoConfig.maxFrameRate>=60){
                         if(videoConfig.codeRate >= 8000){
                             profileIds.put("GRADE_LEVEL_HD",8);
                         }else if(videoConfig.codeRate >= 6000){
                             profileIds.put("GRADE_LEVEL_HD",6);
                         }else{
                             profileIds.put("GRADE_LEVEL_HD",4);
                         }
                     }else{
                         if(videoConfig.codeRate >= 8000){
                             profileIds.put("GRADE_LEVEL_HD",7);
                         }else if(videoConfig.codeRate >= 6000){
                             profileIds.put("GRADE_LEVEL_HD",5);
                         }else{
                             profileIds.put("GRADE_LEVEL_HD",3);
                         }
                     }
                 }
            }
        }
        // The default FHD and HD ids apply only when no config produced an entry; if only one tier
        // was filled, the other has no id.
        if(profileIds.size() <=0 ){
            profileIds.put("GRADE_LEVEL_FHD", 16);
            profileIds.put("GRADE_LEVEL_HD", 6);
        }
        // SD and FLUENCY always get fixed ids, whatever the configs hold.
        profileIds.put("GRADE_LEVEL_SD", 3);
        profileIds.put("GRADE_LEVEL_FLUENCY", 1);
    }

    /**
     * Returns right away; the container lookup, config build and engine start run later on the UI
     * thread, and their outcome arrives through the play state listener.
     */
    @Override
    public void startGame(Activity activity, final int res) {
        super.startGame(activity, res);
        this.mActivity = activity;
        // The view lookup and the listener registration have to happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhonePlayConfig playConfig = null;
                try {
                    mContainer = activity.findViewById(res);
                    // On every layout change, such as a resize after the device turns, this passes
                    // the activity's current orientation to the engine so the stream keeps up with
                    // it.
                    mContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (mVeEngine != null && mActivity != null) {
                                mVeEngine.rotate(mActivity.getResources().getConfiguration().orientation);
                            }
                        }
                    });
                    // Built after mContainer is assigned, because the config takes the container
                    // as its render target.
                    playConfig = createPhonePlayConfig();
                } catch (Exception e) {
                    logger.error(e.getLocalizedMessage());
                }
                // The config is null when the resource is missing or not a JSONObject, or when the
                // try block threw; both cases are reported as error -43001 and the engine is not
                // started.
                if (playConfig == null) {
                    if (playStateListener != null) {
                        playStateListener.onPlayState(Constants.GAME_START_ERROR,
                                Error.newInstance(-43001, "Phone play config is null"));
                    }
                    return;
                }
                // From here on, results arrive through mPlayListener.
                mVeEngine.start(playConfig, mPlayListener);
            }
        });
    }

    /**
     * Ends the session: closes the package on the remote device, stops the engine, unregisters the
     * status listener and drops the engine, so that later control calls do nothing and isReleased
     * returns true.
     */
    @Override
    public void stopGame() {
        if (mVeEngine == null) {
            return;
        }
        // The status is read only to be logged.
        int retCode = mVeEngine.getStatus();
        logger.info("stopGame : status = " + retCode);
        mVeEngine.closeApp(mPkgName);
        mVeEngine.stop();
        mVeEngine.removeCloudCoreManagerListener(mStatusListener);
        // Nulling the field is what makes a second stopGame call, and a late onPlaySuccess, return
        // early.
        mVeEngine = null;
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    /**
     * Applies the stored sound preference again after resuming, so a change made while paused is
     * not lost.
     */
    @Override
    public void resumeGame() {
        if (mVeEngine != null) {
            mVeEngine.resume();
            setAudioSwitch(mIsSoundEnable);
        }
    }

    @Override
    public void pauseGame() {
        if (mVeEngine != null) {
            mVeEngine.pause();
        }
    }

    /**
     * The engine is muted when isOpen is false; the preference is stored even without an engine
     * and applied at the next play success or resume.
     */
    @Override
    public void setAudioSwitch(boolean isOpen) {
        if (mVeEngine != null) {
            mVeEngine.muteAudio(!isOpen);
        }
        mIsSoundEnable = isOpen;
    }

    /**
     * Asks the engine for the real mute state and returns false whenever no engine exists,
     * whatever mIsSoundEnable holds.
     */
    @Override
    public boolean isAudioEnable() {
        if (mVeEngine == null) {
            return false;
        }
        return !mVeEngine.isAudioMuted();
    }

    /**
     * Ignores null and the current quality. Otherwise the new key is recorded first and the engine
     * is asked to switch only if the table has an id for it; for example, HD with id 6 switches to
     * profile 6.
     */
    @Override
    public void switchQuality(String quality) {
        if (mVeEngine == null || quality == null) {
            return;
        }
        if (quality.equals(mVideQuality)) {
            return;
        }
        int retCode = mVeEngine.getStatus();

        logger.info("switchQuality : status = " + retCode + ";quality = " + quality);
        // Recorded even when the key has no profile id, so getVideoQuality reports the requested
        // key in that case.
        mVideQuality = quality;
        if (profileIds.containsKey(quality)) {
            int id = profileIds.get(quality);
            mVeEngine.getClarityService().switchVideoStreamProfileId(id);
        }
    }

    @Override
    public String getVideoQuality() {
        return mVideQuality;
    }

    /**
     * Only the HOME and BACK constants are forwarded; any other key value is ignored.
     */
    @Override
    public void sendPadKey(int key) {
        if (mVeEngine == null) {
            return;
        }
        // 1 -> Android HOME (3), 2 -> Android BACK (4)
        if (key == Constants.PAD_KEY_HOME) {
            mVeEngine.sendKeyEvent(KeyEvent.KEYCODE_HOME);
        } else if (key == Constants.PAD_KEY_BACK) {
            mVeEngine.sendKeyEvent(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Returns the id from the pass data, not the one given to the super constructor.
     */
    @Override
    public String getDeviceCode() {
        return mDeviceId;
    }

    @Override
    public PassDeviceResponseBean.PassData getDeviceInfo() {
        return mPassData;
    }

    @Override
    public boolean isReleased() {
        if (mVeEngine == null) {
            return true;
        }
        boolean playing = mVeEngine.isPlaying();
        int retCode = mVeEngine.getStatus();
        logger.info("isReleased: playing = " + playing + ";status = " + retCode);
        // Only statuses 2 and 255 count as released. After stopGame the engine is null, so this
        // returns true.
        return retCode == 2 || retCode == 255;
    }

    /**
     * Passed to the engine in the play config; it reports stream stats, connection loss, rotation
     * and pod exit to the caller's listeners.
     */
    private final IStreamListener mStreamListener = new IStreamListener() {

        @Override
        public void onFirstAudioFrame(String uid) {
            logger.info("onFirstAudioFrame: uid = " + uid);
        }

        @Override
        public void onFirstRemoteVideoFrame(String uid) {
            logger.info("onFirstRemoteVideoFrame: uid = " + uid);
        }

        @Override
        public void onStreamStarted() {
            logger.info("onFirstRemoteVideoFrame: onStreamStarted");
        }

        @Override
        public void onStreamPaused() {
            logger.info("onFirstRemoteVideoFrame: onStreamPaused");
        }

        @Override
        public void onStreamResumed() {
            logger.info("onFirstRemoteVideoFrame: onStreamResumed");
        }

        // Collects the stream numbers into one log line; the round-trip time goes to onPingUpdate
        // and the same line goes to onPlayInfo.
        @Override
        public void onStreamStats(StreamStats streamStats) {
            if (streamStats == null) {
                return;
            }
            int receivedVideoBitRate = streamStats.getReceivedVideoBitRate();
            int receivedAudioBitRate = streamStats.getReceivedAudioBitRate();
            int decoderOutputFrameRate = streamStats.getDecoderOutputFrameRate();
            int rendererOutputFrameRate = streamStats.getRendererOutputFrameRate();
            int receivedResolutionWidth = streamStats.getReceivedResolutionWidth();
            int receivedResolutionHeight = streamStats.getReceivedResolutionHeight();
            float videoLossRate = streamStats.getVideoLossRate();
            int stallCount = streamStats.getStallCount();
            int rtt = streamStats.getRtt();
            String infoString = "receivedVideoBitRate = " + receivedVideoBitRate
                    + ";receivedAudioBitRate = " + receivedAudioBitRate
                    + ";decoderOutputFrameRate = " + decoderOutputFrameRate
                    + ";rendererOutputFrameRate = " + rendererOutputFrameRate
                    + ";receivedResolutionWidth = " + receivedResolutionWidth
                    + ";receivedResolutionHeight = " + receivedResolutionHeight
                    + ";videoLossRate = " + videoLossRate
                    + ";stallCount = " + stallCount
                    + ";rtt = " + rtt;
            logger.info(infoString);
            if (playDataListener != null) {
                playDataListener.onPingUpdate(rtt);
                playDataListener.onPlayInfo(infoString);
            }
        }

        @Override
        public void onStreamConnectionStateChanged(int state) {
            logger.info("onStreamConnectionStateChanged: state = " + state);
            // Only state 1 is acted on: it is reported as state 1303 with the state value as the
            // error code, and then the session is stopped.
            if (state == 1) {
                if (playStateListener != null) {
                    playStateListener.onPlayState(1303,
                            Error.newInstance(state, "connection state changed"));
                }
                stopGame();
            }
        }

        @Override
        public void onVideoFrameUpdate() {
            logger.info("onVideoFrameUpdate");
        }

        @Override
        public void onDetectDelay(long delay) {
            logger.info("onDetectDelay: elapse = " + delay);
        }

        // Makes the local activity follow the remote screen orientation unless the activity is
        // already finishing.
        @Override
        public void onRotation(int orientation) {
            logger.info("onRotation: rotation = " + orientation);

            if(mActivity.isFinishing()){
                return;
            }
            // 0 and 180 request sensor portrait, and 90 and 270 request sensor landscape; any
            // other value leaves the orientation as it is.
            switch (orientation) {
                case 0:
                case 180:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case 90:
                case 270:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        }

        // Only exit code 40004 is passed on, as onNoOpsTimeout with the configured
        // foregroundTimeout in seconds, or 0 when no appConfig exists.
        @Override
        public void onPodExit(int errorCode, String msg) {
            logger.info("onPodExit: reason = " + errorCode + "; msg = " + msg);
            if (playDataListener!=null){
                if( errorCode == 40004) {
                    long second = 0;
                    if(mPassData!=null&&mPassData.appConfig!=null){
                        second = mPassData.appConfig.foregroundTimeout;
                    }
                    playDataListener.onNoOpsTimeout(1,second);
                }
            }
        }
    };

    /**
     * Start callbacks for the engine.start call made in startGame.
     */
    private final IPlayerListener mPlayListener = new IPlayerListener() {

        @Override
        public void onPlayEvent(CommonEvent commonEvent) {
            logger.info("onPlayEvent:" + commonEvent.toString());
        }

        // Fixes the z-order of the render view, registers the profile-change callback, reports
        // success and applies the stored sound preference, in that order.
        @Override
        public void onPlaySuccess(String roundId, int clarityId) {
            logger.info("onPlaySuccess : roundId = " + roundId + ";clarityId = " + clarityId);
            // A start that stopGame has ended since reports nothing, as the engine is gone.
            if (mVeEngine == null) {
                return;
            }
            if (mContainer != null) {
                // Any exception in the view lookup or the reflection is swallowed, so success is
                // still reported when the render view cannot be changed.
                try {
                    // If several CloudPhoneView children exist, the loop keeps the last one.
                    int count = mContainer.getChildCount();
                    CloudPhoneView v = null;
                    for (int i = 0; i < count; i++) {
                        View view = mContainer.getChildAt(i);
                        if ( view instanceof CloudPhoneView) {
                            v = (CloudPhoneView) view;
                        }
                    }
                    if (v != null) {
                        // 取消渲染 SurfaceView 的置顶，使其不遮挡上层视图
                        Field field = v.getClass().getDeclaredField("mRenderView");
                        field.setAccessible(true);
                        // The view is changed only when the field is declared exactly as
                        // SurfaceView.
                        if (field.getType() == SurfaceView.class ) {
                            SurfaceView surfaceView = (SurfaceView) field.get(v);
                            surfaceView.setZOrderOnTop(false);
                            surfaceView.setZOrderMediaOverlay(false);
                        }
                    }
                }catch (Exception e){
                }
            }
            // Registered only after a successful start, so profile-change logs cover switches made
            // through switchQuality.
            mVeEngine.getClarityService().setStreamProfileChangeListener(mStreamProfileChangeCallback);
            if (playStateListener != null) {
                playStateListener.onPlayState(Constants.GAME_START_SUCCESS, null);
            }
            setAudioSwitch(mIsSoundEnable);
        }

        // Engine errors are reported with the start-error state, passing the engine's code and
        // message on unchanged.
        @Override
        public void onError(int code, String msg) {
            String info = "code = " + code + ";message = " + msg;
            logger.error("onError: " + info);
            if (playStateListener != null) {
                playStateListener.onPlayState(Constants.GAME_START_ERROR, Error.newInstance(code, msg));
            }
        }

        @Override
        public void onNetworkChanged(int netType) {
            logger.info("onNetworkChanged: type = " + netType);
        }
    };

    /**
     * Only logs whether a profile switch worked, with its old and new ids; callers are not told.
     */
    private final StreamProfileChangeCallBack mStreamProfileChangeCallback = new StreamProfileChangeCallBack() {

        @Override
        public void onVideoStreamProfileChange(boolean success, int from, int current) {
            logger.info("VeStreamProfileChangeCallback, isSuccess = " + success
                    + ";from = " + from + ";current = " + current);
        }
    };

    /**
     * Registered in the constructor and removed in stopGame; it reacts to the engine's lifecycle
     * events.
     */
    private final ICloudCoreManagerStatusListener mStatusListener = new ICloudCoreManagerStatusListener() {
        @Override
        public void onInitialed() {
            logger.info("onInitialed");
        }

        // On start, sends the activity's current orientation to the engine, since the config
        // always asks for landscape.
        @Override
        public void onStarted() {
            logger.info("onStarted");

            // 启动后同步当前屏幕方向
            if (mActivity != null) {
                Configuration newConfig = mActivity.getResources().getConfiguration();
                mVeEngine.rotate(newConfig.orientation);
            }
            // When the pass data carries a ticket string, reports the started state to the
            // backend; the result is only logged.
            if(mPassData != null){
                final String ticket = mPassData.ticket;
                if(ticket!= null){
                    Logger.Info("Report state " + ticket);
                    KpPassCMWManager.getInstance().reportStatus(ticket, new RunnableReportState.ICallback() {
                        @Override
                        public void callback(int code, String msg) {
                            if(code != 0){
                                Logger.Error("Report state error code: " + code + " , msg: "+ msg);
                            }else{
                                Logger.Info("Report state success ");
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onPaused() {
            logger.info("onPaused");
        }

        @Override
        public void onResumed() {
            logger.info("onResumed");
        }

        // The engine status is sent as the error code. A stop the user did not cause is reported
        // as state 1303; a user stop is reported as a successful device release.
        @Override
        public void onStopped(boolean isUser) {
            logger.info("onStopped:"+isUser);
            int retCode = mVeEngine.getStatus();
            if(!isUser){
                if (playStateListener != null) {
                    playStateListener.onPlayState(1303, Error.newInstance(retCode, "isUser:"+isUser));
                }
            }else{
                if (playStateListener != null) {
                    playStateListener.onPlayState(Constants.DEVICE_RELEASE_SUCCESS, Error.newInstance(retCode, "isUser:"+isUser));
                }
            }
        }

        @Override
        public void onEnd() {
            logger.info("onEnd");
        }
    };

    /**
     * Builds the engine config from the resource JSON; returns null when that resource is missing
     * or is not a JSONObject.
     */
    private PhonePlayConfig createPhonePlayConfig() {
        if (mPassData == null || mPassData.resource == null || !(mPassData.resource instanceof JSONObject)) {
            return null;
        }
        JSONObject jsonObject = (JSONObject) mPassData.resource;
        // optString gives an empty string for a missing key, so absent fields become empty values
        // in the config rather than errors.
        String productId = jsonObject.optString("productId");
        String appId = jsonObject.optString("appId");
        String sk = jsonObject.optString("sk");
        String ak = jsonObject.optString("ak");
        String sessionId = jsonObject.optString("sessionId");
        String userId = jsonObject.optString("userId");
        String podId = jsonObject.optString("podId");
        // The initial stream profile comes from the current quality key, and the container must
        // already be set, as startGame makes sure.
        PhonePlayConfig.Builder builder = new PhonePlayConfig.Builder()
                .userId(userId)
                .ak(ak)
                .sk(sk)
                .sessionId(sessionId)
                .productId(productId)
                .podId(podId)
                .appId(appId)
                .roundId(BaseEvent.BASE.getSessionId())
                .rotation(Rotation.LANDSCAPE)
                .userTag(AppInfo.getDeviceId())
                .channel(CHANNEL)
                .enableLocalKeyboard(mEnableLocalKeyboard)
                .reset(false)
                .videoStreamProfileId(getVideoProfileId())
                .extra(getDeviceInfoExt())
                .container(mContainer)
                .streamListener(mStreamListener);
        return builder.build();
    }

    /**
     * Falls back to profile 4 when the quality is null or has no entry, for example when there is
     * no appConfig.
     */
    private int getVideoProfileId() {
        if (profileIds.containsKey(mVideQuality)) {
            return profileIds.get(mVideQuality);
        }
        return 4;
    }

    /**
     * Collects local device properties and identifiers into the config's extra map.
     */
    private Map<String, String> getDeviceInfoExt() {
        Map<String, String> map = new HashMap<>();
        // If a lookup throws, filling stops there and the entries already added are still
        // returned.
        try {
            map.put("brand", DeviceUtils.getDeviceBrand());
            map.put("model", DeviceUtils.getDeviceModel());
            map.put("manufacturer", DeviceUtils.getDeviceManufacturer());
            map.put("serialno", DeviceUtils.getSERIAL());
            map.put("board", DeviceUtils.getDeviceBoard());
            map.put("device", DeviceUtils.getDeviceDevice());
            map.put("fingerprint", DeviceUtils.getDeviceFingerprint());
            map.put("productName", DeviceUtils.getDeviceProduct());
            map.put("buildId", DeviceUtils.getBuildId());
            map.put("buildHost", DeviceUtils.getBuildHost());
            map.put("bootloader", DeviceUtils.getDeviceBootloader());
            map.put("buildTags", DeviceUtils.getBuildTags());
            map.put("buildType", DeviceUtils.getBuildType());
            map.put("buildVersionInc", DeviceUtils.getVersionInc());
            map.put("imei", DeviceUtils.getIMEI(application));
            // IMSI, Wi-Fi name and BSSID are added only when not null; the other lookups are
            // stored as returned.
            String imsi = DeviceUtils.getIMSI(application);
            if (imsi != null) {
                map.put("imsi", imsi);
            }
            String wifiName = DeviceUtils.getWifiName(application);
            if (wifiName != null) {
                map.put("wifiname", wifiName);
            }
            String bssid = DeviceUtils.getBSSID(application);
            if (bssid != null) {
                map.put("bssid", bssid);
            }
            map.put("androidId", DeviceUtils.getAndroidId(application));
        } catch (Exception e) {
        }
        // Only the key names are logged, not the values.
        logger.info("====:  " + map.keySet());
        return map;
    }

    /**
     * Each setter keeps one listener and replaces any earlier one; the callbacks check for null
     * before using them.
     */
    @Override
    public void setPlayStateListener(IDeviceControl.PlayStateListener listener) {
        this.playStateListener = listener;
    }

    @Override
    public void setPlayDataListener(IDeviceControl.PlayDataListener listener) {
        this.playDataListener = listener;
    }

    @Override
    public void setPlayScreenListener(IDeviceControl.PlayScreenListener listener) {
        this.playScreenListener = listener;
    }
}
