/*
 * Maps the SIM operator's MCC-MNC string to one of three fixed labels, with "UNKNOWN" for
 * everything else.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The carrier of the data SIM, from its MCC-MNC.
 */
public class OperatorUtil {

    public static String getNetOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = manager == null ? null : manager.getSimOperator();
        // null from a missing service and "" from an absent SIM both return here, before the
        // switch, which would throw on a null string.
        if (TextUtils.isEmpty(mccMnc)) {
            return "UNKNOWN";
        }
        // Exact string match: "46000" gives "CM" and "46011" gives "CT"; any other code, including
        // codes from other countries, falls to default.
        switch (mccMnc) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CM";
            case "46001":
            case "46006":
            case "46009":
                return "CU";
            case "46003":
            case "46005":
            case "46011":
                return "CT";
            default:
                return "UNKNOWN";
        }
    }
}
