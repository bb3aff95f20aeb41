/*
 * A TextureView that serves as an IRenderView. Each constructor leads to the three-argument one,
 * which calls init to install a TextureSurfaceCallback whichever constructor was used.
 */
package com.volcengine.cloudcore.coreengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class TextureRenderView extends TextureView implements IRenderView {

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(new TextureSurfaceCallback(this));
    }

    @Override
    public View getRenderView() {
        return this;
    }
}
