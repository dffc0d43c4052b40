/*
 * Device ids for request headers; each returns "" instead of null or an exception.
 */
package com.unicom.xiaowo.account.shield.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息. Both ids are "" when unknown, as they are joined into a header.
 */
public class DeviceInfo {

    public static String getAndroidId(Context context) {
        // Needs no permission, unlike getDeviceId, so no catch is needed here.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The IMEI, or "" without the phone state permission.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
