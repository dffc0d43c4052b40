/*
 * Stand-in for the CU oauth gateway that com.sdk's BaseAuth calls at SDKManager's host + /oauth/code
 * (https://auth.wosms.cn as Cu2AuthImpl sets it). It knows the apps registered with register(appId,
 * secret) and checks each request's sign with that secret. Like the carrier, which knows the subscriber
 * on its network, it answers for the SIM of the device it was started for: the line 1 number that a
 * test sets on Robolectric's telephony shadow. Access codes it issues are remembered with that number.
 */
package standin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OauthGateway {
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile Context device;

    private OauthGateway() {
    }

    public static void start(Context context) throws IOException {
        device = context.getApplicationContext();
        Gateway.route("/oauth/code", OauthGateway::handle);
    }

    public static void register(String appId, String secret) {
        SECRETS.put(appId, secret);
    }

    /** The subscriber number an access code was issued for, or null. */
    public static String numberOf(String accessCode) {
        return CODES.get(accessCode);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : Gateway.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String appId = form.get("appId");
        String scene = form.get("scene");
        String seq = form.get("seq");
        String secret = appId == null ? null : SECRETS.get(appId);
        try {
            if (secret == null) {
                answer(exchange, 1, 101006, "应用无效", "", seq);
            } else if (!sha256(appId + scene + seq + form.get("timestamp") + secret).equals(form.get("sign"))) {
                answer(exchange, 1, 101006, "验签失败", "", seq);
            } else {
                String number = device.getSystemService(TelephonyManager.class).getLine1Number();
                if (number == null || number.length() < 11) {
                    answer(exchange, 1, 101002, "无法识别本机号码", "", seq);
                    return;
                }
                number = number.substring(number.length() - 11);
                String accessCode = new BigInteger(128, RANDOM).toString(16);
                CODES.put(accessCode, number);
                JSONObject obj = new JSONObject().put("accessCode", accessCode);
                if ("login".equals(scene)) {
                    obj.put("fakeMobile", number.substring(0, 3) + "****" + number.substring(7));
                }
                answer(exchange, 0, 0, "成功", obj.toString(), seq);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, int status, String msg, String obj, String seq)
            throws IOException, JSONException {
        Gateway.reply(exchange, 200, new JSONObject().put("code", code).put("status", status).put("msg", msg)
                .put("obj", obj).put("seq", seq).toString());
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
