/*
 * Runs one APK download at a time on a worker thread inside a foreground service, keeps the
 * partial bytes in a ".tmp" file next to the target, and opens the system installer once the file
 * is complete. A bound client first sets the callback, game info and speed controller through the
 * binder, then starts the service with the "start" action. The worker reads the stop flag and the
 * controller's speed on every buffer it reads. All callbacks, and the final stopForeground and
 * stopSelf, go through the main-thread Handler. One DownloadInfo per URL is cached in mInfos and
 * shared between getDownloadInfo callers and the worker, which updates it as it reads.
 */
package kp.cloud.game.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.renranex.kputils.common.util.FileUtil;
import com.renranex.kputils.download.DownloadInfo;
import com.renranex.kputils.download.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kp.cloud.game.GameInfo;
import kp.cloud.game.R;
import kp.cloud.game.databus.DataBus;
import kp.cloud.game.databus.DataBusConts;
import kp.cloud.game.databus.DataBusKeys;
import kp.cloud.game.utils.Logger;

/**
 * Downloads the game's full APK in the foreground, resuming a partial file with an HTTP Range,
 * at the speed that the DownloadController gives for the game's delay, and installs it. The
 * DataCallback is called on the main thread.
 */
public class DownloadTask extends Service {
    private static final String TAG = "DownloadTask";
    private static final String CHANNEL_ID = "kp_download";
    /**
     * One id for the foreground notification and for every progress update, so each update
     * replaces the same notification.
     */
    private static final int NOTIFY_ID = 1001;

    /**
     * Returned by onBind so a bound client gets the service object itself and calls its public
     * methods directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadTask getService() {
            return DownloadTask.this;
        }
    }

    /**
     * Every method is called through post, so it runs on the main thread and only while a callback
     * is set; onSpeedRate gets the bytes read in the last window of at least one second.
     */
    public interface DataCallback {
        void onStart(String url);

        void onStop(String url);

        void onSuccess(String filePath, String url);

        void onError(String error, String url);

        void onInstallError(String errorCode, String url);

        void onProgress(long total, long read, String url);

