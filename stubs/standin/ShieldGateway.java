/*
 * Stand-in for the CU precheck gateway (https://auth.example/openapi/netauth/precheck/wp, GET). It knows the
 * registered apps (client id and secret), checks the request's sign, unwraps the reply key sent in it and
 * answers an access code for the subscriber of the device's SIM (its line-1 number), encrypted with that key.
 * Refusals carry a nonzero code and a trace id in data.
 */
package standin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class ShieldGateway {
    public static final String PATH = "/openapi/netauth/precheck/wp";

    private static final Map<String, String> apps = new ConcurrentHashMap<>();
    private static volatile Context device;

    private ShieldGateway() {
    }

    /** Registers an app and routes the precheck path; the context gives the device whose SIM is asked about. */
    public static void register(Context context, String clientId, String secret) throws IOException {
        device = context.getApplicationContext();
        apps.put(clientId, secret);
        Gateway.route(PATH, ShieldGateway::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String trace = UUID.randomUUID().toString().replace("-", "");
        JSONObject reply = new JSONObject();
        try {
            String secret = apps.get(q.getOrDefault("client_id", ""));
            String digits;
            if (secret == null) {
                reply.put("code", 1).put("msg", "应用无效").put("data", trace);
            } else if (!sign(q, secret).equals(q.get("sign"))) {
                reply.put("code", 2).put("msg", "验签失败").put("data", trace);
            } else if ((digits = subscriber()) == null) {
                reply.put("code", 3).put("msg", "免费登陆失败,无法自动获取登陆凭据").put("data", trace);
            } else {
                byte[] wrapKey = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
                byte[] key = aes(Cipher.DECRYPT_MODE, wrapKey, Base64.getDecoder().decode(q.get("key")));
                JSONObject data = new JSONObject()
                        .put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                        .put("mobile", digits.substring(0, 3) + "****" + digits.substring(7));
                byte[] plain = URLEncoder.encode(data.toString(), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
                reply.put("code", 0).put("msg", "成功")
                        .put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, plain)));
            }
        } catch (Exception e) {
            reply = new JSONObject(Map.of("code", 4, "msg", "参数错误", "data", trace));
        }
        Gateway.reply(exchange, 200, reply.toString());
    }

    /** The last 11 digits of the SIM's number, null when it has none. */
    private static String subscriber() {
        String number = ((TelephonyManager) device.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() < 11 ? null : digits.substring(digits.length() - 11);
    }

    /** SHA-256 hex over the fields in name order, then the secret; packsign arrives URL-encoded once more. */
    private static String sign(Map<String, String> q, String secret) throws Exception {
        String text = q.getOrDefault("business_type", "") + q.get("client_id") + q.get("client_type") + q.get("format")
                + q.get("fp") + q.get("key") + q.get("packname")
                + URLDecoder.decode(q.getOrDefault("packsign", ""), StandardCharsets.UTF_8)
                + q.get("timeStamp") + q.get("version") + secret;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] aes(int mode, byte[] key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(input);
    }
}
