/*
 * Routes SDK log calls to android.util.Log, prefixing every tag with "Verify-". Two public static
 * flags gate output. The many aliases only forward to a base method, so changing a base method
 * changes all of its aliases too.
 */
package cn.jiguang.verifysdk.util;

import android.util.Log;

/**
 * Log wrapper. verbose, detail, debug and log print only in debug mode; nothing prints while
 * logging is disabled.
 */
public class Logger {
    /**
     * Turns a tag such as "HttpClient" into "Verify-HttpClient".
     */
    private static final String PREFIX = "Verify-";
    public static boolean debugEnabled = false;
    public static boolean loggingEnabled = true;

    private static boolean debugOn() {
        // Both flags must hold: with loggingEnabled false, debugEnabled true still prints nothing.
        return loggingEnabled && debugEnabled;
    }

    public static void verbose(String tag, String msg) {
        if (debugOn()) {
            Log.v(PREFIX + tag, msg);
        }
    }

    public static void verboseWithCause(String tag, String msg, Throwable t) {
        if (debugOn()) {
            Log.v(PREFIX + tag, msg, t);
        }
    }

    public static void detail(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void detailWithCause(String tag, String msg, Throwable t) {
        verboseWithCause(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        if (debugOn()) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (debugOn()) {
            Log.d(PREFIX + tag, msg, t);
        }
    }

    public static void debugWithCause(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        // info, warn and error ignore debugEnabled and print whenever loggingEnabled holds, so
        // HttpClient's failure warnings appear outside debug mode.
        if (loggingEnabled) {
            Log.i(PREFIX + tag, msg);
        }
    }

    public static void notice(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (loggingEnabled) {
            Log.w(PREFIX + tag, msg);
        }
    }

    public static void warnFailure(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (loggingEnabled) {
            Log.e(PREFIX + tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (loggingEnabled) {
            Log.e(PREFIX + tag, msg, t);
        }
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void severe(String tag, String msg) {
        // severe and fatal log at error level only; neither stops anything.
        error(tag, msg);
    }

    public static void fatal(String tag, String msg) {
        error(tag, msg);
    }
}
