package com.bytedance.applog;

/** Stand-in: AppLog's log sink (see AppLog). */
public interface ILogger {
    void log(String msg, Throwable t);
}
