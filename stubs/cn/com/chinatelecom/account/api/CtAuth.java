/*
 * Stand-in for the CT SDK (cn.com.chinatelecom.account.api.CtAuth): prelogin answers from the SIM
 * and network of the device it was given and from the apps registered with CT in
 * standin.CarrierApps. While another network is the default, it asks the system for the cellular
 * network and answers once that is granted. Access codes it issues name their number
 * (issuedNumber). Answer: {result, msg, data:{accessCode, number, operatorType, gwAuth,
 * expiredTime}}; result 0 success, -20005 unknown app, -20006 wrong secret, 80000 not a CT SIM,
 * 80001 no cellular data.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import standin.CarrierApps;

public class CtAuth {
    private static CtAuth instance;
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private Context context;
    private String appId;
    private String secret;
    private TraceLogger logger;

    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    public static String issuedNumber(String accessCode) {
        return accessCode == null ? null : issued.get(accessCode);
    }

    public void init(Context context, String appId, String secret, TraceLogger logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.secret = secret;
        this.logger = logger;
    }

    /**
     * The CtSetting is never read, so none of its timeouts limit the answer, unlike the CT SDK,
     * which applies them to its request. The network callback also has no onUnavailable, so a
     * cellular network that never arrives leaves the listener without an answer.
     */
    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        if (!CarrierApps.cellularActive(context) && CarrierApps.dataEnabled(context)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            manager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    manager.unregisterNetworkCallback(this);
                    answer(listener);
                }
            });
            return;
        }
        new Thread(() -> answer(listener)).start();
    }

    private void answer(ResultListener listener) {
        String response;
        try {
            response = preLogin().toString();
        } catch (Exception e) {
            response = "{\"result\":-1,\"msg\":\"" + e + "\"}";
        }
        if (logger != null) {
            logger.debug("CtAuth", "prelogin " + response);
        }
        listener.onResult(response);
    }

    private JSONObject preLogin() throws Exception {
        String known = CarrierApps.secret("CT", appId);
        if (known == null) {
            return new JSONObject().put("result", -20005).put("msg", "app not registered");
        } else if (!known.equals(secret)) {
            return new JSONObject().put("result", -20006).put("msg", "app secret mismatch");
        } else if (!"CT".equals(CarrierApps.simCarrier(context))) {
            return new JSONObject().put("result", 80000).put("msg", "not a CT SIM");
        } else if (!CarrierApps.cellularActive(context) && !CarrierApps.dataEnabled(context)) {
            return new JSONObject().put("result", 80001).put("msg", "cellular data off");
        }
        String number = CarrierApps.number(context);
        String accessCode = "CT" + UUID.randomUUID().toString().replace("-", "");
        issued.put(accessCode, number);
        JSONObject data = new JSONObject()
                .put("accessCode", accessCode)
                .put("number", CarrierApps.masked(number))
                .put("operatorType", "CT")
                .put("gwAuth", UUID.randomUUID().toString())
                .put("expiredTime", 3600);
        return new JSONObject().put("result", 0).put("msg", "success").put("data", data);
    }
}
