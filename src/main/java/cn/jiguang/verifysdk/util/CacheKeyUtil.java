/*
 * Builds the prelogin cache key from the SIM operator code and the default data subscription id,
 * joined by an underscore.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Key of the prelogin cache: the data SIM's operator and subscription, so another SIM misses the
 * cache.
 */
public class CacheKeyUtil {

    public static String getKey(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        // A missing TelephonyManager puts "null" into the key by string concatenation, e.g.
        // "null_1"; a different operator or subscription id gives a different key.
        return operator + "_" + SubscriptionManager.getDefaultDataSubscriptionId();
    }
}
