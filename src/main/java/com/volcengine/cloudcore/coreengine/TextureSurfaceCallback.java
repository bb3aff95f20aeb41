/*
 * The view is kept only for log lines; availability and size changes log at info level,
 * destruction at warning level.
 */
package com.volcengine.cloudcore.coreengine;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.volcengine.androidcloud.common.log.AcLog;

/**
 * Logs the texture lifecycle of a TextureRenderView and lets the view release the texture.
 */
class TextureSurfaceCallback implements TextureView.SurfaceTextureListener {
    final TextureRenderView view;

    TextureSurfaceCallback(TextureRenderView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AcLog.i("TextureRenderView", "texture available " + width + "x" + height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AcLog.i("TextureRenderView", "texture size changed " + width + "x" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AcLog.w("TextureRenderView", "texture destroyed " + view);
        // Since true is returned, the SurfaceTexture must not be rendered into once this call
        // ends.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
