/*
 * Runs a GET for an HttpRequest, optionally bound to a specific Network, and turns every outcome,
 * failures included, into an HttpResponse. readAll is shared with ConfigRequest to drain response
 * streams.
 */
package cn.jiguang.verifysdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {

    /**
     * GET over the request's network. Never throws: a failed request gives code -1.
     */
    public static HttpResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.url);
            // Network.openConnection routes the socket over that network, for example cellular
            // while Wi-Fi is the default route.
            connection = (HttpURLConnection) (request.network != null ? request.network.openConnection(url) : url.openConnection());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // No method is set, so HttpURLConnection uses its default, GET; this call sends the
            // request.
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(code, readAll(in));
        } catch (Throwable e) {
            Logger.warn("HttpClient", "request failed:" + e);
            // -1 can never be an HTTP status, so callers can tell a transport failure from a
            // server reply; the body carries the exception text.
            return new HttpResponse(-1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns "" for a null stream, otherwise reads to the end and closes the stream through
     * try-with-resources.
     */
    static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Always decodes as UTF-8, whatever charset the response declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
