/*
 * One shared client runs each GET on a cached thread pool and hands the body to the callback on
 * that pool thread. get opens the connection over network when one is given, or over the default
 * route otherwise, then sets the headers and 10-second timeouts. Any exception is logged and gives
 * an empty result, so the caller cannot tell an error from an empty reply.
 */
package com.unicom.xiaowo.account.shield.net;

import android.net.Network;

import com.unicom.xiaowo.account.shield.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: a GET on a worker thread, over the given network when there is one. Anything but an
 * HTTP 200 answers an empty string.
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    /**
     * A cached pool reuses idle threads and adds one for each concurrent request, without limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ResponseCallback {
        void onResponse(String response);
    }

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public void request(final String url, final HashMap<String, String> headers, final Network network, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(get(url, headers, network));
            }
        });
    }

    private String get(String url, HashMap<String, String> headers, Network network) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // Network.openConnection binds the connection to that network, for example mobile data
            // while another network is active.
            conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null headers map throws here and ends in the catch, which gives "".
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
