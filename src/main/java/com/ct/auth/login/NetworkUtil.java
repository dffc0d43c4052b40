/*
 * Describes the mobile-data state for failure reports as one of three fixed texts.
 */
package com.ct.auth.login;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    public static boolean isDataEnabled(Context context) {
        try {
            // A null service or a SecurityException both land in the catch, so any failure reads
            // as "data off".
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    // 网络环境描述, 上报用
    public static String getNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service, or any SIM state other than READY, gives the no-card text; the data
        // switch is checked only when the SIM is ready.
        if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "未插卡";
        }
        return isDataEnabled(context) ? "插卡且开启数据开关" : "插卡未开启数据开关";
    }
}
