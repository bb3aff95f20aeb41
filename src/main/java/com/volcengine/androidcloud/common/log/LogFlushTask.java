/*
 * Runs an endless background flush loop. It calls LogDumper.deleteExpiredFiles once, then wakes
 * every ten seconds, drains LogDumper.pendingLogs into one newline-joined string and passes any
 * non-empty result to LogDumper.writeLog.
 */
package com.volcengine.androidcloud.common.log;

import android.text.TextUtils;

final class LogFlushTask implements Runnable {
    @Override
    public void run() {
        LogDumper.deleteExpiredFiles();
        StringBuilder sb = new StringBuilder(1000000);
        while (true) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogDumper.logCount = 0;
            long size = 0;
            while (!LogDumper.pendingLogs.isEmpty()) {
                // The caps are checked before each poll, so a batch holds at most 10000 lines and
                // about 5 MiB; the last line may overshoot the byte cap, and leftover lines wait
                // for the next cycle.
                if (LogDumper.logCount >= 10000) break;
                if (size >= (5 * 1024 * 1024)) break;
                String log = LogDumper.pendingLogs.poll() + "\n";
                size = size + log.getBytes().length;
                sb.append(log);
                LogDumper.logCount++;
            }
            String data = sb.toString();
            if (!TextUtils.isEmpty(data)) {
                LogDumper.writeLog(data);
            }
            sb.setLength(0);
        }
    }
}
