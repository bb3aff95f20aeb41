/*
 * The stages a DownloadInfo can be in; a new one starts as WAITING.
 */
package com.renranex.kputils.download;

public enum DownloadState {
    WAITING, STARTED, FINISHED, STOPPED, ERROR
}
