/*
 * Shared integer result codes and string values for device-manager and device-control callbacks,
 * plus video quality names, general error codes and pad key codes.
 */
package renranex.game.lib.core.inter;

/**
 * Callback codes come in blocks of a hundred by phase: 11xx init, 12xx device application, 13xx
 * game, 14xx release, 15xx queue. The queue block skips 1505 and uses 1506 for exit.
 */
public class Constants {
    /**
     * ======================================初始化API回调=======================================
     */
    /**
     * 初始化sdk成功
     */
    public static final int INIT_SDK_SUCCESS = 1101;
    /**
     * 初始化sdk失败
     */
    public static final int INIT_SDK_ERROR = 1102;
    /**
     * 未初始化sdk
     */
    public static final int INIT_SDK_NOT_INIT = 1103;

    /**
     * ======================================申请设备回调=========================================
     */
    /**
     * 申请设备成功
     */
    public static final int APPLY_DEVICE_SUCCESS = 1201;
    /**
     * 申请设备失败
     */
    public static final int APPLY_DEVICE_ERROR = 1202;
    /**
     * 申请设备忙碌
     */
    public static final int APPLY_DEVICE_BUSY = 1203;

    /**
     * =========================================游戏设备回调======================================
     */
    /**
     * 开始游戏成功
     */
    public static final int GAME_START_SUCCESS = 1301;
    /**
     * 开始游戏失败
     */
    public static final int GAME_START_ERROR = 1302;
    /**
     * 游戏过程中出错
     */
    public static final int GAME_PALYING_ERROR = 1303;
    /**
     * 无操作超时
     */
    public static final int GAME_AVAILABLE_TIMEOUT = 1304;

    /**
     * =========================================设备关闭回调======================================
     */
    /**
     * 成功释放设备，即为用户主动释放设备成功
     */
    public static final int DEVICE_RELEASE_SUCCESS = 1401;
    /**
     * 服务连接断开，即用户未主动释放设备
     */
    public static final int DEVICE_CONNECT_LOST = 1402;


    /**
     * ======================================进入排队=====================================
     */
    /**
     * 开始排队
     */
    public static final int QUEUE_ENTER_SUCCESS = 1501;
    /**
     * 排队申请设备准备完成
     */
    public static final int QUEUE_APPLY_DEVICE_SUCCESS = 1502;
    /**
     * 排队更新信息
     */
    public static final int QUEUE_UPDATE_INFO = 1503;
    /**
     * 排队错误
     */
    public static final int QUEUE_ENTER_ERROR = 1504;
    /**
     * 退出排队
     */
    public static final int QUEUE_EXIT_SUCCESS = 1506;

    /**
     * 视频质量
     */
    public static final String DEVICE_VIDEO_QUALITY_SD = "GRADE_LEVEL_SD";
    /**
     * The IDeviceControl docs name these quality strings as what getVideoQuality returns, so the
     * exact text must be kept as it is.
     */
    public static final String DEVICE_VIDEO_QUALITY_HD = "GRADE_LEVEL_HD";
    public static final String DEVICE_VIDEO_QUALITY_FHD = "GRADE_LEVEL_FHD";
    public static final String DEVICE_VIDEO_QUALITY_FLUENCY = "GRADE_LEVEL_FLUENCY";
    public static final String DEVICE_VIDEO_QUALITY_AUTO = "GRADE_LEVEL_AUTO";

    // 未归类错误
    public static final int ERROR_OTHER = 65535;
    // SDK 初始化相关错误码
    public static final int ERROR_SDK_PARAMS = 4001;
    /**
     * Init-related errors run in sequence from 4001; ERROR_OTHER is the catch-all outside this
     * range.
     */
    public static final int ERROR_GAME_INFO = 4002;
    public static final int ERROR_NETWORK = 4003;
    public static final int ERROR_CALL_API = 4004;

    /**
     * The IDeviceControl docs give these as the codes sendPadKey takes for the Home and Back
     * buttons.
     */
    public static final int PAD_KEY_HOME = 1;
    public static final int PAD_KEY_BACK = 2;
}
