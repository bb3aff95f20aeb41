/*
 * Queues device application and status reporting onto one background thread. Both public methods
 * wrap their arguments in a Runnable and hand it to the same single-thread executor. Requests
 * therefore run one at a time in the order they were submitted and never on the caller's thread,
 * and callbacks are invoked on that worker thread.
 */
package renranex.game.lib.core.kp.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.bean.AppInfo;

public class KpPassCMWManager {
    private static final String TAG = "KpPassCMWManager";
    private static KpPassCMWManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private KpPassCMWManager() {
    }

    /**
     * Creates the shared instance on first use, checking again inside the class lock so that
     * concurrent first calls create only one.
     */
    public static KpPassCMWManager getInstance() {
        if (instance == null) {
            synchronized (KpPassCMWManager.class) {
                if (instance == null) {
                    instance = new KpPassCMWManager();
                }
            }
        }
        return instance;
    }

    /**
     * 申请设备接口
     *
     * @param corpKey
     * @param pkgName
     * @param appLibs
     * @param extraParams
     * @param callback
     */
    public void applyDevice(String corpKey, String pkgName, int appLibs, ExtraParams extraParams, PassCMWCallback callback) {
        // uid and traceid are read when applyDevice is called, not when the queued task later
        // runs.
        String uid = AppInfo.getDeviceId();//发送接口，直接使用UID
        String traceid = ActionEvent.BASE.getSessionId();
        RunnableApplyDevice runnable = new RunnableApplyDevice(corpKey, pkgName, appLibs, uid, traceid, extraParams, callback);
        executor.execute(runnable);
    }

    /**
     * 上报状态接口
     *
     * @param device_ticket
     * @param callback
     */
    public void reportStatus(String device_ticket, RunnableReportState.ICallback callback) {
        // Shares the executor with applyDevice, so a report waits behind any application still
        // queued.
        RunnableReportState runnableReportState = new RunnableReportState(device_ticket, callback);
        executor.execute(runnableReportState);

    }
}
