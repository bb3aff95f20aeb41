/*
 * Fetches two native libraries, an audio library and an RTC engine library, for the device's CPU
 * ABI into the app's files/so directory and checks them by MD5. download starts a background IO
 * task that issues both downloads and blocks on a two-count latch released by
 * SoFileDownloadListener, then reports through SoLoadCallback. Success needs both downloads to
 * have succeeded and the files on disk to match the per-ABI MD5 values. The abi field is set only
 * by isLocalSoValid, so that must run before download, because startDownloads switches on it.
 */
package com.volcengine.cloudcore.sodownload;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.executor.CommonExecutors;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.bean.CpuABIType;
import com.volcengine.cloudcore.download.DownloadRequest;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class SoDownloader implements SoDownloadMarker {

    /**
     * Resolved ABI string, written by isLocalSoValid and read by startDownloads.
     */
    private String abi;
    /**
     * Download start and end in wall-clock milliseconds; only their difference is logged.
     */
    private long startTime;
    private long loadEndTime;

    /**
     * Package-private so SoFileDownloadListener can increment it; startDownloads resets it to 0,
     * and it is compared with 2 after the latch opens.
     */
    int successCount;

    private Context context;
    /**
     * Created with count 2 on each download call, one count per file; each listener callback,
     * success or error, counts it down once.
     */
    CountDownLatch downloadLatch;
    private CpuABIType abiType;

    public SoDownloader(Context context, CpuABIType abiType) {
        this.context = context;
        this.abiType = abiType;
    }

    /**
     * Maps the configured ABI type to its directory name; any other type falls back to the
     * device's primary ABI as reported by SoFileUtils.
     */
    private String resolveAbi() {
        String abi;
        switch (abiType) {
            case ABI_armeabi_v7a:
                abi = "armeabi-v7a";
                break;
            case ABI_arm64_v8a:
                abi = "arm64-v8a";
                break;
            case ABI_x86:
                abi = "x86";
                break;
            case ABI_x86_64:
                abi = "x86_64";
                break;
            default:
                abi = SoFileUtils.getPrimaryCpuAbi(context);
                break;
        }
        return abi;
    }

    /**
     * Runs on an IO executor thread and blocks there until both downloads report, so the callback
     * is invoked from that thread rather than the caller's.
     */
    private void awaitAndNotify(SoLoadCallback fCallback) {
        startDownloads();
        try {
            downloadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loadEndTime = System.currentTimeMillis();
        AcLog.d("ByteRtcSoDownloader", "Load so cost " + (loadEndTime - startTime) + "ms");
        // Both checks must pass: two successful callbacks and a fresh MD5 match, so a finished
        // download with wrong content still reports failure.
        if (successCount == 2 && isLocalSoValid()) {
            AcLog.d("ByteRtcSoDownloader", "download all so success");
            if (fCallback != null) {
                fCallback.onSuccess();
            }
            return;
        }
        AcLog.d("ByteRtcSoDownloader", "download so failure");
        if (fCallback != null) {
            fCallback.onFailure();
        }
    }

    /**
     * Recomputes abi as a side effect, then returns true only if both library files exist and
     * their MD5 values equal the pair listed for that ABI.
     */
    public boolean isLocalSoValid() {
        abi = resolveAbi();

        String saveSoDir = context.getFilesDir().getAbsolutePath() + "/so";
        File fSoDir = new File(saveSoDir);
        // Ensures the so directory exists on first use, before any download is saved into it.
        if (!fSoDir.exists()) {
            fSoDir.mkdirs();
        }
        String byteAudioSoName = "libbyteaudio.so";
        String rtcEngineSoName = "libvolcenginertc.so";
        File file1 = new File(saveSoDir + File.separator + byteAudioSoName);
        File file2 = new File(saveSoDir + File.separator + rtcEngineSoName);
        AcLog.d("ByteRtcSoDownloader", "path: " + saveSoDir + ", abi:" + abi);
        // If either file is missing, no hash is computed and the result is false.
        if (file1.exists() && file2.exists()) {
            String byteAudioOldMD5 = SoFileUtils.computeMd5(file1);
            String rtcEngineOldMD5 = SoFileUtils.computeMd5(file2);
            AcLog.d("ByteRtcSoDownloader", "old byteAudioMD5:" + byteAudioOldMD5 + ", old rtcEngineMD5:" + rtcEngineOldMD5);
            // The default branch covers armeabi-v7a and every ABI string not listed below; an
            // unmatched hash breaks out of the switch and falls through to return false.
            switch (abi) {
                default: {
                    String byteAudioCorrectMD5 =
                            "4e9c4a211040e7a29e931469d4ff5170";
                    String rtcEngineCorrectMD5 =
                            "b54cd49a7ad96b47e1c4b20ad69263c4";
                    AcLog.d("ByteRtcSoDownloader",
                            "correct byteAudioMD5:" + byteAudioCorrectMD5 + ", correct rtcEngineMD5:" + rtcEngineCorrectMD5);
                    if (TextUtils.equals(byteAudioOldMD5, byteAudioCorrectMD5)
                            && TextUtils.equals(rtcEngineOldMD5, rtcEngineCorrectMD5)) {
                        return true;
                    }
                    break;
                }
                case "arm64-v8a": {
                    String byteAudioCorrectMD5 =
                            "14c5f48c0e42c75b3ab77c99cba08e40";
                    String rtcEngineCorrectMD5 =
                            "220dcf49fee6f38d6ea5d0b43cdf0f69";
                    AcLog.d("ByteRtcSoDownloader", "correct byteAudioMD5:" + byteAudioCorrectMD5 + ", correct rtcEngineMD5:" + rtcEngineCorrectMD5);
                    if (TextUtils.equals(byteAudioOldMD5, byteAudioCorrectMD5)
                            && TextUtils.equals(rtcEngineOldMD5, rtcEngineCorrectMD5)) {
                        return true;
                    }
                    break;
                }
                case "x86": {
                    String byteAudioCorrectMD5 =
                            "f8a4225a725f32b26f1d07e84cbbe5a6";
                    String rtcEngineCorrectMD5 =
                            "a0e2a1891bcd6635c57850edadb3eb3f";
                    AcLog.d("ByteRtcSoDownloader", "correct byteAudioMD5:" + byteAudioCorrectMD5 + ", correct rtcEngineMD5:" + rtcEngineCorrectMD5);
                    if (TextUtils.equals(byteAudioOldMD5, byteAudioCorrectMD5)
                            && TextUtils.equals(rtcEngineOldMD5, rtcEngineCorrectMD5)) {
                        return true;
                    }
                    break;
                }
                case "x86_64": {
                    String byteAudioCorrectMD5 =
                            "e7044e592a89bdc647daf3634043da13";
                    String rtcEngineCorrectMD5 =
                            "1b8af8b2bb7d818784bc11a5fffb2f42";
                    AcLog.d("ByteRtcSoDownloader", "correct byteAudioMD5:" + byteAudioCorrectMD5 + ", correct rtcEngineMD5:" + rtcEngineCorrectMD5);
                    if (TextUtils.equals(byteAudioOldMD5, byteAudioCorrectMD5)
                            && TextUtils.equals(rtcEngineOldMD5, rtcEngineCorrectMD5)) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Resets the success count, then starts both downloads for the resolved ABI; the default
     * branch fetches the armeabi-v7a builds for any unlisted ABI. Each URL carries its own signed
     * query string, so replacing a library means changing its URL here and the matching MD5 pair
     * in isLocalSoValid.
     */
    private void startDownloads() {
        successCount = 0;
        switch (abi) {
            default: {
                String byteAudioUrl =
                        "https://cdn-a.files.example/cloudgame/ByteAudio-328.100.001/jni/armeabi-v7a/libbyteaudio.so?x-expires=1733746047&x-signature=SIGNATURE_PLACEHOLDER";
                downloadFile(byteAudioUrl, "libbyteaudio.so");
                String roomEngineUrl =
                        "https://cdn-c.files.example/cloudgame/VolcEngineRTC-328.100.001/jni/armeabi-v7a/libvolcenginertc.so?x-expires=1733746696&x-signature=SIGNATURE_PLACEHOLDER";
                downloadFile(roomEngineUrl, "libvolcenginertc.so");
                break;
            }
            case "arm64-v8a": {
                String byteAudioUrl =
                        "https://cdn-a.files.example/cloudgame/ByteAudio-328.100.001/jni/arm64-v8a/libbyteaudio.so?x-expires=1733745795&x-signature=SIGNATURE_PLACEHOLDER";
                downloadFile(byteAudioUrl, "libbyteaudio.so");
                String roomEngineUrl =
                        "https://cdn-b.files.example/cloudgame/VolcEngineRTC-328.100.001/jni/arm64-v8a/libvolcenginertc.so?x-expires=1733746621&x-signature=SIGNATURE_PLACEHOLDER";
                downloadFile(roomEngineUrl, "libvolcenginertc.so");
                break;
            }
            case "x86": {
                String byteAudioUrl =
                        "https://cdn-a.files.example/cloudgame/ByteAudio-328.100.001/jni/x86/libbyteaudio.so?" +
                                "x-expires=1733746140&x-signature=SIGNATURE_PLACEHOLDER";
                downloadFile(byteAudioUrl, "libbyteaudio.so");
                String rtcEngineUrl =
                        "https://cdn-c.files.example/cloudgame/VolcEngineRTC-328.100.001/jni/x86/libvolcenginertc.so?x-expires=1733746753&x-" +
                                "signature=SIGNATURE_PLACEHOLDER";
                downloadFile(rtcEngineUrl, "libvolcenginertc.so");
                break;
            }
            case "x86_64": {
                String byteAudioUrl =
                        "https://cdn-a.files.example/cloudgame/ByteAudio-328.100.001/jni/x86_64/libbyteaudio.so?" +
                                "x-expires=1733746212&x-signature=SIGNATURE_PLACEHOLDER";
                downloadFile(byteAudioUrl, "libbyteaudio.so");
                String roomEngineUrl =
                        "https://cdn-b.files.example/cloudgame/VolcEngineRTC-328.100.001/jni/x86_64/libvolcenginertc.so?x-expires=1733746796&x-" +
                                "signature=SIGNATURE_PLACEHOLDER";
                downloadFile(roomEngineUrl, "libvolcenginertc.so");
                break;
            }
        }
    }

    /**
     * Returns immediately; the latch is created here, before the IO task starts, so it already
     * exists when listeners count it down.
     */
    public void download(SoLoadCallback callback) {
        startTime = System.currentTimeMillis();
        downloadLatch = new CountDownLatch(2);
        CommonExecutors.getInstance().executeIO(() -> {
            awaitAndNotify(callback);
        });
    }

    /**
     * Each file gets its own listener bound to this downloader and a retryCount of 3; files are
     * saved under files/so with the given name, the same paths isLocalSoValid hashes.
     */
    private void downloadFile(String url, String filename) {
        AcLog.d("ByteRtcSoDownloader", "start download url:" + url + ", filename:" + filename);
        String saveSoDir = context.getFilesDir().getAbsolutePath() + "/so";
        DownloadRequest.with(context).url(url).name(filename).savePath(saveSoDir).retryCount(3)
                .listener(new SoFileDownloadListener(this)).start();
    }
}
