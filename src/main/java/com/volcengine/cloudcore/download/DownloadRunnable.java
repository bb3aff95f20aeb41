/*
 * Adapts a Downloader to Runnable so start can run download on a new thread.
 */
package com.volcengine.cloudcore.download;

class DownloadRunnable implements Runnable {

	final Downloader downloader;

	DownloadRunnable(Downloader downloader) {
		this.downloader = downloader;
	}


	@Override
	public void run() {
		downloader.download();
	}
}
