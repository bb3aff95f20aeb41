/*
 * Callbacks a Downloader fires from its worker thread: start, success, or final failure.
 */
package com.volcengine.cloudcore.download;

public interface DownloadListener {
	void onSuccess(DownloadTask downloadInfo);

	void onError(DownloadTask downloadInfo, Exception exception);

	void onStart(DownloadTask downloadInfo);
}
