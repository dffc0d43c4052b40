/*
 * Stores one prelogin result per SIM key in a thread-safe map and judges whether a result is still
 * usable. record and getCached manage the entries. isValid checks that a result has an access code
 * and that its age, measured from its stored time, is below its carrier's expiry from
 * ConfigManager. It falls back to DEFAULT_EXPIRE when there is no config or the carrier is
 * unknown.
 */
package cn.jiguang.verifysdk.auth;

import android.text.TextUtils;

import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.Configs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Prelogin results by SIM key. An entry serves a login while it is younger than its carrier's
 * prelogin expiry from the config.
 */
public class PreLoginCache {
    /**
     * 600000 ms, which is ten minutes.
     */
    private static final long DEFAULT_EXPIRE = 600000L;
    private final Map<String, AuthError> entries = new ConcurrentHashMap<>();

    public AuthError getCached(String key) {
        // ConcurrentHashMap would throw on a null key, so a null key is answered with null first.
        return key == null ? null : entries.get(key);
    }

    /**
     * A null result removes the entry.
     */
    public void record(String key, AuthError result) {
        if (key == null) {
            // Null keys are ignored for the same reason.
            return;
        }
        if (result == null) {
            entries.remove(key);
        } else {
            entries.put(key, result);
        }
    }

    public boolean isValid(AuthError result) {
        // A null or empty access code never counts as valid, whatever its age.
        if (result == null || TextUtils.isEmpty(result.accessCode)) {
            return false;
        }
        // Age in milliseconds, compared strictly. For example, with the default, an entry stored
        // at t passes at t+599999 and fails at t+600000.
        return System.currentTimeMillis() - result.getTime() < expireTime(result.getCarrier());
    }

    public void clear() {
        entries.clear();
    }

    private static long expireTime(String carrier) {
        // Read on every check, so a new config also applies to entries already cached.
        Configs configs = ConfigManager.getInstance().getConfig();
        if (configs == null) {
            return DEFAULT_EXPIRE;
        }
        if ("CM".equals(carrier)) {
            return configs.cmPreloginExpireTime;
        } else if ("CT".equals(carrier)) {
            return configs.ctPreloginExpireTime;
        } else if ("CU".equals(carrier)) {
            return configs.cuPreloginExpireTime;
        }
        return DEFAULT_EXPIRE;
    }
}
