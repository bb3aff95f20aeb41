package renranex.game.lib.core.err;

/**
 * 全局错误码
 */
public class ErrorCode {
    /**
     * 成功
     */
    public static final int CODE_SUCCESS                 = 1;

    /**
     * 初始化API错误
     */
    public static final int CODE_INIT_API_ERROR          = -10001;

    /**
     * 初始化SDK错误
     */
    public static final int CODE_INIT_SDK_ERROR          = -10002;

    /**
     * 申请设备，不支持的格式
     */
    public static final int CODE_APPLY_DEVICE_UNSUPPORT  = -10003;

    /**
     * 申请设备，数据处理异常
     */
    public static final int CODE_APPLY_DEVICE_API_RESULT = -10004;

    /**
     * 申请设备，json数据错误
     */
    public static final int CODE_APPLY_DEVICE_API_JSON   = -10005;

    /**
     * 创建设备控制，manager是空的
     */
    public static final int CODE_APPLY_DEVICE_MANAGERNULL= -10006;

    /**
     * 硬件解码初始化流错误
     */
    public static final int CODE_HW_VIDEO_START_EXP = -41002;

    /**
     * 硬解码 播放错误
     */
    public static final int CODE_HW_VIDEO_VIEW_EXP = -41001;

    /**
     * 申请设备，游戏信息错误
     */
    public static final int CODE_BD_APPLY_DEVICE_GAMEINFO = -42001;

    /**
     * 申请设备，盒子信息错误
     */
    public static final int CODE_BD_APPLY_DEVICE_GAMEBOX  = -42002;

    /**
     * 视频启动配置错误
     */
    public static final int CODE_VOLC_VIDEO_START_CONFIG  = -43001;

}
