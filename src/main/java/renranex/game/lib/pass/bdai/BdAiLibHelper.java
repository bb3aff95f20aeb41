/*
 * Logs the init call and constructs a DeviceManager; neither context nor debugMode is read.
 */
package renranex.game.lib.pass.bdai;

import android.content.Context;
import android.util.Log;

public class BdAiLibHelper {
    public static void init(Context context, Boolean debugMode) {
        Log.d("Initer", "BdAiLibHelper#init is be call");
        new DeviceManager();
    }

}
