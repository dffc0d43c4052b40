/*
 * Small helpers: a stack trace as text, a JSON field read that never throws, and the null-or-empty
 * check that EncryptUtil uses.
 */
package com.ct.auth.login;

import android.util.Log;

import org.json.JSONObject;

public class ThrowableUtil {
    public static String stackTraceOf(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    // 缺少的字段返回空串
    public static String getJsonString(JSONObject json, String key) {
        // optString also converts non-string values, e.g. a number 5 gives "5".
        return json.optString(key);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
