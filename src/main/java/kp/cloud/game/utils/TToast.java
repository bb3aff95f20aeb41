/*
 * Shows a toast centred on the screen with no offset; the duration goes to Toast.makeText
 * unchanged.
 */
package kp.cloud.game.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class TToast {
    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showCenterToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
