package renranex.game.lib.core.inter;

import android.app.Activity;

import renranex.game.lib.core.err.Error;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;

/**
 * Control handle for one cloud device. It is passed to ApplyDeviceCallback and drives play,
 * listeners and quality for that device.
 */
public interface IDeviceControl {

    //投屏质量
    void switchQuality(String quality);

    //开始游戏
    void startGame(Activity activity, int containerId);

    //停止游戏
    void stopGame();

    //暂停游戏
    void pauseGame();

    //恢复游戏
    void resumeGame();

    //游戏是否已经被结束,表示从starGame成功后是否被释放
    boolean isReleased();

    /**
     * 发送键值，
     * Constants.PAD_KEY_HOME 点击the Home button
     * Constants.PAD_KEY_BACK 点击Return button
     *
     * @param keyCode
     */
    void sendPadKey(int keyCode);

    /**
     * 打开关闭音频
     */
    void setAudioSwitch(boolean enable);

    /**
     * 获取音频是否打开
     *
     * @return
     */
    boolean isAudioEnable();


    //设置播放状态监听
    void setPlayStateListener(PlayStateListener stateListener);

    //设置播放数据监听
    void setPlayDataListener(PlayDataListener dataListener);

    /**
     * Receives the play state as an int code together with an Error object.
     */
    interface PlayStateListener {
        /**
         * 回调界面初始化状态
         *
         * @param code  状态
         * @param error 错误信息
         */
        void onPlayState(int code, Error error);
    }

    interface PlayDataListener {
        /**
         * Carries play information as a single String.
         */
        void onPlayInfo(String info);

        /**
         * @param ping 延迟
         */
        void onPingUpdate(int ping);

        /**
         * 不操作回调
         *
         * @param type    无操作类型
         * @param seconds 时长
         * @return
         */
        boolean onNoOpsTimeout(int type, long seconds);
    }

    /***
     *  设置编码分辨率
     * @param params
     */
    void setMediaConfig(SDKParams params);

    //设置屏幕监听
    void setPlayScreenListener(PlayScreenListener screenListener);

    /**
     * Reports video size and orientation changes, so the caller can resize or rotate its view.
     */
    interface PlayScreenListener {
        /**
         * 视频尺寸变化回调
         *
         * @param width
         * @param height
         */
        void onVideoSizeChange(int width, int height);

        /**
         * 期望横竖屏
         *
         * @param orientation 屏幕方向
         */
        void onOrientationChange(int orientation);
    }

    /**
     * 设置无操作超时
     *
     * @param direction
     */
    void setNoOpsTimeout(int direction, int timerSecond);

    /**
     * 获取设备信息
     *
     * @return
     */
    PassDeviceResponseBean.PassData getDeviceInfo();

    /**
     * 获取 视频质量
     *
     * @return Constants.DEVICE_VIDEO_QUALITY_HD
     * Constants.DEVICE_VIDEO_QUALITY_SD
     */
    String getVideoQuality();

    /**
     * 获取deviceid
     * @return
     */
    String getDeviceCode();

    /**
     * 获取内部设备控制对象
     * @return
     */
    Object getInnerDeviceControl();
}
