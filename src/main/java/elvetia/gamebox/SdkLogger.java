/*
 * Formats messages and funnels them into log. log drops anything below LogConfig.level, writes the
 * rest to logcat, and appends a timestamped line to the output file when one is set.
 */
package elvetia.gamebox;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK日志: 输出到logcat(级别见LogConfig), 设置了输出文件时同时追加到文件
 */
public class SdkLogger {

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, String.format(format, args));
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    private static void log(int priority, String tag, String msg) {
        // Priorities follow android.util.Log (DEBUG 3, INFO 4, ERROR 6), so with the default INFO
        // threshold debug calls print nothing.
        if (priority < LogConfig.level) {
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        String path = LogConfig.outputPath;
        // 只有绝对路径可写(相对路径在设备上没有可写的位置)
        if (path != null && path.startsWith("/")) {
            // The file is opened in append mode for each line, and a write error is dropped so it
            // never reaches the caller.
            try (FileWriter writer = new FileWriter(path, true)) {
                writer.write(System.currentTimeMillis() + " " + tag + ": " + msg + '\n');
            } catch (IOException ignored) {
            }
        }
    }
}
