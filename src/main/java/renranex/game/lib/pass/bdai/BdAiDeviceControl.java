/*
 * Wraps a cloud game device control from the gamebox library behind the shared device control
 * interface. The constructor reads the device ids, sound flag, picture grade and idle timeouts
 * from the pass data. startGame then picks a quality list, either from media config JSON or from
 * the inner control reshaped to the screen ratio, and applies the timeouts. The inner start waits
 * on a main-thread handler until both startGame and sendMockDeviceInfo have posted their flag
 * bits. Inner callbacks reach the registered state, data and screen listeners through weakly held
 * wrappers. A successful start reapplies quality and audio and reports the ticket.
 */
package renranex.game.lib.pass.bdai;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.DeviceControl;
import com.yd.elvetia.gameboxlib.GamePadKey;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import renranex.game.lib.core.inter.BaseDeviceControl;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.kp.net.RunnableReportState;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BdAiDeviceControl extends BaseDeviceControl {

    /**
     * Carries one flag bit in msg.obj for GameHandler to accumulate.
     */
    private static final int MSG_GAME_EXEC = 1;
    /**
     * Clears the accumulated bits and the started mark, so a later pair of bits can start the game
     * again.
     */
    private static final int MSG_FLAG_REST = 2;
    /**
     * Bit 0b010 posted by sendMockDeviceInfo; OR-ed with FLAG_STARTGAME (0b100) it gives
     * FLAG_SUCCESS (0b110), the only value that lets the handler start the game.
     */
    private static final int FLAG_MOCK = 2;
    /**
     * 开始游戏
     * 必须在获取到设备信息以及设置视屏画质后调用后生效
     */
    private static final int FLAG_STARTGAME = 0b100;
    /**
     * 前置执行成功后进入
     */
    private static final int FLAG_SUCCESS = 0b110;
    /*
     * 延时发送设备信息
     */
    private static final int MSG_SEND_VMS_MOCKINFO_WAITTING = 3;


    private Activity mActivity;
    private SDKParams mMediaConfig;
    /**
     * Set once in the constructor, which already reads its device id.
     */
    private DeviceControl mInnerDeviceControl;
    private int mContainerId;
    private String mPadcode = "";
    private String mDeviceId = "";
    /**
     * Null means the grade is not yet known; getVideoQuality then fills it from the inner default
     * level.
     */
    private String mPicQuality = null;
    private boolean mIsSoundEnable = true;
    private int defaultVideoQuality = -1;
    /**
     * Bound to the main looper, so the flag bookkeeping runs on the main thread whichever thread
     * posts.
     */
    private Handler mGameHandler = new GameHandler(this);
    private PassDeviceResponseBean.PassData mPassData;
    /**
     * Both stay 0 without app config, which makes startGame skip setNoOpsTimeout.
     */
    private long backgroundTimeout;
    private long foregroundTimeout;

    public BdAiDeviceControl(Context context, String pkgName, DeviceControl deviceController, PassDeviceResponseBean.PassData passData) {
        super(context, pkgName, deviceController.getDeviceId());
        mPassData = passData;
        mInnerDeviceControl = deviceController;
        if (passData!=null) {
            mDeviceId = passData.deviceid;
            mPadcode = passData.devicenum;
            if (passData.appConfig!=null) {
                // Sound is on only when voiceStatus is 1; without app config it stays on.
                mIsSoundEnable = passData.appConfig.voiceStatus == 1;
            }
        }
        // Registered before any start, so ping, size, timeout and play info events can reach this
        // controller's listeners.
        mInnerDeviceControl.setPlayListener(new MyPlayListener(this));
        if (passData!=null&&passData.appConfig!=null){
            defaultVideoQuality = passData.appConfig.quality;
            // Only 1, 2 and 3 map to a grade here; any other value leaves mPicQuality null for
            // getVideoQuality to resolve.
            switch (defaultVideoQuality){
                case 1:
                    mPicQuality = "GRADE_LEVEL_FHD";
                    break;
                case 2:
                    mPicQuality = "GRADE_LEVEL_HD";
                    break;
                case 3:
                    mPicQuality = "GRADE_LEVEL_SD";
                    break;
                default:
                    break;
            }

            // Config values that are not positive fall back to 300 and 180.
            foregroundTimeout = (passData.appConfig.foregroundTimeout>0) ? passData.appConfig.foregroundTimeout: 60*5;
            backgroundTimeout = (passData.appConfig.backgroundTimeout>0) ? passData.appConfig.backgroundTimeout: 60*3;
        }
    }

    public void enableDebugLog(boolean isEnable) {
        if (mInnerDeviceControl!=null){
            mInnerDeviceControl.openRedLog(isEnable);
        }
    }

    @Override
    public void startGame(Activity activity, int containerId) {
        // Kept for execStartGame, which runs later from the handler.
        mActivity = activity;
        mContainerId = containerId;
        List<GameQualityInfo> infos = null;
        // A quality list in the media config takes precedence; if it is missing or fails to parse,
        // the inner control's own list is reshaped for this screen.
        if (mMediaConfig!=null&&mMediaConfig.contains("video_quality_list")){
            String content = mMediaConfig.get("video_quality_list",null);
            infos = getVideoQualityList(content);
        }
        if (infos==null){
            infos = mInnerDeviceControl.getGameQualityInfos();
            if (infos!=null) {
                int width = DeviceUtils.getRealMetricWidth(mActivity);
                // Real metrics may report 0 or less; the window size is the fallback.
                if (width <= 0) {
                    width = DeviceUtils.getWindowWidth(mActivity);
                }
                int height = DeviceUtils.getRealMetricHeight(mActivity);
                if (height <= 0) {
                    height = DeviceUtils.getWindowHeigh(mActivity);
                }
                // Using the short and long sides makes the ratio independent of orientation.
                int swidth = Math.min(width, height);
                int lheight = Math.max(width, height);
                BigDecimal ratio = new BigDecimal((float) lheight / swidth);
                // Rounded to one decimal, e.g. 2340x1080 gives 2.1666 and then 2.2; the 16:9
                // reference below gives 1.8.
                float cScale = ratio.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
                logger.info("screen width: " + swidth + ", height: " + lheight + ", scale: " + cScale);
                ratio = new BigDecimal(1920f / 1080f);
                float cVideoScale = ratio.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
                // Lists are reshaped only when the short side is above 720 and the ratio differs
                // from 16:9, e.g. 1080 with 2.2.
                if (swidth > 720 && cScale != cVideoScale) {
                    // 比例的小数位为奇数时向上补齐到偶数
                    if ((int) (cScale * 10f) % 2 == 1) {
                        ratio = new BigDecimal(cScale);
                        cScale = ratio.add(new BigDecimal(0.1)).setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
                    }
                    for (int i = 0; i < infos.size(); i++) {
                        GameQualityInfo info = infos.get(i);
                        int cWith = info.getWidth();
                        // Width is rounded to a multiple of ten, with a remainder above 5 rounding
                        // up: 1086 becomes 1090, 1085 becomes 1080.
                        cWith = (cWith/10)+(cWith%10>5?1:0);
                        info.setWidth(cWith*10);

                        // Height follows from the rounded width and the scale, e.g. 1080 at 2.4
                        // gives 2592, so each entry matches the screen shape; the entries are
                        // changed in place.
                        int rheight = (int) (cWith * 10 * cScale);
                        info.setHeight(rheight);
                    }

                }
            }
        }
        if (infos!=null) {
            // Left unset when neither source yields a list.
            mInnerDeviceControl.setGameQualityList(infos);
        }
        if (foregroundTimeout>0&&backgroundTimeout>0)
            mInnerDeviceControl.setNoOpsTimeout(foregroundTimeout,backgroundTimeout);
        // Posts the start bit; the inner start happens only once the mock bit from
        // sendMockDeviceInfo has also arrived.
        if (mGameHandler!=null){
            //游戏开始
            mGameHandler.sendMessage(Message.obtain(mGameHandler, MSG_GAME_EXEC, FLAG_STARTGAME));
        }
    }

    private void execStartGame(){
        logger.info("execStartGame");
        // Skipped if the activity is missing or finishing by the time both bits are in.
        if (mActivity!=null&&!mActivity.isFinishing()){
            mInnerDeviceControl.startGame(mActivity, mContainerId, new MyApiCallback(this));
        }
    }

    @Override
    public void resumeGame() {
        if (mInnerDeviceControl != null) {
            mInnerDeviceControl.resume();
        }
    }

    @Override
    public void pauseGame() {
        if (mInnerDeviceControl != null) {
            mInnerDeviceControl.pause();
        }
    }

    @Override
    public void stopGame() {
        if (mInnerDeviceControl != null) {
            mInnerDeviceControl.stopGame();
        }
    }

    @Override
    public void setMediaConfig(SDKParams sdkParams) {
        logger.info("setMediaConfig: "+sdkParams);
        mMediaConfig = sdkParams;
    }

    /**
     * 返回有效的清晰度控指标 列表
     */
    private List<GameQualityInfo> getVideoQualityList(String content){
        // Returns null for null text, an empty array or any parse error, which makes startGame
        // fall back to the inner control's list.
        if (content==null) return null;
        try {

            JSONArray jsonArray = new JSONArray(content);
            if (jsonArray.length()>0){
                List<GameQualityInfo> infos = new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    GameQualityInfo info = new GameQualityInfo();
                    String key = "width";
                    String value = object.optString(key);
                    if (value!=null){
                        // A value that does not parse as an integer throws, and the catch below
                        // then discards the whole list.
                        info.setWidth(Integer.parseInt(value));
                    }
                    key = "height";
                    value = object.optString(key);
                    if (value!=null){
                        info.setHeight(Integer.parseInt(value));
                    }
                    key = "gop";
                    value = object.optString(key);
                    if (value!=null){
                        info.setGOP(Integer.parseInt(value));
                    }
                    key = "bitRate";
                    value = object.optString(key);
                    if (value!=null){
                        info.setBitRate(Integer.parseInt(value));
                    }
                    key = "maxFrameRate";
                    value = object.optString(key);
                    if (value!=null){
                        info.setMaxFrameRate(Integer.parseInt(value));
                    }
                    key = "minFrameRate";
                    value = object.optString(key);
                    if (value!=null){
                        info.setMinFrameRate(Integer.parseInt(value));
                    }
                    infos.add(info);
                }
                return infos;
            }
        }catch (Exception e){
            logger.info("setMediaConfig error: "+e.getMessage());

        }
        return null;
    }

    /**
     * 当前音频状态
     */
    @Override
    public boolean isAudioEnable() {
        // Starts from the pass data's voice status and follows setAudioSwitch; it is not read back
        // from the inner control.
        return mIsSoundEnable;
    }

    @Override
    public void setAudioSwitch(boolean isEnable) {
        // Stored even without an inner control, so a successful start can reapply it.
        mIsSoundEnable = isEnable;
        if (mInnerDeviceControl != null) {
            mInnerDeviceControl.setAudioSwitch(isEnable);
        }
    }

    /**
     * 当前视频清晰度状态
     *
     * @return GRADE_LEVEL_* 字符串
     */
    @Override
    public String getVideoQuality() {
        // Resolved lazily and cached; an unrecognised level leaves it null, so the next call asks
        // again.
        if (mPicQuality == null) {
            if (mInnerDeviceControl != null) {
                int level = mInnerDeviceControl.getDefaultGameLevel();
                switch (level) {
                    case -1:
                        mPicQuality = "GRADE_LEVEL_AUTO";
                        break;
                    case 1:
                        mPicQuality = "GRADE_LEVEL_FHD";
                        break;
                    case 2:
                        mPicQuality = "GRADE_LEVEL_HD";
                        break;
                    case 3:
                        mPicQuality = "GRADE_LEVEL_SD";
                        break;
                    case 4:
                        mPicQuality = "GRADE_LEVEL_FLUENCY";
                        break;
                }
            }
        }
        logger.info("当前视频画质:" + mPicQuality);
        return mPicQuality;
    }

    /**
     * 修改画质
     * @param quality GRADE_LEVEL_* 字符串
     */
    @Override
    public void switchQuality(String quality) {
        logger.info("设置视频画质:" + quality);
        // Stored even if it is not one of the five grades. Such a value, or null, reaches the
        // inner control as nothing.
        mPicQuality = quality;
        if (mInnerDeviceControl != null && quality != null) {
            switch (quality) {
                case "GRADE_LEVEL_AUTO":
                    mInnerDeviceControl.switchQuality(-1);
                    break;
                case "GRADE_LEVEL_FHD":
                    mInnerDeviceControl.switchQuality(1);
                    break;
                case "GRADE_LEVEL_HD":
                    mInnerDeviceControl.switchQuality(2);
                    break;
                case "GRADE_LEVEL_SD":
                    mInnerDeviceControl.switchQuality(3);
                    break;
                case "GRADE_LEVEL_FLUENCY":
                    mInnerDeviceControl.switchQuality(4);
                    break;
            }
        }
    }

    /**
     * 发送点击事件
     *
     * @param type int:
     *             1 Home
     *             2 Back
     */
    @Override
    public void sendPadKey(int type) {
        try {
            if (mInnerDeviceControl != null) {
                // Other types are ignored, and any exception from the inner control is swallowed.
                if (type == Constants.PAD_KEY_BACK) {
                    mInnerDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_BACK);
                } else if (type == Constants.PAD_KEY_HOME) {
                    mInnerDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_HOME);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public PassDeviceResponseBean.PassData getDeviceInfo() {
        return mPassData;
    }

    @Override
    public String getDeviceCode() {
        if (mPassData!=null){
            // The pad number is returned only when mqtt is 1 and it is non-empty; otherwise the
            // device id is returned.
            if (mPassData.mqtt ==1 && mPadcode!=null && mPadcode.length()>0) {
                return mPadcode;
            }
        }
        return mDeviceId;
    }

    /**
     * 返回内部deviceControl
     */
    @Override
    public Object getInnerDeviceControl() {
        return mInnerDeviceControl;
    }


    @Override
    public boolean isReleased() {
        if (mInnerDeviceControl != null) {
            return mInnerDeviceControl.isReleased();
        }
        return super.isReleased();
    }

    /**
     * Set by the setters below and read by the static callback classes through their weak
     * references; while one is null its events are dropped.
     */
    protected IDeviceControl.PlayStateListener playStateListener;
    protected IDeviceControl.PlayDataListener   playDataListener;
    protected IDeviceControl.PlayScreenListener playScreenListener;

    @Override
    public void setPlayStateListener(IDeviceControl.PlayStateListener listener) {
        playStateListener = listener;
    }

    @Override
    public void setPlayDataListener(IDeviceControl.PlayDataListener listener) {
        playDataListener = listener;
    }

    @Override
    public void setPlayScreenListener(IDeviceControl.PlayScreenListener listener) {
        playScreenListener = listener;
    }

    /**
     * Receives the inner start result and holds the controller weakly, so a pending callback does
     * not keep it alive.
     */
    private static class MyApiCallback implements APICallback<String> {
        private WeakReference<BdAiDeviceControl> ref;

        public MyApiCallback(BdAiDeviceControl controller) {
            ref = new WeakReference<>(controller);
        }

        @Override
        public void onAPICallback(String msg, int errorCode) {
            if (ref == null || ref.get() == null) return;
            // Listeners get the mapped state code, while the error object keeps the raw code and
            // message.
            int playStateCode = ErrorCode.getConstantCode(errorCode);
            if (ref.get().playStateListener != null) {
                ref.get().playStateListener.onPlayState(playStateCode, renranex.game.lib.core.err.Error.newInstance(errorCode, msg));
            }
            // 1301: 连接成功
            if (playStateCode == Constants.GAME_START_SUCCESS) {
                // After a successful connection, the cached grade and the sound state are pushed
                // to the inner control; if no grade was chosen, the inner default is resolved
                // first.
                ref.get().switchQuality(ref.get().getVideoQuality());
                ref.get().setAudioSwitch(ref.get().mIsSoundEnable);
                if (ref.get().mPassData!=null){
                    String ticket = ref.get().mPassData.ticket;
                    if (ticket!=null) {
                        Logger.Info("Report state " + ticket);
                        // The outcome of the ticket report is only logged.
                        KpPassCMWManager.getInstance().reportStatus(ticket, new RunnableReportState.ICallback() {
                            @Override
                            public void callback(int errCode, String errMsg) {
                                if (errCode != 0){
                                    Logger.Error("Report state error code: "+errCode+" , msg: "+errMsg);
                                }else {
                                    Logger.Info("Report state success ");
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Forwards inner play events to the controller's listeners; brightness and video control
     * events are ignored.
     */
    private static class MyPlayListener implements DeviceControl.PlayListener {
        private WeakReference<BdAiDeviceControl> ref;

        public MyPlayListener(BdAiDeviceControl controller) {
            ref = new WeakReference<>(controller);
        }
        @Override
        public void onOutputBright(float brightness) {

        }
        @Override
        public void onControlVideo(int screenRotate, int videoStretch) {

        }

        @Override
        public void onPingUpdate(int ping) {
            try {
                if (ref == null || ref.get() == null) return;
                if (ref.get().playDataListener != null) {
                    ref.get().playDataListener.onPingUpdate(ping);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onNoOpsTimeout(int event, long duration) {
            try {
                if (ref == null || ref.get() == null) return false;
                if (ref.get().playDataListener != null) {
                    ref.get().playDataListener.onNoOpsTimeout(event, duration);
                    return true;
                }
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            try {
                if (ref == null || ref.get() == null) return;
                if (ref.get().playScreenListener != null) {
                    ref.get().playScreenListener.onVideoSizeChange(width, height);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPlayInfo(String playInfo) {
            try {
                if (ref == null || ref.get() == null) return;
                ref.get().logger.info("onPlayInfo: "+playInfo);
                if (ref.get().playDataListener != null) {
                    ref.get().playDataListener.onPlayInfo(playInfo);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects flag bits from MSG_GAME_EXEC messages and starts the game once they form
     * FLAG_SUCCESS; isExec blocks repeats until MSG_FLAG_REST.
     */
    private static class GameHandler extends Handler {
        private WeakReference<BdAiDeviceControl> ref;
        private int flag = 0;
        private boolean isExec = false;

        public GameHandler(BdAiDeviceControl parent) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GAME_EXEC:
                    try {
                        // A message whose obj is not an Integer is left out by the catch.
                        flag |= (int) msg.obj;
                    } catch (Exception e){}
                    // Order does not matter: start then mock, or mock then start, both reach
                    // 0b110.
                    if (flag == FLAG_SUCCESS&&!isExec){
                        isExec = true;
                        if (ref!=null&&ref.get()!=null){
                            ref.get().execStartGame();
                        }
                    }
                    break;
                case MSG_FLAG_REST:
                    flag = 0;
                    isExec = false;
                    break;
            }
        }
    }

    public void sendMockDeviceInfo(String content){
        logger.info("sendMockDeviceInfo "+content);
        // Content is a delay in milliseconds; text that is not an integer keeps 1000.
        int waittingTime = 1000;
        try {
            waittingTime = Integer.parseInt(content);
        }catch (Exception e){

        }
        if (waittingTime>=0){
            final int finalSleepTime = waittingTime;
            // mockDeviceInfo runs off the main thread, then the mock bit is posted to the
            // main-thread handler after the delay.
            new Thread(){
                @Override
                public void run(){
                    mInnerDeviceControl.mockDeviceInfo();
                    if (mGameHandler!=null){
                        logger.info("sendMockDeviceInfo "+ finalSleepTime);
                        mGameHandler.sendMessageDelayed(Message.obtain(mGameHandler,MSG_GAME_EXEC,FLAG_MOCK), finalSleepTime);
                    }
                }
            }.start();
        }else {
            // A negative delay posts the mock bit at once without calling mockDeviceInfo.
            if (mGameHandler!=null){
                mGameHandler.sendMessage(Message.obtain(mGameHandler,MSG_GAME_EXEC,FLAG_MOCK));
            }
        }
    }
}
