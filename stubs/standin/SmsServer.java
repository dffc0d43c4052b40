/*
 * Stand-in for the login SDK's SMS service, on the shared Gateway under /verify/sms: for an app key
 * registered here it issues a 6-digit code to a mainland mobile number and remembers it
 * (lastCode), answering {code: 3000, msg: the message id}. Errors, as {code, msg}: 3001 unknown app
 * key, 3002 invalid mobile number, 3003 missing template or signature id, 2998 unreadable request.
 */
package standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class SmsServer {
    private static final String PATH = "/verify/sms";
    private static final Set<String> appKeys = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private SmsServer() {
    }

    /** Starts serving; returns the URL for the setting verify.sms.url. */
    public static String start() throws IOException {
        Gateway.route(PATH, exchange -> {
            int code;
            String msg;
            try {
                JSONObject request = new JSONObject(Gateway.body(exchange));
                String mobile = request.optString("mobile");
                if (!appKeys.contains(request.optString("appKey"))) {
                    code = 3001;
                    msg = "appkey not exist";
                } else if (!mobile.matches("1[3-9]\\d{9}")) {
                    code = 3002;
                    msg = "invalid mobile number";
                } else if (request.optString("tempId").isEmpty() || request.optString("signId").isEmpty()) {
                    code = 3003;
                    msg = "template or signature id missing";
                } else {
                    codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                    code = 3000;
                    msg = UUID.randomUUID().toString();
                }
            } catch (Exception e) {
                code = 2998;
                msg = "bad request";
            }
            Gateway.reply(exchange, 200, "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}");
        });
        return Gateway.baseUrl() + PATH;
    }

    public static void register(String appKey) {
        appKeys.add(appKey);
    }

    /** The code last sent to this number, as its phone would receive it. */
    public static String lastCode(String mobile) {
        return codes.get(mobile);
    }
}
