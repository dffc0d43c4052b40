/*
 * Null-tolerant string checks plus a SHA-256 hex digest built on HashUtil.digest.
 */
package cn.jiguang.verifysdk.util;

import android.text.TextUtils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * One-way digest of a token, so a report can name a token without carrying it.
     */
    public static String sha256(String text) {
        // null or "" gives "" without hashing, so an absent token stays distinct from a hashed
        // one, which is always 64 hex characters.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return HashUtil.digest("SHA-256", text);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        // Trims first, so "  " is blank but not empty.
        return text == null || text.trim().length() == 0;
    }
}
