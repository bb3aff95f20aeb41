/*
 * Drives the download of one game through a bound DownloadTask service and turns its callbacks
 * into status codes for a weakly held UI callback. init stores the game, creates a
 * DownloadController once and binds to the service. When the connection arrives, the service
 * receives the data callback, the game, the controller and the alive flag; the status is then
 * reloaded and the init callback fires. startDownload sends a start command to a started service
 * (a foreground service on Android 8.0+), while speed-limit and delay calls go straight to the
 * bound service and are dropped until it is bound. Success and failure also post a state map on
 * the data bus.
 */
package kp.cloud.game.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.renranex.kputils.download.DownloadInfo;
import com.renranex.kputils.x;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.GameInfo;
import kp.cloud.game.databus.DataBus;
import kp.cloud.game.databus.DataBusConts;
import kp.cloud.game.databus.DataBusKeys;
import kp.cloud.game.utils.Logger;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Local mirror of the library's download states; loadStatus maps between them, and STATE_NONE
     * covers any other state as well as the time before one is known.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_WAITING = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_ERROR = 4;

    private DownloadController mController;
    private Context context;
    private int status = STATE_NONE;
    /**
     * Text after "%%%" in an sdCard-unavailable error; empty after any other error, and unchanged
     * when such an error has no separator.
     */
    private String downNeedSpace;
    private DownloadTask service;
    private GameInfo gameInfo;
    private MyServiceConnection serviceConnection;
    /**
     * Held weakly so the manager does not keep the UI alive; every use checks that the referent
     * still exists.
     */
    private WeakReference<ICallback> callbackRef;
    private IInitCallback initCallback;

    /**
     * Static with a weak reference, so the system's hold on the connection does not keep the
     * manager reachable.
     */
    private static class MyServiceConnection implements ServiceConnection {
        WeakReference<DownloadManager> ref;

        public MyServiceConnection(DownloadManager downloadManager) {
            ref = new WeakReference(downloadManager);
        }

        public void onServiceConnected(ComponentName comp, IBinder binder) {
            Logger.info(TAG, "Service connected");
            if (ref != null && ref.get() != null) {
                // The callback, game, alive flag and controller are all set before loadStatus, so
                // the status read comes from the service for the current game, and the init
                // callback fires last.
                ref.get().service = ((DownloadTask.DownloadBinder) binder).getService();
                ref.get().service.setDataCallback(ref.get().downloadDataCallback);
                ref.get().service.setInfo(ref.get().gameInfo);
                ref.get().service.setActivityAlive(true);
                ref.get().service.setController(ref.get().mController);
                ref.get().loadStatus();
                if (ref.get().initCallback != null) {
                    ref.get().initCallback.onInited();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "Service disconnected");
        }
    }

    public interface ICallback {
        void updateDownloadStatus(int status, String downloadUrl, String errStr);

        void updateDownloadProgress(long totalSize, long readSize, String downloadUrl);

        void updateDownloadRate(long readSize);
    }

    public interface IInitCallback {
        void onInited();
    }

    /**
     * Receives events from the service; start, stop, finish and error update the stored status,
     * while progress and rate go only to the UI callback.
     */
    private DownloadTask.DataCallback downloadDataCallback = new DownloadTask.DataCallback() {
        @Override
        public void onStart(String url) {
            updateStatus(STATE_STARTED, url, "");
        }

        @Override
        public void onStop(String url) {
            updateStatus(STATE_STOPPED, url, "");
        }

        @Override
        public void onSuccess(String filePath, String url) {
            updateStatus(STATE_FINISHED, url, "");
            Map map = new HashMap<>();
            // Bus listeners receive a map whose "state" entry holds one of the DataBusConts
            // download codes.
            map.put("state", DataBusConts.DOWNLOAD_STATE_DOWN_SUCC);
            DataBus.get().with(DataBusKeys.DOWNLOAD_STATE, Map.class).setValue(map);
        }

        @Override
        public void onError(String error, String url) {
            try {
                // For an error text like "X%%%Y" that contains the sdCard marker, Y becomes the
                // needed-space text that getDownNeedSpace returns.
                if (error != null && error.contains("[sdCard is not available]")) {
                    String[] split = error.split("%%%");
                    if (split.length > 1) {
                        downNeedSpace = split[1];
                    }
                } else {
                    downNeedSpace = "";
                }
                updateStatus(STATE_ERROR, url, error);
                Map map = new HashMap<>();
                map.put("state", DataBusConts.DOWNLOAD_STATE_DOWN_FAIL);
                map.put("error", error);
                DataBus.get().with(DataBusKeys.DOWNLOAD_STATE, Map.class).setValue(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInstallError(String errorCode, String url) {}

        @Override
        public void onProgress(long totalSize, long readSize, String url) {
            if (callbackRef != null) {
                if (callbackRef.get() != null) {
                    callbackRef.get().updateDownloadProgress(totalSize, readSize, url);
                }
            }
        }

        @Override
        public void onSpeedRate(long readSize) {
            if (callbackRef != null) {
                if (callbackRef.get() != null) {
                    callbackRef.get().updateDownloadRate(readSize);
                }
            }
        }
    };

    /**
     * Initialises the x library with the application context and turns off its debug logging.
     */
    public DownloadManager(Application applicationContext) {
        x.Ext.init(applicationContext);
        x.Ext.setDebug(false); // 是否输出debug日志

        this.context = applicationContext;
    }

    public void setCallback(ICallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * The controller is created once per manager, and bindService does nothing while a connection
     * exists: a bound service then gets the new game here.
     */
    public void init(GameInfo info, IInitCallback initCallback) {
        this.gameInfo = info;
        this.initCallback = initCallback;
        if (mController == null) {
            mController = new DownloadController(context);
        }
        if (service != null) {
            service.setInfo(info);
            loadStatus();
        }
        // When a connection already exists, bindService returns early, so this call does not
        // invoke the new init callback.
        bindService();
    }

    public void startDownload() {
        // Avoids re-sending start while the service reports running and the last known status is
        // STARTED.
        if (null != service && service.isRunning() && status == STATE_STARTED) {
            return;
        }
        // Refreshes the status from the service, when bound, before the command is sent.
        loadStatus();
        commandService("start");
    }

    public void stopDownload() {
        // The status becomes STOPPED and is reported even when no service is bound.
        updateStatus(STATE_STOPPED);
        if (service != null) {
            service.stopDownload();
        }
    }

    public void doInstallApk() {
        if (service != null) {
            service.installAPk();
        }
    }

    public void deinit() {
        // Clears the alive flag and the speed limit and sets the delay to 1 before dropping the
        // reference, because after unbinding this manager no longer reaches the service.
        if (service != null) {
            service.setActivityAlive(false);
            service.setSpeedLimitEnable(false);
            service.updateGameDelay(1);
            service = null;
        }
        unbindService();
        // The manager stays usable afterwards but reports nothing until setCallback is called
        // again.
        if (callbackRef != null) {
            callbackRef.clear();
        }
    }

    public String getDownNeedSpace() {
        return downNeedSpace;
    }

    public int getDownloadState() {
        return status;
    }

    /**
     * Returns 0 when unbound, when no game or URL is set, or when the service has no info for the
     * URL.
     */
    public int getDownloadProgress() {
        DownloadInfo info = getDownloadInfo();
        if (info != null) {
            return info.getProgress();
        }
        return 0;
    }

    /**
     * Does nothing when no info is available, so the stored status keeps its previous value.
     */
    private void loadStatus() {
        DownloadInfo info = getDownloadInfo();
        if (info != null) {
            int state;
            switch (info.getState()) {
                case WAITING:
                    state = STATE_WAITING;
                    break;

                case STARTED:
                    state = STATE_STARTED;
                    break;

                case STOPPED:
                    state = STATE_STOPPED;
                    break;

                case ERROR:
                    state = STATE_ERROR;
                    break;

                case FINISHED:
                    state = STATE_FINISHED;
                    break;

                default:
                    state = STATE_NONE;
                    break;
            }
            updateStatus(state);
        }
    }

    private void updateStatus(int status) {
        // Falls back to an empty URL when no game has been set.
        updateStatus(status, gameInfo != null ? gameInfo.downloadUrl : "", "");
    }

    private void updateStatus(int status, String url, String errStr) {
        this.status = status;
        if (callbackRef != null) {
            if (callbackRef.get() != null) {
                callbackRef.get().updateDownloadStatus(this.status, url, errStr);
            }
        }
    }

    public DownloadInfo getDownloadInfo() {
        // Downloads are looked up by the game's download URL, so null is returned until both the
        // service and a URL exist.
        if (service == null || gameInfo == null || gameInfo.downloadUrl == null) {
            return null;
        }
        return service.getDownloadInfo(gameInfo.downloadUrl);
    }

    private void commandService(String command) {
        Logger.info(TAG, "Service command: " + command);
        // The service receives the game and the command through the "extra.game" and
        // "extra.action" extras.
        Intent intent = new Intent(context, DownloadTask.class);
        intent.putExtra("extra.game", gameInfo);
        intent.putExtra("extra.action", command);
        // From Android 8.0, starting a service from the background must go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void bindService() {
        Logger.info(TAG, "Service bind");
        // Prevents a second binding on repeated init, which passes a later game info on itself.
        if (serviceConnection != null) {
            return;
        }
        serviceConnection = new MyServiceConnection(this);
        Intent intent = new Intent(context, DownloadTask.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        Logger.info(TAG, "Service unbind");
        // The guard prevents unbinding a connection that was never bound or is already released,
        // which Android rejects with an exception.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /********************************************下载速率控制***************************************************/

    public boolean isSpeedLimitEnable() {
        // Reports false while unbound, whatever was set before.
        if (service != null) {
            return service.isSpeedLimitEnable();
        }
        return false;
    }

    /**
     * Ignored while unbound, so it must be called again after init completes.
     */
    public void setSpeedLimitEnable(boolean speedLimit) {
        if (service != null) {
            service.setSpeedLimitEnable(speedLimit);
        }
    }

    public void updateGameDelay(int delay) {
        if (service != null) {
            service.updateGameDelay(delay);
        }
    }

    /**
     * True from onServiceConnected until deinit clears the service.
     */
    public boolean isInited() {
        return service != null;
    }

    /********************************************下载速率控制***************************************************/

    public static long BUF_SIZE_L = 2048 * 256;
    /**
     * BUF_SIZE_M is 2048 * 512 = 1,048,576 bytes (1 MiB) and BUF_SIZE_H is 2 MiB; like BUF_SIZE_L
     * (524,288 bytes), both are non-final statics that any class can reassign.
     */
    public static long BUF_SIZE_M = 2048 * 512;
    public static long BUF_SIZE_H = 2048 * 1024;
}
