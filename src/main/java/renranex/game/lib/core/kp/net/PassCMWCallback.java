package renranex.game.lib.core.kp.net;

/**
 * 获取设备信息的回调
 */
public interface PassCMWCallback {
    /**
     * @param nStatusCode 返回码定义
     * @param data 如果申请成功，设备的相关信息
     * @param nOpenSDKError 失败时的错误码，成功时为 1
     * @param errorMsg 失败时的错误信息描述
     */
    void callback(int nStatusCode, PassDeviceResponseBean.PassData data, int nOpenSDKError, String errorMsg);
}
