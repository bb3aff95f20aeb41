/*
 * Holds the logging threshold and file path as volatile statics, so a change made from any thread
 * is seen by SdkLogger's next call.
 */
package elvetia.gamebox;

import android.util.Log;

/**
 * SDK日志配置: 最低输出级别(android.util.Log的级别)和日志文件
 */
public class LogConfig {
    static volatile int level = Log.INFO;
    static volatile String outputPath;

    public static void setLevel(int level) {
        LogConfig.level = level;
    }

    public static void setOutputPath(String path) {
        outputPath = path;
    }
}
