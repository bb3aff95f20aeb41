/*
 * The view is kept only to appear in log lines, and none of the three callbacks changes any state.
 * Destruction is logged at warning level, creation and size changes at info level.
 */
package com.volcengine.cloudcore.coreengine;

import android.view.SurfaceHolder;

import com.volcengine.androidcloud.common.log.AcLog;

/**
 * Logs the surface lifecycle of a SurfaceRenderView; the engine draws into the surface itself.
 */
class SurfaceHolderCallback implements SurfaceHolder.Callback {
    final SurfaceRenderView view;

    SurfaceHolderCallback(SurfaceRenderView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AcLog.i("SurfaceRenderView", "surface created " + view);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the new size is logged; format is ignored.
        AcLog.i("SurfaceRenderView", "surface changed " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AcLog.w("SurfaceRenderView", "surface destroyed " + view);
    }
}
