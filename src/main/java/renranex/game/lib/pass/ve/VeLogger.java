package renranex.game.lib.pass.ve;

import com.volcengine.androidcloud.common.log.AcLog;

import renranex.game.lib.core.log.Logger;

/**
 * Only engine errors reach the library logger, as message text without tag or throwable. Other
 * levels are discarded.
 */
public class VeLogger implements AcLog.ILogger {
    Logger logger;
    public VeLogger(Logger logger){
        this.logger = logger;
    }
    @Override
    public void onDebug(String s, String s1) {
    }

    @Override
    public void onError(String s, String s1) {
        logger.error(s1);
    }

    @Override
    public void onError(String s, String s1, Throwable throwable) {
        logger.error(s1);
    }

    @Override
    public void onWarn(String s, String s1) {
    }

    @Override
    public void onInfo(String s, String s1) {
    }

    @Override
    public void onVerbose(String s, String s1) {
    }
}
