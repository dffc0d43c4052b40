/*
 * All state lives in the private "verify_config" preferences, held in one static volatile
 * reference that init sets from the application context. The config string and its fetch time are
 * stored as single entries. Each failed-channel list is one comma-joined string: addToList appends
 * to it, and getList splits it.
 */
package cn.jiguang.verifysdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The last config fetched, its fetch time and the channels that failed, kept across restarts.
 * Until init runs, reads give the defaults and writes are dropped.
 */
public class ConfigCache {
    private static final String KEY_FETCH_TIME = "fetch_time";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_VERIFY_FAILED = "verify_failed";
    private static final String KEY_LOGIN_FAILED = "login_failed";
    private static volatile SharedPreferences prefs;

    public static void init(Context context) {
        // Uses the application context, so the preferences do not keep the caller's Activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences("verify_config", Context.MODE_PRIVATE);
    }

    public static long getFetchTime(long def) {
        return prefs == null ? def : prefs.getLong(KEY_FETCH_TIME, def);
    }

    public static void markFetched() {
        if (prefs != null) {
            // The stored value is the current wall-clock time in milliseconds. apply writes it
            // asynchronously.
            prefs.edit().putLong(KEY_FETCH_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static void saveConfig(String config) {
        if (prefs != null) {
            prefs.edit().putString(KEY_CONFIG, config).apply();
        }
    }

    public static String getConfig(String def) {
        return prefs == null ? def : prefs.getString(KEY_CONFIG, def);
    }

    public static String[] getVerifyFailed(String[] def) {
        return getList(KEY_VERIFY_FAILED, def);
    }

    public static String[] getLoginFailed(String[] def) {
        return getList(KEY_LOGIN_FAILED, def);
    }

    public static void markVerifyFailed(String channel) {
        addToList(KEY_VERIFY_FAILED, channel);
    }

    public static void markLoginFailed(String channel) {
        addToList(KEY_LOGIN_FAILED, channel);
    }

    /**
     * Removes both lists in one edit. The config and its fetch time stay.
     */
    public static void clearFailedChannels() {
        if (prefs != null) {
            prefs.edit().remove(KEY_VERIFY_FAILED).remove(KEY_LOGIN_FAILED).apply();
        }
    }

    private static String[] getList(String key, String[] def) {
        String value = prefs == null ? null : prefs.getString(key, null);
        // A missing or empty value gives def. For example, "a,b" gives {"a", "b"}.
        return TextUtils.isEmpty(value) ? def : value.split(",");
    }

    /**
     * Synchronized so that concurrent appends read and extend the stored string one after another.
     * An empty channel is ignored, and a name already listed is not added twice.
     */
    private static synchronized void addToList(String key, String channel) {
        if (prefs == null || TextUtils.isEmpty(channel)) {
            return;
        }
        String[] channels = getList(key, new String[0]);
        for (String c : channels) {
            if (c.equals(channel)) {
                return;
            }
        }
        // Reads the raw string again to append to it. For example, "" plus "x" gives "x", and "a"
        // plus "x" gives "a,x".
        String value = prefs.getString(key, "");
        prefs.edit().putString(key, TextUtils.isEmpty(value) ? channel : value + "," + channel).apply();
    }
}
