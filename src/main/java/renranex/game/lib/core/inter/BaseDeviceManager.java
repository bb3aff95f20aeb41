/*
 * Base for device managers. Each instance adds itself to a static list when it is constructed and
 * stays there until detach is called. initLib checks its input, reads the corp key and log flag
 * from the params, and then hands off to the subclass's init. The queue, apply and session calls
 * do nothing by default.
 */
package renranex.game.lib.core.inter;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

public abstract class BaseDeviceManager implements IDeviceManager {
    /**
     * Copy-on-write, so iterators see a snapshot and do not throw while other threads add or
     * detach managers.
     */
    static  CopyOnWriteArrayList<BaseDeviceManager> mContainer = new CopyOnWriteArrayList<>();
    protected String                                corpKey;
    protected boolean                               enableLog;
    protected Logger                                logger;

    public BaseDeviceManager() {
        mContainer.add(this);
        this.logger = Logger.getLogger();
    }

    public void detach() {
        mContainer.remove(this);
    }

    public static List<BaseDeviceManager> getContainer() {
        // Returns the live list, not a copy, so changes made through it change the registrations.
        return mContainer;
    }

    public abstract void init(Application app, SDKParams params, ICallback callback);

    public abstract String sdkType();

    public abstract int sdkFlag();

    @Override
    public void initLib(Application app, SDKParams params, ICallback callback) {
        // If app or params is null, reports INIT_SDK_ERROR (1102) to the callback, when there is
        // one, and never calls init.
        if (params == null || app == null) {
            if (callback != null) {
                callback.onCallback(Constants.INIT_SDK_ERROR, "params is null");
            }
            return;
        }
        // A missing key gives a null corpKey and false for enableLog. A non-Boolean value under
        // enableLog throws ClassCastException when it is unboxed here.
        this.corpKey = params.get(SDKParamKey.INIT_CORP_KEY, null);
        this.enableLog = params.get(SDKParamKey.INIT_DEBUG_LOG, false);
        // Runs last so the subclass's init can read corpKey and enableLog.
        this.init(app, params, callback);
    }

    @Override
    public void fetchQueueInfo(String gameId, int direction, ICallback callback) {

    }

    @Override
    public void applyCloudDevice(Activity activity, String gameID, ApplyDeviceCallback applyDeviceCallback) {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void exitQueue() {

    }

    public void buildDeviceControl(String gameId, PassDeviceResponseBean.PassData data, IDeviceManager.ApplyDeviceCallback applyDeviceCallback) {

    }
}
