/*
 * Describes one download: the source URL, the file name, the target directory and the attempt
 * limit. It is filled through its Builder, and any field left unset stays null or zero. Downloader
 * reads these values on every attempt.
 */
package com.volcengine.cloudcore.download;

public class DownloadTask {

	private String url;
	private String name;
	private String savePath;
	/**
	 * The total number of attempts, not extra retries. With zero, Downloader makes no attempt and
	 * fires neither onSuccess nor onError.
	 */
	private int    retryCount;

	public String getName() {
		return name;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "DownloadInfo{" +
				"url='" + url + '\'' +
				", name='" + name + '\'' +
				", savePath='" + savePath + '\'' +
				", retryCount=" + retryCount +
				'}';
	}

	private DownloadTask(Builder builder) {
		if (builder == null) {
			return;
		}

		this.url = builder.url;
		this.name = builder.name;
		this.savePath = builder.savePath;
		this.retryCount = builder.retryCount;
	}

	public static class Builder {
		private String url;
		private String name;
		private String savePath;
		private int    retryCount;

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder savePath(String savePath) {
			this.savePath = savePath;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder retryCount(int retryCount) {
			this.retryCount = retryCount;
			return this;
		}

		public DownloadTask build() {
			return new DownloadTask(this);
		}
	}

}
