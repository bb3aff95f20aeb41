/*
 * Empty marker interface with no methods; SoDownloader implements it.
 */
package com.volcengine.cloudcore.sodownload;

public interface SoDownloadMarker {
}
