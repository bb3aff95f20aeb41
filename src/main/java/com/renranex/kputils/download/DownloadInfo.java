/*
 * Tracks one download. The URL and save path are fixed, while state, total length and bytes read
 * are updated as it runs. getProgress derives a whole percent from the last two.
 */
package com.renranex.kputils.download;

/**
 * One download: where it comes from, where it is saved, how far it got.
 */
public class DownloadInfo {
    private final String url;
    private final String fileSavePath;
    /**
     * Every download starts as WAITING.
     */
    private DownloadState state = DownloadState.WAITING;
    /**
     * 0 means the length is not known yet.
     */
    private long fileLength;
    private long readLength;

    public DownloadInfo(String url, String fileSavePath) {
        this.url = url;
        this.fileSavePath = fileSavePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    /**
     * Percent done, 0 while the length is unknown.
     */
    public int getProgress() {
        // The division is in long and then cut to int; for example, 512 read of 2048 gives 51200 /
        // 2048 = 25.
        return fileLength > 0 ? (int) (readLength * 100 / fileLength) : 0;
    }
}
