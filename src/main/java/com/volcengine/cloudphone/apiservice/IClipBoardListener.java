/*
 * Host hook called with clipboard data the pod sent.
 */
package com.volcengine.cloudphone.apiservice;

import android.content.ClipData;

public interface IClipBoardListener {
    /**
     * @return true when the host handled the pod's clipboard itself, so the local one is left alone
     */
    boolean onGetPodClipBoardData(ClipData clipData);
}
