/*
 * Filters and forwards log lines. Each level method builds a prefixed tag and a level-labelled
 * message, and drops them when the global sLevel is above that method's level. Otherwise it passes
 * them to the installed ILogger and to LogDumper.enqueueLog. init passes the context and a
 * directory name (mDir by default) to LogDumper.initLogDir, and setDebug, setLevel and setLogger
 * change static state that every call reads. With no logger installed, nothing is forwarded or
 * enqueued at any level.
 */
package com.volcengine.androidcloud.common.log;

import android.content.Context;

public class AcLog {
    /**
     * A call is emitted when sLevel is at or below that call's own constant; for example, sLevel
     * INFO (2) passes i, w and e but drops v and d.
     */
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int ERROR = 4;
    public static final int TEST = 5;
    /**
     * NOTHING is above every method's level, so setting it suppresses all output, including t.
     */
    public static final int NOTHING = 6;
    public static final String mDir = "veGameSDK";
    private static final String PREFIX = "ANDROID_CLOUD";
    private static final String TEST_PREFIX = "ANDROID_CLOUD_TEST";
    private static ILogger sLoggerImpl;
    public static boolean sDebug = false;

    /**
     * Defaults to NOTHING, so logging stays silent until setDebug(true) or setLevel lowers it.
     */
    public static int sLevel = AcLog.NOTHING;

    public static void init(Context context) {
        LogDumper.initLogDir(context, mDir);
    }

    public static void init(Context context, String customDirName) {
        LogDumper.initLogDir(context, customDirName);
    }

    /**
     * Gives only two outcomes, everything (VERBOSE) or nothing; a later setLevel changes the level
     * without touching sDebug.
     */
    public static void setDebug(boolean debug) {
        if (debug) setLevel(VERBOSE);
        else setLevel(NOTHING);

        sDebug = debug;
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void setLogger(ILogger logger) {
        sLoggerImpl = logger;
    }

    public static void t(String tag, String string) {
        // For tag "Net" this yields "[ANDROID_CLOUD:Net:ANDROID_CLOUD_TEST]". Output goes through
        // onVerbose because ILogger has no test callback, and it passes only when sLevel is TEST
        // or lower.
        String msg = String.format("[%s:%s:%s]", PREFIX, tag, TEST_PREFIX);
        string = String.format("[%s], msg:[%s]", "Test", string);
        if (sLevel <= TEST) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onVerbose(msg, string);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    public static void v(String tag, String string) {
        // For tag "Net" and message "ok" the pair becomes "[ANDROID_CLOUD:Net]" and "[VERBOSE],
        // msg:[ok]"; the other level methods use the same shape with their own label.
        String msg = String.format("[%s:%s]", PREFIX, tag);
        string = String.format("[%s], msg:[%s]", "VERBOSE", string);
        if (sLevel <= VERBOSE) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onVerbose(msg, string);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    public static void d(String tag, String string) {
        String msg = String.format("[%s:%s]", PREFIX, tag);
        string = String.format("[%s], msg:[%s]", "DEBUG", string);
        if (sLevel <= DEBUG) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onDebug(msg, string);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    public static void i(String tag, String string) {
        String msg = String.format("[%s:%s]", PREFIX, tag);
        string = String.format("[%s], msg:[%s]", "INFO", string);
        if (sLevel <= INFO) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onInfo(msg, string);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    public static void w(String tag, String string) {
        String msg = String.format("[%s:%s]", PREFIX, tag);
        string = String.format("[%s], msg:[%s]", "WARN", string);
        if (sLevel <= WARNING) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onWarn(msg, string);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    /**
     * Filters like the two-argument e, but the throwable goes only to the ILogger; the enqueued
     * text holds just the formatted message.
     */
    public static void e(String tag, String string, Throwable throwable) {
        String msg = String.format("[%s:%s]", PREFIX, tag);
        string = String.format("[%s], msg:[%s]", "ERROR", string);
        if (sLevel <= ERROR) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onError(msg, string, throwable);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    public static void e(String tag, String string) {
        String msg = String.format("[%s:%s]", PREFIX, tag);
        string = String.format("[%s], msg:[%s]", "ERROR", string);
        if (sLevel <= ERROR) {
            if (sLoggerImpl != null) {
                sLoggerImpl.onError(msg, string);
                LogDumper.enqueueLog(msg, string);
            }
        }
    }

    public interface ILogger {
        void onVerbose(String tag, String message);

        void onDebug(String tag, String message);

        void onInfo(String tag, String message);

        void onWarn(String tag, String message);

        void onError(String tag, String message);

        void onError(String tag, String message, Throwable throwable);
    }


}
