/*
 * Stand-in for the login SDK's config server, on the shared Gateway under /verify/config: for each
 * registered app key it answers the channel lists and switches the SDK fetches (numVerify,
 * signOnce, changeWifiFlag, preloginExp, report), each list narrowed to the channels the request
 * says the SDK can serve. A request must sign in with its app key (HTTP Basic, else 401). Errors,
 * as {code, msg}: 3001 unknown app key, 2998 unreadable request.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigServer {
    private static final String PATH = "/verify/config";
    private static final Map<String, String> configs = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> fetches = new ConcurrentHashMap<>();

    private ConfigServer() {
    }

    /** Starts serving; returns the URL for the setting verify.config.url. */
    public static String start() throws IOException {
        Gateway.route(PATH, exchange -> {
            String body = Gateway.body(exchange);
            try {
                JSONObject request = new JSONObject(body);
                String appKey = request.getString("appKey");
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String expected = "Basic " + Base64.getEncoder().encodeToString((appKey + ":").getBytes(StandardCharsets.UTF_8));
                if (!expected.equals(auth)) {
                    Gateway.reply(exchange, 401, "{\"msg\":\"sign in with the app key\"}");
                    return;
                }
                fetches.computeIfAbsent(appKey, k -> new AtomicInteger()).incrementAndGet();
                String config = configs.get(appKey);
                if (config == null) {
                    Gateway.reply(exchange, 200, "{\"code\":3001,\"msg\":\"appkey not exist\"}");
                    return;
                }
                Gateway.reply(exchange, 200, narrow(new JSONObject(config), request.optJSONArray("channels")).toString());
            } catch (Exception e) {
                Gateway.reply(exchange, 200, "{\"code\":2998,\"msg\":\"bad request\"}");
            }
        });
        return Gateway.baseUrl() + PATH;
    }

    public static void register(String appKey, String configJson) {
        configs.put(appKey, configJson);
    }

    public static int fetches(String appKey) {
        AtomicInteger n = fetches.get(appKey);
        return n == null ? 0 : n.get();
    }

    private static JSONObject narrow(JSONObject config, JSONArray channels) throws Exception {
        Set<String> served = new HashSet<>();
        for (int i = 0; channels != null && i < channels.length(); i++) {
            served.add(channels.getString(i));
        }
        for (String section : new String[]{"numVerify", "signOnce"}) {
            JSONObject lists = config.optJSONObject(section);
            if (lists == null) {
                continue;
            }
            for (Iterator<String> it = lists.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray list = lists.optJSONArray(key);
                if (list == null) {
                    continue;
                }
                JSONArray kept = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (served.contains(list.getJSONObject(i).optString("channel"))) {
                        kept.put(list.get(i));
                    }
                }
                lists.put(key, kept);
            }
        }
        return config;
    }
}
