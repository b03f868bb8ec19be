/*
 * Logs errors under the tag AppError; the no-argument form creates a new exception so the log
 * carries the caller's stack trace.
 */
package com.sk.weichat;

import android.util.Log;

/**
 * 记录不该发生的情况
 */
public class AppErrorLogger {

    public static void log(String message, Throwable e) {
        Log.e("AppError", message, e);
    }

    /** 记下调用处 */
    public static void log() {
        log("unexpected state", new IllegalStateException());
    }
}
