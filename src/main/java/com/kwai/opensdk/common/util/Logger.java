/*
 * Routes SDK log lines to the ILog set through setLog, or to android.util.Log while none is set;
 * log() maps to the info level.
 */
package com.kwai.opensdk.common.util;

import android.util.Log;

/**
 * SDK logging: to the caller's ILog when one was set, else to android.util.Log.
 */
public class Logger {

    private static ILog log;

    public static void setLog(ILog l) {
        log = l;
    }

    public static void d(String tag, String msg) {
        if (log != null) {
            log.d(tag, msg);
        } else {
            // A null message is passed on as the text "null" here, while a caller's ILog receives
            // it unchanged.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (log != null) {
            log.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (log != null) {
            log.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
