/*
 * Static-only factory; each with call returns a new, independent Downloader.
 */
package com.volcengine.cloudcore.download;

import android.content.Context;

/**
 * Entry point of a download: returns a fresh Downloader to configure and start.
 */
public final class DownloadRequest {

    public static Downloader with(Context context) {
        return new Downloader();
    }

    private DownloadRequest() {
    }
}
