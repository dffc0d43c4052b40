/*
 * Stand-in for the CT carrier gateway (remote service) on the shared loopback listener (Gateway):
 * - AUTH_PATH: POST {"randomKey","appId"}; for a registered appId it hands out a one-time auth URL;
 * - CODE_PATH?id=: POST over mobile data; the carrier knows its subscriber (here: the device's SIM
 *   number) and returns {"data": Base64(AES/CBC/PKCS5, key = the randomKey, IV 0, of
 *   {"accessCode","number"})}, the number masked; an unknown or used id gets 404;
 * - REPORT_PATH: records failure reports.
 */
package standin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class CtGateway {
    public static final String AUTH_PATH = "/ct/authUrl";
    public static final String CODE_PATH = "/ct/accessCode";
    public static final String REPORT_PATH = "/ct/report";

    private final Context device;
    private final Set<String> appIds;
    /** auth URL id -> randomKey of the request that got it */
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    /** issued access code -> subscriber number */
    public final Map<String, String> accessCodes = new ConcurrentHashMap<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public CtGateway(Context device, String... appIds) throws IOException {
        this.device = device;
        this.appIds = new HashSet<>(Arrays.asList(appIds));
        Gateway.route(AUTH_PATH, this::authUrl);
        Gateway.route(CODE_PATH, this::accessCode);
        Gateway.route(REPORT_PATH, this::report);
    }

    private void authUrl(HttpExchange ex) throws IOException {
        try {
            JSONObject request = new JSONObject(Gateway.body(ex));
            String key = request.optString("randomKey");
            JSONObject data = new JSONObject();
            if (!appIds.contains(request.optString("appId"))) {
                data.put("code", "-10001").put("msg", "应用无效");
            } else if (key.getBytes(StandardCharsets.UTF_8).length != 16) {
                data.put("code", "-10002").put("msg", "randomKey无效");
            } else {
                String id = UUID.randomUUID().toString();
                pending.put(id, key);
                data.put("code", "0").put("data", new JSONObject().put("authUrl", Gateway.baseUrl() + CODE_PATH + "?id=" + id));
            }
            Gateway.reply(ex, 200, new JSONObject().put("responseData", data).toString());
        } catch (Exception e) {
            Gateway.reply(ex, 400, "");
        }
    }

    private void accessCode(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String key = query == null || !query.startsWith("id=") ? null : pending.remove(query.substring(3));
        if (key == null || !"POST".equals(ex.getRequestMethod())) {
            Gateway.reply(ex, 404, "");
            return;
        }
        try {
            String number = ((TelephonyManager) device.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            JSONObject result = new JSONObject();
            if (number == null || number.length() < 7) {
                // not a subscriber this carrier knows: no code issued
                result.put("accessCode", "").put("number", "");
            } else {
                String code = UUID.randomUUID().toString().replace("-", "");
                accessCodes.put(code, number);
                result.put("accessCode", code).put("number", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            byte[] data = cipher.doFinal(result.toString().getBytes(StandardCharsets.UTF_8));
            Gateway.reply(ex, 200, new JSONObject().put("data", Base64.getEncoder().encodeToString(data)).toString());
        } catch (Exception e) {
            Gateway.reply(ex, 500, "");
        }
    }

    private void report(HttpExchange ex) throws IOException {
        try {
            reports.add(new JSONObject(Gateway.body(ex)));
            Gateway.reply(ex, 200, "{\"code\":\"0\"}");
        } catch (Exception e) {
            Gateway.reply(ex, 400, "");
        }
    }
}
