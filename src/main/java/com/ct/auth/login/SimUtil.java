/*
 * Reads the line number and SIM serial from TelephonyManager for failure reports. null, and any
 * exception such as a missing permission, both become "".
 */
package com.ct.auth.login;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtil {
    public static String getPhoneNumber(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIccid(Context context) {
        try {
            String iccid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }
}
