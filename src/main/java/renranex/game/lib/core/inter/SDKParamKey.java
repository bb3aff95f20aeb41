package renranex.game.lib.core.inter;

/**
 * 参数键名
 */
public class SDKParamKey {
    /****************  公共参数  ****************/
    /**
     * 初始化服务器地址
     */
    public static final String INIT_BASE_URL       = "baseUrl";
    /**
     * 初始化企业唯一标识
     */
    public static final String INIT_CORP_KEY       = "corpKey";
    /**
     * 是否开启调试日志
     */
    public static final String INIT_DEBUG_LOG      = "enableLog";
    /**
     * 是否支持IME
     */
    public static final String INIT_ENABLE_IME      = "enableIme";
    /**
     * 启动参数-扩展的透传参数
     */
    public static final String EXT_TRANS_DATA      = "extTransData";

    /****************  视频编码参数  ****************/
    /**
     * int 画面显示模式
     */
    public static final String MEDIA_CONFIG_DISPLAY_MODE   = "display_mode";
    /**
     * int 物理像素宽度
     */
    public static final String MEDIA_CONFIG_PHYSICAL_WIDTH  = "physical_width";
    /**
     * int 物理像素高度
     */
    public static final String MEDIA_CONFIG_PHYSICAL_HEIGHT = "physical_height";
    /**
     * int 视频帧率
     */
    public static final String MEDIA_CONFIG_FRAME_RATE      = "frame_rate";
    /**
     * int 视频编码码率
     */
    public static final String MEDIA_CONFIG_BITRATE         = "bitrate";
    /**
     * VMS mock
     */
    public static final String VMS_MOCK_INFO         = "vmsMockInfo";
}
