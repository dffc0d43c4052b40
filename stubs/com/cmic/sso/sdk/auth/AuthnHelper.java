/*
 * Stand-in for the CM carrier SDK (com.cmic.sso.sdk.auth.AuthnHelper): answers from the SIM and the
 * network of the device it was given (as tests set them through Robolectric's telephony and
 * connectivity shadows) and from the apps registered with CM in standin.CarrierApps. Each answer
 * comes on a worker thread. Tokens it issues name the number they were issued for (issuedNumber).
 * Codes: 103000 success, 103119 unknown app or wrong key, 105012/105013 a CT or CU SIM, 102101 no
 * SIM, 102103 no cellular data, 200020 login cancelled.
 */
package com.cmic.sso.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.activity.LoginAuthActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import standin.CarrierApps;

public class AuthnHelper {
    private static AuthnHelper instance;
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private static volatile boolean debug;
    private Context context;
    private volatile String scrip;
    private AuthThemeConfig theme;
    private WeakReference<Activity> page;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** The number a token was issued for, as CM's token exchange would tell the app server. */
    public static String issuedNumber(String token) {
        return token == null ? null : issued.get(token);
    }

    public void delScrip() {
        scrip = null;
    }

    /** {operatortype: 1 CM, 2 CU, 3 CT, 0 other; networktype: 1 cellular, 2 other, 0 none} */
    public Object getNetworkType(Context context) {
        JSONObject json = new JSONObject();
        try {
            String carrier = CarrierApps.simCarrier(context);
            json.put("operatortype", "CM".equals(carrier) ? "1" : "CU".equals(carrier) ? "2" : "CT".equals(carrier) ? "3" : "0");
            json.put("networktype", CarrierApps.cellularActive(context) ? "1" : CarrierApps.dataEnabled(context) ? "2" : "0");
        } catch (Exception e) {
            // an empty answer
        }
        return json;
    }

    public void quitAuthActivity() {
        Activity activity = page == null ? null : page.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The theme is only stored. The page this stub opens never reads it, while the CM SDK styles
     * its login page from this config.
     */
    public void setAuthThemeConfig(AuthThemeConfig config) {
        this.theme = config;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answer(listener, () -> {
            JSONObject refusal = check(appId, appKey);
            if (refusal != null) {
                return refusal;
            }
            String number = CarrierApps.number(context);
            scrip = number;
            return result(103000, "desc", "true").put("securityphone", CarrierApps.masked(number));
        });
    }

    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        answer(listener, () -> {
            JSONObject refusal = check(appId, appKey);
            if (refusal != null) {
                return refusal;
            }
            return result(103000, "resultDesc", "success")
                    .put("token", issue(CarrierApps.number(context)))
                    .put("traceId", UUID.randomUUID().toString())
                    .put("authType", "gateway");
        });
    }

    /** Opens the login page; the answer comes when the user logs in (103000) or goes back (200020). */
    public void loginAuth(String appId, String appKey, TokenListener listener) {
        new Thread(() -> {
            try {
                JSONObject refusal = check(appId, appKey);
                if (refusal != null) {
                    listener.onResult(false, 0, refusal);
                    return;
                }
                String number = scrip != null ? scrip : CarrierApps.number(context);
                LoginAuthActivity.open(context, CarrierApps.masked(number), new LoginAuthActivity.Outcome() {
                    @Override
                    public void onShown(Activity activity) {
                        page = new WeakReference<>(activity);
                    }

                    @Override
                    public void onLogin(boolean confirmed) {
                        // the answer goes out once the tap is handled, as the gateway's round trip would
                        new Handler(Looper.getMainLooper()).post(() -> answer(listener, () -> confirmed
                                ? result(103000, "resultDesc", "success").put("token", issue(number)).put("authType", "gateway")
                                : result(200020, "resultDesc", "user cancelled")));
                    }
                });
            } catch (Exception e) {
                listener.onResult(false, 0, null);
            }
        }).start();
    }

    private JSONObject check(String appId, String appKey) throws Exception {
        if (!CarrierApps.accepts("CM", appId, appKey)) {
            return result(103119, "resultDesc", "appid or appkey invalid");
        }
        String carrier = CarrierApps.simCarrier(context);
        if ("CT".equals(carrier)) {
            return result(105012, "resultDesc", "not a CM SIM");
        } else if ("CU".equals(carrier)) {
            return result(105013, "resultDesc", "not a CM SIM");
        } else if (carrier == null) {
            return result(102101, "resultDesc", "no SIM");
        }
        if (!CarrierApps.cellularActive(context) && !CarrierApps.dataEnabled(context)) {
            return result(102103, "resultDesc", "cellular data off");
        }
        return null;
    }

    private static String issue(String number) {
        String token = "CM" + UUID.randomUUID().toString().replace("-", "");
        issued.put(token, number);
        return token;
    }

    private static JSONObject result(int code, String descKey, String desc) throws Exception {
        return new JSONObject().put("resultCode", code).put(descKey, desc);
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static void answer(TokenListener listener, Answer answer) {
        new Thread(() -> {
            JSONObject json;
            try {
                json = answer.get();
            } catch (Exception e) {
                json = null;
            }
            listener.onResult(false, 0, json);
        }).start();
    }
}
