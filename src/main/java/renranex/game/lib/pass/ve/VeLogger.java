/*
 * Routes SDK log output into the project Logger. Only error-level messages are forwarded, carrying
 * the message text alone; the tag and any throwable are dropped, and all other levels are
 * discarded.
 */
package renranex.game.lib.pass.ve;

import com.volcengine.androidcloud.common.log.AcLog;

import renranex.game.lib.core.log.Logger;

public class VeLogger implements AcLog.ILogger {
    Logger logger;
    public VeLogger(Logger logger){
        this.logger = logger;
    }
    @Override
    public void onDebug(String tag, String message) {
    }

    @Override
    public void onError(String tag, String message) {
        logger.error(message);
    }

    @Override
    public void onError(String tag, String message, Throwable throwable) {
        // Only the message is logged, so the throwable's stack trace does not reach the project
        // Logger.
        logger.error(message);
    }

    @Override
    public void onWarn(String tag, String message) {
    }

    @Override
    public void onInfo(String tag, String message) {
    }

    @Override
    public void onVerbose(String tag, String message) {
    }
}