        void onSpeedRate(long bytesLastSecond);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled lazily by getDownloadInfo; the worker changes the same objects, so later lookups see
     * the live state instead of reading the disk again.
     */
    private final Map<String, DownloadInfo> mInfos = new HashMap<>();
    private DataCallback mCallback;
    private GameInfo mGameInfo;
    private DownloadController mController;
    /**
     * These flags are volatile because the worker thread reads them while main-thread calls change
     * them.
     */
    private volatile boolean mActivityAlive;
    private volatile boolean mSpeedLimitEnable;
    private volatile boolean mStopRequested;
    /**
     * Last delay given to updateGameDelay, kept so that toggling the speed limit can send it to
     * the controller again.
     */
    private int mDelay;
    private Thread mWorker;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without game info keeps the GameInfo set earlier through setInfo.
        GameInfo info = intent != null ? intent.getParcelableExtra("extra.game") : null;
        if (info != null) mGameInfo = info;
        // Started with startForegroundService: it must go to the foreground at once.
        Notification notification = notification(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFY_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFY_ID, notification);
        }
        // Only the explicit "start" action begins a download; any other start only puts the
        // service in the foreground.
        if (intent != null && "start".equals(intent.getStringExtra("extra.action"))) {
            startDownload();
        }
        return START_NOT_STICKY;
    }

    public void setDataCallback(DataCallback callback) {
        mCallback = callback;
    }

    public void setInfo(GameInfo info) {
        mGameInfo = info;
    }

    /** The speed control; the download is not limited without one. */
    public void setController(DownloadController controller) {
        mController = controller;
    }

    /** The play screen is gone: the service ends once no download runs. */
    public void setActivityAlive(boolean alive) {
        mActivityAlive = alive;
        // With a worker still running, the finally block of download calls stopSelf when the
        // worker ends, because mActivityAlive is then false.
        if (!alive && !isRunning()) stopSelf();
    }

    public boolean isRunning() {
        return mWorker != null && mWorker.isAlive();
    }

    public void stopDownload() {
        // Only raises a flag: the loop sees it before its next read, so a read that is blocked
        // finishes first, and the .tmp file is kept for a later resume.
        mStopRequested = true;
    }

    public void setSpeedLimitEnable(boolean enable) {
        mSpeedLimitEnable = enable;
        // Sends the stored delay again so the controller applies the new flag right away.
        updateGameDelay(mDelay);
    }

    public boolean isSpeedLimitEnable() {
        return mSpeedLimitEnable;
    }

    public void updateGameDelay(int delay) {
        mDelay = delay;
        // Without a controller the delay is only stored.
        if (mController != null) mController.flushDelay(mSpeedLimitEnable, delay);
    }

    /**
     * The download of the URL, as far as it got: finished when the APK is there, stopped with what
     * was read when a partial file is there, else waiting.
     */
    public synchronized DownloadInfo getDownloadInfo(String url) {
        // A null URL gives null, which installAPk turns into the "no_file" error.
        if (url == null) return null;
        DownloadInfo info = mInfos.get(url);
        if (info == null) {
            // The name is the URL's hash code in hex, so a URL whose hashCode is -1 maps to
            // "ffffffff.apk" and "ffffffff.apk.tmp" on every run.
            File apk = new File(FileUtil.getDownloadDir(this), Integer.toHexString(url.hashCode()) + ".apk");
            File part = new File(apk.getPath() + ".tmp");
            info = new DownloadInfo(url, apk.getPath());
            // A finished APK takes precedence over a leftover partial file.
            if (apk.exists()) {
                info.setState(DownloadState.FINISHED);
                info.setFileLength(apk.length());
                info.setReadLength(apk.length());
            } else if (part.exists()) {
                info.setState(DownloadState.STOPPED);
                info.setReadLength(part.length());
            }
            // Cached on first lookup, so later changes to the files on disk are not read again;
            // only the worker updates the entry.
            mInfos.put(url, info);
        }
        return info;
    }

    /**
     * Opens the system installer on the downloaded APK, after posting DataBus "downloadState"
     * {state 4, path} so the app can prepare the file.
     */
    public void installAPk() {
        String url = mGameInfo != null ? mGameInfo.downloadUrl : null;
        DownloadInfo info = getDownloadInfo(url);
        // Nothing to install unless the cached entry is FINISHED, which only a completed rename or
        // an existing APK gives.
        if (info == null || info.getState() != DownloadState.FINISHED) {
            post(() -> mCallback.onInstallError("no_file", url));
            return;
        }
        Map<String, Object> state = new HashMap<>();
        state.put("state", DataBusConts.DOWNLOAD_STATE_INSTALL_SUBMIT);
        state.put("path", info.getFileSavePath());
        // Posted before the installer opens, so listeners get the path first.
        DataBus.get().with(DataBusKeys.DOWNLOAD_STATE, Map.class).setValue(state);
        try {
            // The authority must match a FileProvider that the app declares, and the file must lie
            // under that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(info.getFileSavePath()));
            // NEW_TASK is needed because a Service is not an Activity context; the read grant lets
            // the installer open the content URI.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            // Any failure while building the URI or starting the installer is reported with the
            // exception's message.
            post(() -> mCallback.onInstallError(e.getMessage(), url));
        }
    }

    private synchronized void startDownload() {
        // A second start while a worker runs, or a start without a URL, is ignored.
        if (isRunning() || mGameInfo == null || mGameInfo.downloadUrl == null) return;
        final DownloadInfo info = getDownloadInfo(mGameInfo.downloadUrl);
        // A finished file starts no worker; the client installs it instead.
        if (info.getState() == DownloadState.FINISHED) return;
        // Cleared here so that a stop from an earlier run does not end the new run at once.
        mStopRequested = false;
        mWorker = new Thread(() -> download(info), "kp-download");
        mWorker.start();
    }

    private void download(DownloadInfo info) {
        String url = info.getUrl();
        File part = new File(info.getFileSavePath() + ".tmp");
        info.setState(DownloadState.STARTED);
        post(() -> mCallback.onStart(url));
        HttpURLConnection conn = null;
        try {
            // The resume offset is the length of the partial file, and 0 when none exists, so
            // "bytes=0-" asks for the whole file.
            long read = part.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Range", "bytes=" + read + "-");
            int code = conn.getResponseCode();
            // A 200 means the server ignored the Range, so the offset drops to 0 and the output
            // stream below opens without append, which overwrites the .tmp file.
            if (code == HttpURLConnection.HTTP_OK) {
                read = 0; // the server sends the whole file again
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // Total size is the offset plus what the server still sends; with 4 MB on disk and a
            // 206 with a Content-Length of 6 MB, total is 10 MB.
            long total = read + conn.getContentLengthLong();
            info.setFileLength(total);
            info.setReadLength(read);
            // Free space is checked only for the bytes still to come; 6291456 remaining bytes
            // format as "6.0MB" after the literal "%%%" separator.
            if (!FileUtil.isDiskAvailable(total - read)) {
                throw new IOException("下载失败 [sdCard is not available]%%%"
                        + String.format(Locale.US, "%.1fMB", (total - read) / 1048576f));
            }
            // The output stream appends only when resuming from a non-zero offset.
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part, read > 0)) {
                byte[] buf = new byte[8192];
                long second = System.currentTimeMillis();
                long bytesInSecond = 0;
                // The stop flag is tested before each read, so no data is read after a stop; the
                // loop also ends at end of stream.
                for (int n; !mStopRequested && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    // Updated per buffer, so getDownloadInfo callers see live progress.
                    info.setReadLength(info.getReadLength() + n);
                    bytesInSecond += n;
                    long elapsed = System.currentTimeMillis() - second;
                    long speed = mController != null ? mController.getSpeedPerSecond() : -1;
                    // Limited: once this second's bytes are read, wait for the next second.
                    if (speed > 0 && bytesInSecond >= speed && elapsed < 1000) {
                        Thread.sleep(1000 - elapsed);
                        elapsed = 1000;
                    }
                    // Once per window of at least one second, the rate and progress are reported
                    // and a new window begins.
                    if (elapsed >= 1000) {
                        final long rate = bytesInSecond;
                        post(() -> mCallback.onSpeedRate(rate));
                        progress(info);
                        second = System.currentTimeMillis();
                        bytesInSecond = 0;
                    }
                }
            }
            // After a stop the partial file stays in place and the state is STOPPED, ready for a
            // resume.
            if (mStopRequested) {
                info.setState(DownloadState.STOPPED);
                post(() -> mCallback.onStop(url));
            } else if (info.getReadLength() < total || !part.renameTo(new File(info.getFileSavePath()))) {
                throw new IOException("下载不完整");
            } else {
                // A last progress report so the client and the notification reach the final count.
                progress(info);
                info.setState(DownloadState.FINISHED);
                post(() -> mCallback.onSuccess(info.getFileSavePath(), url));
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            info.setState(DownloadState.ERROR);
            post(() -> mCallback.onError(e.getMessage(), url));
        } finally {
            if (conn != null) conn.disconnect();
            // Runs on the main thread after every outcome: the notification is removed, and the
            // service ends only when no activity is attached.
            mMainHandler.post(() -> {
                stopForeground(true);
                if (!mActivityAlive) stopSelf();
            });
        }
    }

    private void progress(DownloadInfo info) {
        // The values are copied before posting because the worker keeps changing the DownloadInfo.
        final long total = info.getFileLength();
        final long read = info.getReadLength();
        post(() -> mCallback.onProgress(total, read, info.getUrl()));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification(info.getProgress()));
    }

    /**
     * mCallback is checked when the posted call runs on the main thread, so calls made after the
     * callback is cleared are dropped.
     */
    private void post(Runnable call) {
        mMainHandler.post(() -> {
            if (mCallback != null) call.run();
        });
    }

    private Notification notification(int percent) {
        Notification.Builder builder;
        // Creating a channel that already exists changes nothing, so this runs safely on every
        // build; low importance keeps the updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.mipmap.kp_ic_dialog_download)
                .setContentTitle(mGameInfo != null && mGameInfo.name != null ? mGameInfo.name : "游戏下载")
                .setContentText("已下载" + percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .build();
    }
}
