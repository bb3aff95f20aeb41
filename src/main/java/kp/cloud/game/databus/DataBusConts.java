/*
 * Integer codes for download and install outcomes, sent as the "state" entry of maps posted under
 * the download-state bus key.
 */
package kp.cloud.game.databus;

public class DataBusConts {
    /** 下载状态*/
    public static final int DOWNLOAD_STATE_DOWN_SUCC = 1;
    public static final int DOWNLOAD_STATE_DOWN_FAIL = 2;
    public static final int DOWNLOAD_STATE_INSTALL_CANCEL = 3;
    public static final int DOWNLOAD_STATE_INSTALL_SUBMIT = 4;
}
