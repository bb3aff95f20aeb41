/*
 * Defines constant key names for optional settings, each described by the comment above it.
 */
package kp.cloud.game;

/**
 * Holds constants only. The string value of each constant is the key itself, so code that looks a
 * setting up matches that string.
 */
public class ParamKey {

    /***
     * 阿拉丁应用版本
     */
    public static final  String MINI_APP_VERSION = "miniAppVersion";
    /***
     * 模拟VMS信息，字符串对象
     */
    public static final String VMS_MOCK_INFO = "vmsMockInfo";
    /***
     * 游戏执行，加载图标名称
     */
    public static final String ACTIVITY_LOADING_ICON = "loadingIcon";
    /***
     * 游戏执行，游戏设备方向
     */
    public static final String GAME_ORIENTATION = "gameOrientation";
    /***
     * 游戏执行，游戏排队超时返回
     */
    public static final String GAME_OPT_TIMEOUT_BACK = "gameTimeoutBack";
    /***
     * 游戏执行，跳过校验本地安装包
     */
    public static final String RUN_SKIP_CHECL_LOCAL = "skipCheckLocalPackage";
    /***
     * 游戏下载，运行WIFI自动下载
     */
    public static final String DOWNLOAD_WIFI_AUTO = "wifiAutoDownload";
    /***
     * 游戏执行，游戏排队字体颜色, 传入 TextView对应的 ColorInt
     */
    public static final String GAME_OPT_TIMEOUT_FONT = "gameTimeoutFont";


}
