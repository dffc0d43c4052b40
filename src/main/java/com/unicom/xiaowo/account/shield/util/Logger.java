/*
 * Logs error messages under one fixed Android tag, and only while the enabled flag is true.
 */
package com.unicom.xiaowo.account.shield.util;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;

    public static void error(String msg) {
        if (enabled) {
            Log.e("UniAccount", String.valueOf(msg));
        }
    }
}
