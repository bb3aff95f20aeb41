/*
 * Shows the message as a short toast.
 */
package com.sybedor.game.shanyan;

import android.content.Context;
import android.widget.Toast;

public class AbScreenUtils {
    public static void showToast(Context context, String msg) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
