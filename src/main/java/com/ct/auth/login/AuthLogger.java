/*
 * A process-wide switch for debug output: log writes to Log.d only after setEnabled(true) and is
 * off by default.
 */
package com.ct.auth.login;

import android.util.Log;

public class AuthLogger {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AuthLogger.enabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
