/*
 * Loads the proxy class by reflection through its public no-argument constructor. Any failure,
 * from a missing class to a wrong type, is logged and gives null.
 */
package renranex.game.lib.core.msg;

import android.app.Application;

import renranex.game.lib.core.log.Logger;

/**
 * Makes the kit's message helper proxy, which lives above the core, by name; null when it is absent.
 */
public class MessageHelperFactroy {
    public static IMessageHelperProxy getProxy(Application application) {
        try {
            return (IMessageHelperProxy) Class.forName("renranex.game.kit.msg.proxy.MessageHelperProxy")
                    .getConstructor().newInstance();
        } catch (Throwable t) {
            Logger.Error("Message proxy: " + t);
            return null;
        }
    }
}
