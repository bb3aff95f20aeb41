/*
 * Feeds download events back into the owning SoDownloader by bumping its success counter and
 * releasing its latch.
 */
package com.volcengine.cloudcore.sodownload;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.download.DownloadListener;
import com.volcengine.cloudcore.download.DownloadTask;

class SoFileDownloadListener implements DownloadListener {

    final SoDownloader fDownloader;

    SoFileDownloadListener(SoDownloader downloader) {
        this.fDownloader = downloader;
    }

    @Override
    public void onStart(DownloadTask task) {
    }

    @Override
    public void onSuccess(DownloadTask downloadTask) {
        AcLog.d("ByteRtcSoDownloader", "onSuccessed, download name:" + downloadTask.getName());
        // Incremented before countDown, so the thread waiting on the latch sees this success once
        // the count reaches zero.
        fDownloader.successCount++;
        fDownloader.downloadLatch.countDown();
    }

    @Override
    public void onError(DownloadTask downloadTask, Exception e) {
        AcLog.d("ByteRtcSoDownloader", "onFailed, download name:" + downloadTask.getName() + ", e:" + e.getMessage());
        // Failures also count down, so the waiter is released after two finished downloads
        // whatever their result, while successCount stays unchanged.
        fDownloader.downloadLatch.countDown();
    }
}
