/*
 * Runs InitCenter until it succeeds and keeps the debuggable flag that ClassUtils reads when it
 * chooses dex paths.
 */
package renranex.game.kit.initer;

import android.content.Context;

import renranex.game.lib.core.log.Logger;

public class Initer {
    private static boolean hasInit;
    private static boolean debuggable;

    public static void init(Context context,boolean isDebuggable) {
        // Overwritten on every call, even after initialization has finished.
        debuggable = isDebuggable;
        if (!hasInit){
            // A false result leaves hasInit unset, so a later init call retries.
            hasInit = InitCenter.init(context,isDebuggable);
        }else{
            Logger.Info("Initer already init...");
        }

    }

    public static boolean debuggable() {
        return debuggable;
    }
}
