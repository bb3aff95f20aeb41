/*
 * Logs a debug line and constructs a VeDeviceManager without keeping a reference.
 */
package renranex.game.lib.pass.ve;

import android.content.Context;
import android.util.Log;

public class VeLibHelper {
    public static void init(Context application, Boolean isDebug) {
        Log.d("Initer", "BdAiLibHelper#init is be call");
        new VeDeviceManager();
    }
}
