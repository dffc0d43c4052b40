/*
 * Performs one blocking POST to a fixed URL: it sets the body type, sends the app key as Basic
 * auth and maps the reply to a (code, text) pair. The listener brackets the whole exchange, with
 * onStart before the connection opens and onEnd in finally, so onEnd also runs when execute
 * throws. Because it does network I/O it must run off the main thread.
 */
package cn.jiguang.verifysdk.util;

import android.util.Base64;
import android.util.Pair;

import cn.jiguang.verifysdk.config.FetchStateListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * POSTs the SDK's description to the config server, signed in with the app key.
 */
public class ConfigRequest {
    /**
     * Fixed at construction; every execute opens its own connection to it.
     */
    private final String url;

    public ConfigRequest(String url) {
        this.url = url;
    }

    /**
     * Returns (0, config JSON) on success, else (the server's error code or the HTTP status, its
     * message). Throws when the server cannot be reached.
     */
    public Pair<Integer, String> execute(String body, String appKey, boolean json, FetchStateListener listener) throws Exception {
        if (listener != null) {
            listener.onStart();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", json ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
            // The app key is the user name and the password is empty, so "key:" is encoded;
            // NO_WRAP keeps the header value on one line.
            String credentials = Base64.encodeToString((appKey + ":").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + credentials);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // readAll closes the stream and gives "" when the error stream is null.
            String response = HttpClient.readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any status other than 200, including another 2xx such as 204, returns the raw body
            // rather than a parsed message, e.g. (204, "").
            if (status != HttpURLConnection.HTTP_OK) {
                return new Pair<>(status, response);
            }
            // On a 200 reply, a body that is not JSON throws JSONException out of execute.
            JSONObject result = new JSONObject(response);
            // A missing "code" field counts as success (0).
            int code = result.optInt("code", 0);
            if (code != 0) {
                return new Pair<>(code, result.optString("msg"));
            }
            // On success the whole raw response text is returned, not a single field.
            return new Pair<>(0, response);
        } finally {
            // The connection is released before onEnd, so the listener never sees it open.
            if (connection != null) {
                connection.disconnect();
            }
            if (listener != null) {
                listener.onEnd();
            }
        }
    }
}
