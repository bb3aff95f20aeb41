/*
 * Sync can be toggled and queried, local clip data pushed, and one listener set for incoming pod
 * clips.
 */
package com.volcengine.cloudphone.apiservice;

import android.content.ClipData;

/**
 * Two-way clipboard sync with the pod.
 */
public interface IClipBoardServiceManager {
    boolean isEnable();

    void setEnable(boolean enable);

    void sendClipBoardDataToPod(ClipData clipData);

    void setBoardSyncClipListener(IClipBoardListener listener);
}
