/*
 * Outcome of SoDownloader.download; each run calls exactly one method.
 */
package com.volcengine.cloudcore.sodownload;

public interface SoLoadCallback {
    void onSuccess();
    void onFailure();
}
