/*
 * Runs the CT2 token fetch as a two-step chain on one single-thread executor. requestToken signs
 * appId plus a timestamp with HMAC-SHA256 and queues a RecheckTask. That task calls the gateway
 * either over the active mobile route or over a cellular network granted to recheckCallback.
 * requestOverNetwork reads the redirect URL from the answer and passes it to redirectCallback on
 * the same network, which parses the sealed token with the app secret and reports it. init must
 * run before requestToken, and the shared instance keeps only the latest listener.
 */
package cn.jiguang.verifysdk.ct;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;

import cn.jiguang.verifysdk.auth.provider.carrier.ct.model.TokenResult;
import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.MobileNetworkCallback;
import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.MobileNetworkHelper;
import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.TokenListener;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.HttpClient;
import cn.jiguang.verifysdk.util.HttpRequest;
import cn.jiguang.verifysdk.util.HttpResponse;
import cn.jiguang.verifysdk.util.Logger;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Fetches a CT2 token from the carrier's gateway, over the cellular network: the signed request
 * answers with a redirect URL, and the redirect with the sealed token. The gateway's address comes
 * from the setting verify.ct2.url.
 */
public class CtAuthor {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static CtAuthor instance;

    /**
     * The application context from init. It is used for the mobile-data check and to look up
     * ConnectivityManager when unregistering.
     */
    Context context;
    String appId;
    String appSecret;
    /**
     * Replaced on every requestToken call. A fetch that is still running reports to the newest
     * listener, because every step reads this field.
     */
    TokenListener tokenListener;
    /**
     * Single-threaded, so queued fetches run one at a time. RedirectCallback shuts it down after a
     * success, and init then creates a new one.
     */
    ExecutorService executor;
    /**
     * Built once per instance and reused for every request, as is redirectCallback.
     */
    final MobileNetworkCallback recheckCallback = new RecheckCallback(this);
    final MobileNetworkCallback redirectCallback = new RedirectCallback(this);

    public static synchronized CtAuthor getInstance() {
        if (instance == null) {
            instance = new CtAuthor();
        }
        return instance;
    }

    /**
     * A live executor is reused. A missing or shut-down one is replaced, which lets a new fetch
     * follow a successful one.
     */
    public synchronized void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Synchronized with init, so the listener, id and secret cannot change while the URL is built.
     */
    public synchronized void requestToken(TokenListener listener) {
        this.tokenListener = listener;
        try {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // With appId "a" and time 1000, the query holds appId=a, timeStamp=1000, and sign as
            // the lowercase-hex HMAC of "a1000" keyed by the secret.
            String url = Uri.parse(System.getProperty("verify.ct2.url")).buildUpon()
                    .appendQueryParameter("appId", appId)
                    .appendQueryParameter("timeStamp", timeStamp)
                    .appendQueryParameter("sign", sign(appId + timeStamp, appSecret))
                    .build().toString();
            executor.execute(new RecheckTask(this, url));
        } catch (Throwable e) {
            // Any throw while building the URL or queuing the task is reported synchronously as
            // 30000. This includes a rejected execute on an executor that was shut down and not
            // re-created by init.
            listener.onFail(30000, "request token error:" + e);
        }
    }

    /**
     * The first step: the gateway checks the signature and names the redirect that hands out the
     * token. A refusal is passed on with the gateway's code.
     */
    void requestOverNetwork(Network network, String url) {
        // A blocking HTTP call. It runs on whichever thread reached this point: the executor, or
        // the system's network callback.
        HttpRequest request = new HttpRequest(url);
        request.setNetwork(network);
        HttpResponse response = HttpClient.execute(request);
        // Read once, so a single listener receives this step's outcome even if requestToken swaps
        // it meanwhile.
        TokenListener listener = tokenListener;
        // A non-200 status is passed on as the failure code, with the body in the message.
        if (response.getCode() != 200) {
            if (listener != null) {
                listener.onFail(response.getCode(), "gateway error:" + response.getBody());
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(response.getBody());
            // A missing result reads as -1 and is therefore reported as a refusal with code -1.
            int result = json.optInt("result", -1);
            if (result != 0) {
                Logger.warn("CtAuthor", "gateway refused:" + result);
                if (listener != null) {
                    // A refusal is delivered through onResult with an empty token and operator,
                    // not through onFail.
                    listener.onResult(result, "", json.optString("msg"), "");
                }
                return;
            }
            // A missing data object or redirectUrl throws, which is reported as 30003.
            String redirectUrl = json.getJSONObject("data").getString("redirectUrl");
            // The redirect is fetched directly, on this same network and thread. null is passed
            // because there is no new callback to unregister. On the recheckCallback path, the
            // granted network is unregistered after this returns.
            redirectCallback.onAvailable(network, redirectUrl, null);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(30003, "gateway answer unreadable:" + e);
            }
        }
    }

