/*
 * Logs the view's SurfaceHolder lifecycle (creation, size changes and destruction) under the
 * view's tag, with destruction at warning level. It changes no state.
 */
package com.volcengine.cloudphone.base;

import android.view.SurfaceHolder;

import com.volcengine.androidcloud.common.log.AcLog;

class SurfaceCallback implements SurfaceHolder.Callback {
    final CloudPhoneView view;

    SurfaceCallback(CloudPhoneView view) {
        this.view = view;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        AcLog.i(view.TAG, "surface changed: size: (" + width + "," + height + ") holder " + surfaceHolder.toString());
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AcLog.i(view.TAG, "surface created holder " + surfaceHolder.toString());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // After this callback the surface must not be drawn to, so the event is logged as a
        // warning.
        AcLog.w(view.TAG, "surface destroyed, holder: " + surfaceHolder.toString());
    }
}
