/*
 * Gives callers the Android View behind a render target; both shown implementations return
 * themselves.
 */
package com.volcengine.cloudcore.coreengine;

import android.view.View;

public interface IRenderView {
    View getRenderView();
}