    /**
     * Computes HMAC-SHA256 of the UTF-8 text keyed by the UTF-8 secret, written as lowercase hex
     * with two digits per byte, 64 characters in all.
     */
    private static String sign(String text, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps negative bytes to 0-255, so -1 prints as "ff" and 10 as "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Callback for the cellular network requested for the token fetch. Both outcomes unregister the
     * network callback, which is only possible on API 21 and above.
     */
    static class RecheckCallback implements MobileNetworkCallback {
        final CtAuthor author;

        RecheckCallback(CtAuthor author) {
            this.author = author;
        }

        public void onError(int code, String message, ConnectivityManager.NetworkCallback callback) {
            Logger.error("CtAuthor", message);
            if(this.author.tokenListener != null) {
                // A network failure reaches the token listener as onFail, keeping the original code.
                this.author.tokenListener.onFail(code, "mobile network error:" + message);
            }

            // callback is null when MobileNetworkHelper registered nothing. Unregistering a
            // registered one ends further notifications for that request.
            if(callback != null && Build.VERSION.SDK_INT >= 21) {
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
                if(manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            }

        }

        public void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback callback) {
            // The whole gateway exchange, including the redirect, finishes before the callback is
            // unregistered, so the network stays requested while it is in use.
            this.author.requestOverNetwork(network, url);
            if(callback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
                if(manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            }

        }
    }

    /**
     * Token recheck task. If mobile data is active, it requests over the default route (null network).
     * Otherwise it asks for a cellular network, and recheckCallback continues the fetch.
     */
    static class RecheckTask implements Runnable {
        final CtAuthor author;
        final String url;

        RecheckTask(CtAuthor author, String url) {
            this.author = author;
            this.url = url;
        }

        public void run() {
            try {
                // With mobile data already active, no network request is registered and the fetch
                // continues on this executor thread.
                if(AppSignature.isMobileNetworkActive(this.author.context)) {
                    this.author.requestOverNetwork(null, this.url);
                } else {
                    // Returns at once. The fetch then continues on the system's callback thread,
                    // outside this executor.
                    MobileNetworkHelper.requestNetwork(this.author.context, this.url, this.author.recheckCallback);
                }
            } catch (Throwable e) {
                // Exceptions from the direct request or from registering the network request are
                // reported as 30002.
                if(this.author.tokenListener != null) {
                    this.author.tokenListener.onFail(30002, "recheck token error:" + e.getMessage());
                }
            }

        }
    }

    /**
     * Callback that fetches the redirect URL over the network that was granted.
     */
    static class RedirectCallback implements MobileNetworkCallback {
        final CtAuthor author;

        RedirectCallback(CtAuthor author) {
            this.author = author;
        }

        /**
         * Only logs and unregisters; the token listener hears nothing from this path.
         */
        public void onError(int code, String message, ConnectivityManager.NetworkCallback callback) {
            Logger.error("CtAuthor", "redirectCallback error:" + message);
            if(callback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
                if(manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            }

        }

        public void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback callback) {
            // requestOverNetwork calls this directly with a null callback, so on that path the
            // unregister step below is skipped.
            HttpRequest request = new HttpRequest(url);
            request.setNetwork(network);
            HttpResponse response = HttpClient.execute(request);
            int code = response.getCode();
            String body = response.getBody();
            // The listener is only called for HTTP 200 with a parsed code of 0. Any other response
            // produces no listener call from here.
            if(code == 200) {
                Logger.verbose("CtAuthor", "content:" + body);
                TokenResult result = new TokenResult();
                // The body is parsed with the app secret, so a wrong secret shows up as a non-zero result
                // code.
                result.parse(body, this.author.appSecret);
                if(result.getCode() == 0) {
                    if(this.author.tokenListener != null) {
                        this.author.tokenListener.onResult(result.getCode(), result.getToken(), result.getMessage(), result.getOperator());
                    }

                    // After a successful token, the executor is shut down so it accepts no further tasks.
                    if(!this.author.executor.isShutdown()) {
                        // Tasks already queued still run, but new ones are rejected until init
                        // creates a fresh executor.
                        this.author.executor.shutdown();
                    }
                }
            }

            // The network callback is unregistered whether or not the fetch succeeded.
            if(callback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager manager = (ConnectivityManager)this.author.context.getSystemService("connectivity");
                if(manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            }

        }
    }
}
