/*
 * Logs messages to Android logcat and, once file writing is switched on, also appends them to a
 * size-capped text file in the app's storage. init creates a single shared instance, and the
 * static Info and Error helpers route through it. Instance methods such as write and
 * getFunctionInfo also reach that instance through the static field, so init must run before
 * setLevel, setIsWrite or file output behave as intended. Each message passes a level check, then
 * getFunctionInfo walks the call stack to tag it with the calling class, or with time, class,
 * method and line when writing to file. The file rolls over into one backup once it passes its
 * limit.
 */
package renranex.game.lib.core.log;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {


    private static Logger instance;

    /**
     * Replaced by init whenever a non-null package name is passed, even when the instance already
     * exists.
     */
    private static String MY_TAG = "kpcore";

    /**
     * A message is emitted when level is at least the message's level; with level 2, for example,
     * error and info pass but debug is dropped.
     */
    public static int LEVEL_ERROR = 1;
    public static int LEVEL_INFO = 2;
    public static int LEVEL_DEBUG = 3;

    private File logFile;
    private SimpleDateFormat logSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final int SIZE = 1024;
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes, the size above which the log file is rolled over.
     */
    private final int LOG_MAX_SIZE = 10 * SIZE * SIZE;
    /**
     * Starts at LEVEL_ERROR, so info and debug output stays silent until setLevel raises it.
     */
    private int level = LEVEL_ERROR;
    /**
     * Set only by setIsWrite when storage permissions are granted; while false nothing goes to the
     * file, and the logcat tag comes from the caller's class instead of MY_TAG.
     */
    private boolean write = false;
    private Context mContext;

    public Logger(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first call with a non-null application creates the instance; later calls just log
     * that it exists.
     */
    public static void init(Application application, String packname) {
        if (packname != null) MY_TAG = packname;
        android.util.Log.i(MY_TAG, "Log init");
        if (instance == null && application != null) {
            instance = new Logger(application.getBaseContext());
        } else {
            android.util.Log.i(MY_TAG, "Log has been init ...");
        }
    }

    public static Logger getLogger() {
        return instance;
    }

    /**
     * Dropped silently before init, unlike Error, which falls back to logcat; String.valueOf turns
     * a null message into "null".
     */
    public static void Info(String msg) {
        if (instance != null) instance.info(String.valueOf(msg));
    }

    public static void Error(String msg) {
        msg = String.valueOf(msg);
        if (instance != null) {
            instance.error(msg);
        } else {
            android.util.Log.e(MY_TAG, msg);
        }
    }

    public void setLevel(int level) {
        this.level = level;
        android.util.Log.i(MY_TAG, "Log level " + level);
    }

    /**
     * Does nothing unless both external storage permissions are granted. Otherwise it stores the
     * flag, resolves and creates the log file, and rolls the file over at once if it is already
     * past LOG_MAX_SIZE.
     */
    public void setIsWrite(boolean isWrite) {
        if ( instance.checkPermission(instance.mContext)) {
            this.write = isWrite;
            instance.logFile = instance.getLogFile();
            android.util.Log.i(MY_TAG, "LogFilePath is: " + instance.logFile.getPath());
            long size = instance.getFileSize(instance.logFile);
            android.util.Log.d(MY_TAG, "Log max size is: " + android.text.format.Formatter.formatFileSize(instance.mContext, LOG_MAX_SIZE));
            android.util.Log.i(MY_TAG, "log now size is: " + android.text.format.Formatter.formatFileSize(instance.mContext, size));
            if (instance.LOG_MAX_SIZE < size) instance.resetLogFile();
        }
    }

    public void info(String msg) {
        try {
            if (level >= LEVEL_INFO) {
                if (write) {
                    android.util.Log.i(MY_TAG, msg);
                    write(instance.getFunctionInfo() + " - " + msg);
                } else {
                    android.util.Log.i(instance.getFunctionInfo(), msg);
                }
            }
        } catch (Exception ex) {
            android.util.Log.e(MY_TAG, msg);
        }

    }

    public void error(String msg) {
        try {
            if (level >= LEVEL_ERROR) {
                if (write) {
                    android.util.Log.e(MY_TAG, msg);
                    write(instance.getFunctionInfo() + " - " + msg);
                } else {
                    android.util.Log.e(instance.getFunctionInfo(), msg);
                }
            }
        } catch (Exception ex) {
            android.util.Log.e(MY_TAG, msg);
        }
    }

    public void debug(String msg) {
        try {
            if (level >= LEVEL_DEBUG) {
                if (write) {
                    android.util.Log.d(MY_TAG, msg);
                    write(instance.getFunctionInfo() + " - " + msg);
                } else {
                    android.util.Log.d(instance.getFunctionInfo(), msg);
                }
            }
        } catch (Exception ex) {
            android.util.Log.e(MY_TAG, msg);
        }
    }

    /**
     * Returns with a logcat error when setIsWrite never resolved a file. Each call checks the size
     * and rolls over if needed, then opens the file in append mode and adds the message with a
     * CRLF line end.
     */
    private void write(String msg) {
        if (mContext == null || instance == null || logFile == null || !logFile.exists()) {
            android.util.Log.e(MY_TAG, "Initialization failure !!!");
            return;
        }
        long size = instance.getFileSize(instance.logFile);
        if (LOG_MAX_SIZE < size) instance.resetLogFile();
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true))) {
            bufferedWriter.write(msg);
            bufferedWriter.write("\r\n");
            bufferedWriter.flush();
        } catch (Exception ex) {
            android.util.Log.e(MY_TAG, "Write failure !!! " + ex.toString());
        }
    }

    /**
     * Keeps one previous generation: any old lastLog.txt is deleted, the current file is renamed
     * to it, and an empty file takes the original name.
     */
    private void resetLogFile() {
        android.util.Log.i(MY_TAG, "Reset Log File ... ");
        File reseted = new File(logFile.getParent() + "/" + "lastLog.txt");
        if (reseted.exists()) reseted.delete();
        logFile.renameTo(reseted);
        try {
            logFile.createNewFile();
        } catch (Exception ex) {
            android.util.Log.e(MY_TAG, "Create log file failure !!! " + ex.toString());
        }
    }

    private long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            try (java.io.FileInputStream fis = new java.io.FileInputStream(file)) {
                size = fis.available();
            } catch (Exception ex) {
                android.util.Log.e(MY_TAG, ex.toString());
            }
        }
        return size;
    }

    /**
     * Uses the app-specific external Log directory when external storage is mounted, else a Log
     * folder under internal files; the file is created if missing, and creation errors are only
     * logged.
     */
    private File getLogFile() {
        File logFileDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logFileDir = new File(mContext.getExternalFilesDir("Log").getPath() + "/");
        } else {
            logFileDir = new File(mContext.getFilesDir().getPath() + "/Log/");
        }
        if (!logFileDir.exists()) logFileDir.mkdir();
        File logFile = new File(logFileDir.getPath() + "/" + "logs.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (Exception ex) {
                android.util.Log.e(MY_TAG, "Create log file failure !!! " + ex.toString());
            }
        }
        return logFile;
    }

    /**
     * Finds the first stack frame that is not native, not in Thread and not in Logger, which is
     * the caller of the logging method. In file mode it returns a bracketed timestamp, class,
     * method and line. Otherwise it returns MY_TAG plus the class name's last segment with its
     * dot: caller renranex.game.lib.core.kp.net.RunnableReportState gives
     * "kpcore.RunnableReportState".
     */
    private String getFunctionInfo() {
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        if (stackTraces == null) return null;
        for (StackTraceElement stackTraceElement : stackTraces) {
            if (stackTraceElement.isNativeMethod()) continue;
            if (stackTraceElement.getClassName().equals(Thread.class.getName())) continue;
            if (stackTraceElement.getClassName().equals(Logger.class.getName())) continue;
            if (write) {
                return "[" + logSDF.format(new Date()) + " " +
                        stackTraceElement.getClassName() + " " +
                        stackTraceElement.getMethodName() + " " +
                        "Line:" + stackTraceElement.getLineNumber() + "]";
            } else {
                String className = stackTraceElement.getClassName();
                if (className != null) {
                    int index = className.lastIndexOf(".");
                    className = className.substring(index);
                }
                return MY_TAG + className;
            }
        }
        return null;
    }

    /**
     * Returns true only when both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are granted; a
     * missing one is logged with both flags.
     */
    private boolean checkPermission(Context context)         // 获取读写操作SD的权限
    {
        PackageManager pm = context.getPackageManager();
        boolean hasReadExternalPermission = pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean hasWriteExternalPermission = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!(hasReadExternalPermission && hasWriteExternalPermission)) {
            android.util.Log.i("LogUtils", "无读取权限" + hasReadExternalPermission + ":" + hasWriteExternalPermission);
            return false;
        } else {
            return true;
        }
    }
}
