/*
 * Writes debug-level logcat lines under the single tag "weichat".
 */
package com.sk.weichat.util;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        Log.d("weichat", message);
    }
}
