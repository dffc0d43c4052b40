/*
 * Stand-in for the CT2 token gateway, on the shared Gateway under /ct2/: a request signed by an app
 * registered with "CT2" in CarrierApps (HMAC-SHA256 of appId + timeStamp with the app secret) gets a
 * one-time redirect; the redirect gets a token sealed with the app secret (AES/ECB, key the first 16
 * hex characters of the secret's MD5). Refusals: result -20005 unknown app, -20006 bad signature,
 * -1 unknown redirect. Tokens it issued name their app (issuedApp).
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class CtTokenGateway {
    private static final String PATH = "/ct2/";
    private static final Map<String, String> redirects = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private CtTokenGateway() {
    }

    /** Starts serving; returns the URL for the setting verify.ct2.url. */
    public static String start() throws IOException {
        String base = Gateway.baseUrl();
        Gateway.route(PATH, exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String answer;
            try {
                if (exchange.getRequestURI().getPath().endsWith("/token")) {
                    answer = token(base, query);
                } else {
                    answer = redirect(query.get("code"));
                }
            } catch (Exception e) {
                answer = "{\"result\":-1,\"msg\":\"" + e + "\"}";
            }
            Gateway.reply(exchange, 200, answer);
        });
        return base + PATH + "token";
    }

    public static String issuedApp(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static String token(String base, Map<String, String> query) throws Exception {
        String appId = query.get("appId");
        String secret = CarrierApps.secret("CT2", appId);
        if (secret == null) {
            return new JSONObject().put("result", -20005).put("msg", "app not registered").toString();
        }
        if (!hmac(secret, appId + query.get("timeStamp")).equals(query.get("sign"))) {
            return new JSONObject().put("result", -20006).put("msg", "bad signature").toString();
        }
        String code = UUID.randomUUID().toString();
        redirects.put(code, appId);
        JSONObject data = new JSONObject().put("redirectUrl", base + PATH + "redirect?code=" + code);
        return new JSONObject().put("result", 0).put("data", data).toString();
    }

    private static String redirect(String code) throws Exception {
        String appId = code == null ? null : redirects.remove(code);
        if (appId == null) {
            return new JSONObject().put("result", -1).put("msg", "unknown redirect").toString();
        }
        String token = "CT2" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, appId);
        String sealed = new JSONObject().put("token", token).put("operator", "CT").put("msg", "success").toString();
        String key = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(
                CarrierApps.secret("CT2", appId).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal(sealed.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("result", 0).put("msg", "success").put("data", data).toString();
    }

    private static String hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
