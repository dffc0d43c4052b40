/*
 * Stand-in for the carriers' app registries: the apps (appId and secret or key) that the CM SDK,
 * the CT SDK and the CT2 gateway stand-ins accept, by carrier ("CM", "CT", "CT2"). Also reads the
 * device's SIM the way the carrier SDKs see it.
 */
package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierApps {
    private static final Map<String, String> secrets = new ConcurrentHashMap<>();

    private CarrierApps() {
    }

    public static void register(String carrier, String appId, String secret) {
        secrets.put(carrier + "/" + appId, secret);
    }

    /** True when appId is registered with the carrier under this secret. */
    public static boolean accepts(String carrier, String appId, String secret) {
        String known = secrets.get(carrier + "/" + appId);
        return known != null && known.equals(secret);
    }

    public static String secret(String carrier, String appId) {
        return secrets.get(carrier + "/" + appId);
    }

    /** The carrier of the SIM: "CM", "CT", "CU", or null. */
    public static String simCarrier(Context context) {
        String mccMnc = telephony(context).getSimOperator();
        if (mccMnc == null) {
            return null;
        }
        switch (mccMnc) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CM";
            case "46001": case "46006": case "46009":
                return "CU";
            case "46003": case "46005": case "46011":
                return "CT";
            default:
                return null;
        }
    }

    public static String number(Context context) {
        return telephony(context).getLine1Number();
    }

    /** 138****5678 */
    public static String masked(String number) {
        if (number == null || number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    public static boolean cellularActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean dataEnabled(Context context) {
        return telephony(context).isDataEnabled();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
