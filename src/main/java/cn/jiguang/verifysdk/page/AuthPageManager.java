/*
 * Keeps one process-wide instance that holds the prelogin timeout and sends SMS code requests.
 * requestSmsVerify does the whole HTTP exchange on a new thread. It then posts only the final code
 * and message to the main looper, so the caller never blocks and the callback may touch views. The
 * timeout field is volatile, so a value set on one thread is seen by prelogin code on another
 * thread without locking.
 */
package cn.jiguang.verifysdk.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Page-level settings and the SMS code request. The SMS service's address comes from the setting
 * verify.sms.url.
 */
public class AuthPageManager {
    /**
     * Created when the class loads, so getInstance needs no synchronization and always returns
     * this object.
     */
    private static final AuthPageManager instance = new AuthPageManager();
    private static final long DEFAULT_PRELOAD_TIMEOUT = 10000L;
    private volatile long preloadTimeout = DEFAULT_PRELOAD_TIMEOUT;

    public static AuthPageManager getInstance() {
        return instance;
    }

    /**
     * Timeout of a prelogin started without one; 0 or less restores the default.
     */
    public void setPreloadTimeout(long timeoutMs) {
        // Example: setPreloadTimeout(0) or setPreloadTimeout(-5) stores 10000 ms, while
        // setPreloadTimeout(3000) stores 3000.
        preloadTimeout = timeoutMs > 0 ? timeoutMs : DEFAULT_PRELOAD_TIMEOUT;
    }

    public long getPreloadTimeout() {
        return preloadTimeout;
    }

    /**
     * Asks the SMS service to send a code to mobile. The answer arrives on the main thread.
     */
    public void requestSmsVerify(Context context, final String mobile, final String tempId, final String signId, final RequestCallback callback) {
        // The handler is bound to the main looper whatever thread calls this method, so the
        // callback thread never depends on the caller.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    JSONObject body = new JSONObject();
                    body.put("appKey", JCoreInterface.getAppKey());
                    body.put("mobile", mobile);
                    body.put("tempId", tempId);
                    body.put("signId", signId);
                    // If verify.sms.url is unset, getProperty returns null and new URL throws. The
                    // catch below then reports code 4001.
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("verify.sms.url")).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and blocks for up to the 10 s connect and
                    // read timeouts.
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream. That stream
                    // can be null, hence the check below.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream input = in) {
                            input.transferTo(response);
                        }
                    }
                    // An empty body makes the JSONObject constructor throw, so an HTTP error
                    // without a body also ends as 4001.
                    JSONObject result = new JSONObject(response.toString(StandardCharsets.UTF_8.name()));
                    // The server's own "code" wins; without one the HTTP status stands. For
                    // example, a 200 reply without a code field reports 200.
                    code = result.optInt("code", status);
                    msg = result.optString("msg");
                } catch (Throwable e) {
                    Logger.warn("AuthPageManager", "sms request failed:" + e);
                    code = 4001;
                    msg = "sms request failed:" + e;
                }
                final int resultCode = code;
                final String resultMsg = msg;
                // With a null callback the request is still sent, and only a failure leaves a
                // trace, in the warning log.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(resultCode, resultMsg);
                        }
                    });
                }
            }
        }).start();
    }
}
