/*
 * A SurfaceView that serves as an IRenderView. Each constructor leads to the three-argument one,
 * which calls init. init puts the surface in the media-overlay layer and adds a
 * SurfaceHolderCallback, whichever constructor was used.
 */
package com.volcengine.cloudcore.coreengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceRenderView extends SurfaceView implements IRenderView {
    private static final String TAG = "SurfaceRenderView";

    public SurfaceRenderView(Context context) {
        this(context, null);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setZOrderMediaOverlay(true);
        getHolder().addCallback(new SurfaceHolderCallback(this));
    }

    @Override
    public View getRenderView() {
        return this;
    }
}
