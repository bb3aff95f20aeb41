/*
 * Serves as a layout container that passes each orientation change it receives to the engine's
 * rotate call.
 */
package renranex.game.lib.pass.ve;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.volcengine.phone.VePhoneEngine;

public class VeVideoView extends LinearLayout {
    private VePhoneEngine mVeEngine;

    public VeVideoView(Context context, VePhoneEngine veEngine) {
        super(context);
        this.mVeEngine = veEngine;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation; // 1: 竖屏状态   2：横屏状态
        // A view built with a null engine ignores rotation.
        if (mVeEngine != null) {
            mVeEngine.rotate(orientation);
        }
    }
}
