/*
 * Builds full endpoint addresses by joining one base host, chosen by build type, with a fixed
 * path.
 */
package renranex.game.lib.core.kp.net;

import renranex.game.lib.core.BuildConfig;

/**
 * API接口
 */
public class Urls {

    /**
     * BuildConfig.isDebug picks the development host in debug builds, otherwise the production
     * host.
     */
    private static final String BASE_URL = BuildConfig.isDebug ? "http://dev.paas.example":"https://inter.paas.example";

    private static final String URL_REQUEST_DEVICE = "/api/device/connect";

    private static final String URL_REPORT_STATE ="/api/video/first/frame/report";
    public static String getConnectUrl(){
        return BASE_URL+URL_REQUEST_DEVICE;
    }

    public static String getReportStateUrl(){
        return BASE_URL+URL_REPORT_STATE;
    }
}
