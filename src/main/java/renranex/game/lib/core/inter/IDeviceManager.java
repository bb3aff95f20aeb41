/*
 * Contract for a cloud-device manager. Results come back through two callbacks: ICallback carries
 * a code and message, and ApplyDeviceCallback also carries the IDeviceControl used for play or an
 * Error.
 */
package renranex.game.lib.core.inter;

import android.app.Activity;
import android.app.Application;

import renranex.game.lib.core.err.Error;

public interface IDeviceManager {

    //初始化KPCloud
    void initLib(Application app, SDKParams params, ICallback callback);

    /**
     * 获取服务器排队信息
     *
     * @param direction    屏幕横竖
     * @param gameCallback
     */
    void fetchQueueInfo(String gameId, int direction, ICallback gameCallback);

    //申请设备
    void applyCloudDevice(Activity context, String gameId, ApplyDeviceCallback callback);

    //重新启动会话
    void startSession();

    //退出排队
    void exitQueue();

    /**
     * For example, BaseDeviceManager.initLib sends INIT_SDK_ERROR with "params is null" through
     * this callback.
     */
    interface ICallback {
        void onCallback(int code, String msg);
    }

    interface ApplyDeviceCallback {
        void onCallback(int code, IDeviceControl deviceControl, Error error);
    }
}
