/*
 * Keeps a capped, rotating set of log files in the app's external files directory. initLogDir
 * finds the directory once, stores the context and starts a LogFlushTask thread. enqueueLog
 * timestamps a line and puts it on the shared pendingLogs queue, and does nothing until a
 * directory was found. writeLog appends one line to the current file after pruning the directory
 * to under 10 MB, and opens a new file when needed. All state is static, so initLogDir must run
 * before the other methods use logDir.
 */
package com.volcengine.androidcloud.common.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogDumper {
    static ConcurrentLinkedQueue<String> pendingLogs = new ConcurrentLinkedQueue<>();
    /**
     * File that writeLog appends to; null until the first write and replaced on rotation.
     */
    private static File currentLogFile;
    private static File logDir;
    private static String logPath;
    private static Context appContext;
    static int logCount = 0;

    /**
     * Deletes every entry last modified more than 300,000 ms (5 minutes) before now; if the
     * listing fails, nothing is deleted.
     */
    static void deleteExpiredFiles() {
        File[] files = logDir.listFiles();
        long now = System.currentTimeMillis();
        if(files == null) return;
        for(File f : files) {
            if(f.lastModified() + 5 * 60 * 1000 < now) {
                f.delete();
            }
        }
    }

    /**
     * Returns the first file in FileModifiedComparator's order, or null if the directory is empty
     * or cannot be listed.
     */
    private static File findOldestFile() {
        File[] files = logDir.listFiles();
        if(files==null || files.length == 0) {
            return null;
        }
        return Collections.min(Arrays.asList(files), new FileModifiedComparator());
    }

    private static long getTotalLogSize() {
        long length=0;
        File[] files = logDir.listFiles();
        if(files == null) return 0;
        for(File f : files) {
            length += f.length();
        }
        return length;
    }

    /**
     * Null or empty lines are dropped. Each call opens the file in append mode, writes the bytes
     * in the platform default charset and closes it, so nothing stays buffered between calls; no
     * line separator is added here.
     */
    static void writeLog(String line) {
        if(TextUtils.isEmpty(line)) {
            return;
        }
        // keep the whole log directory under 10 MB
        while (getTotalLogSize() > 10L * 1024 * 1024) {
            // The cap is 10,485,760 bytes; each pass removes one file and sums the directory
            // again.
            File f = findOldestFile();
            if(f != null) f.delete();
        }
        // start a new file once the current one reaches 2 MB
        if(currentLogFile==null
                || !currentLogFile.exists()
                || currentLogFile.length()>=2L * 1024 * 1024) {
            // Names look like <process>.<yyyy_MM_dd_HH_mm_ss_SSS>.log.cache, and a null process
            // name becomes the text null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
            Date d = new Date(System.currentTimeMillis() );
            String dateStr = sdf.format(d);
            String processName = getProcessName(appContext);
            String fileName = processName + "." + dateStr + ".log.cache";
            currentLogFile = new File(logPath + File.separator + fileName);
            // A creation failure is only printed; the append-mode stream below creates the file
            // itself.
            try {
                currentLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("LogDumper", "create log file:"+currentLogFile.getAbsolutePath());
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(currentLogFile, true);
             BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
            bos.write(line.getBytes());
            bos.flush();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void initLogDir(Context context, String dirName){
        // Only the already-initialised check holds the lock; the setup below runs outside it.
        synchronized (LogDumper.class){
            if(!TextUtils.isEmpty(logPath)){
                return;
            }
        }
        // Without external storage there is no directory, and no log is kept.
        File dir = context.getExternalFilesDir(dirName);
        if(dir == null) return;
        // appContext is set only once a directory exists, which keeps enqueueLog dropping lines
        // while there is none.
        appContext = context;
        logPath = dir.getAbsolutePath();
        logDir = new File(logPath);
        // mkdir makes only the last path level; if the directory still does not exist, no thread
        // is started.
        if(!logDir.exists()){
            logDir.mkdir();
        }

        if(!logDir.exists()){
            return;
        }
        Thread thread = new Thread(new LogFlushTask(), "LogDumperThread");
        thread.start();
    }

    /**
     * Builds "<yyyy-MM-dd HH:mm:ss:SSS> <tag>: <content>"; for example, tag Net and content ok
     * give "<timestamp> Net: ok". The line is only queued here.
     */
    public static void enqueueLog(String tag,String content){
        if(null == appContext){
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date d = new Date(System.currentTimeMillis() );
        String dateStr = sdf.format(d);
        String line = dateStr + " " + tag + ": " + content;
        pendingLogs.offer(line);
    }

    /**
     * Matches this process's pid; returns null when the list is null or has no matching entry with
     * a name.
     */
    private static String getProcessName(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = actManager.getRunningAppProcesses();
        if(procList == null) return null;
        for(ActivityManager.RunningAppProcessInfo info : procList) {
            if(info.pid == android.os.Process.myPid()) {
                if(info.processName != null) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
