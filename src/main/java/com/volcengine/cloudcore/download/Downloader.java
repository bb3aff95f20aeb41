/*
 * Downloads one URL into a file on a background thread, with resume and a bounded number of
 * attempts. The fluent setters fill a DownloadTask.Builder. start snapshots the builder into task
 * and runs download on a new thread. download fires onStart and then loops. Each attempt opens the
 * file and connects with a Range header when bytes are already stored. It writes the body from the
 * matching offset and ends with onSuccess. Failures count toward retryCount.
 */
package com.volcengine.cloudcore.download;

import com.volcengine.androidcloud.common.log.AcLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Downloader {

	/**
	 * Setters write here. Their values reach a download only when start copies them into task, so
	 * changes made after start apply to the next start.
	 */
	private final DownloadTask.Builder builder = new DownloadTask.Builder();

	private DownloadTask      task;
	/**
	 * This value persists across attempts and across starts on the same instance. Each attempt
	 * asks for the rest from it on and seeks the file to it before writing.
	 */
	private long              bytesDownloaded;  // To keep track of downloaded bytes for resuming
	private DownloadListener  listener;

	public Downloader savePath(String savePath) {
		builder.savePath(savePath);
		return this;
	}

	public Downloader url(String url) {
		builder.url(url);
		return this;
	}

	/**
	 * With retryCount 3 and every attempt failing, count goes 0, 1, 2, 3 and onError fires once,
	 * after the third failure. With retryCount 0 the loop never runs and only onStart fires.
	 */
	final void download() {
		if (listener != null) listener.onStart(task);
		// the attempt counter only advances on failure
		int count = 0;
		while (count < task.getRetryCount()) {
			FileSink        sink = null;
			InputStream     inputStream = null;
			try {
				sink = FileSinks.open(task.getSavePath(), task.getName());
				// The cast makes a non-HTTPS URL throw ClassCastException, which the general
				// Exception branch counts as a failed attempt.
				HttpsURLConnection connection = (HttpsURLConnection) new URL(task.getUrl()).openConnection();
				// For example, if 4096 bytes were stored before a connection dropped, the next
				// attempt asks for bytes=4096-.
				if (bytesDownloaded > 0) connection.setRequestProperty("Range", "bytes=" + bytesDownloaded + "-");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.connect();
				// Any answer but a part, such as the whole file, is written from the start.
				if (connection.getResponseCode() != HttpsURLConnection.HTTP_PARTIAL) bytesDownloaded = 0;
				// Places the next write at the resume offset, or at 0 when the whole file is
				// coming.
				sink.seek(bytesDownloaded);

				inputStream = connection.getInputStream();
				if (inputStream != null) {
					byte[] buffer = new byte[8192];
					int bytesRead;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						sink.write(buffer, 0, bytesRead);
						bytesDownloaded += bytesRead;
					}
				} else {
					throw new IOException("inputStream is null");
				}
				// Syncs before onSuccess so the listener is only told once the bytes are on disk.
				sink.flushAndSync();
				if (listener != null) listener.onSuccess(task);
				break;
			} catch (IOException e) {
				// count is logged before it is incremented, so the first failure logs count 0.
				AcLog.d("ByteRtcSoDownloader", "download name: " + task.getName() + ", count: " + count + ", exception: " + e.getMessage());
				count++;
				if (count == task.getRetryCount() && listener != null) {
					listener.onError(task, e);
				}
			} catch (Exception e) {
				AcLog.d("ByteRtcSoDownloader", "download name: " + task.getName() + ", count: " + count + ", create output stream exception: " + e.getMessage());
				count++;
				if (count == task.getRetryCount() && listener != null) {
					listener.onError(task, e);
				}
			} finally {
				// The finally block also runs after failed attempts. Flushing and syncing then
				// keeps the bytes already counted in bytesDownloaded on disk, so the next Range
				// request does not skip data.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (sink != null) {
					try {
						sink.flushAndSync();
					} catch (IOException e) {
						// ignore
					} finally {
						try {
							sink.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public Downloader name(String name) {
		builder.name(name);
		return this;
	}

	public Downloader retryCount(int retryCount) {
		builder.retryCount(retryCount);
		return this;
	}


	public Downloader listener(DownloadListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Each call builds a fresh task from the current builder values and starts another thread. Two
	 * calls therefore run two downloads that share this instance's fields.
	 */
	public void start() {
		this.task = builder.build();
		new Thread(new DownloadRunnable(this)).start();
	}

}
