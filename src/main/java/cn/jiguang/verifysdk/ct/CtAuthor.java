package cn.jiguang.verifysdk.ct;

import android.content.Context;
import android.net.Network;
import android.net.Uri;

import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.MobileNetworkCallback;
import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.TokenListener;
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
 * from the setting verify.ct2.url. Holds no anonymous classes: CtAuthor$1..$3 are its callbacks.
 */
public class CtAuthor {
    private static CtAuthor instance;

    Context context;
    String appId;
    String appSecret;
    TokenListener tokenListener;
    ExecutorService executor;
    final MobileNetworkCallback recheckCallback = new CtAuthor$1(this);
    final MobileNetworkCallback redirectCallback = new CtAuthor$3(this);

    public static synchronized CtAuthor getInstance() {
        if (instance == null) {
            instance = new CtAuthor();
        }
        return instance;
    }

    public synchronized void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void requestToken(TokenListener listener) {
        this.tokenListener = listener;
        try {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String url = Uri.parse(System.getProperty("verify.ct2.url")).buildUpon()
                    .appendQueryParameter("appId", appId)
                    .appendQueryParameter("timeStamp", timeStamp)
                    .appendQueryParameter("sign", sign(appId + timeStamp, appSecret))
                    .build().toString();
            executor.execute(new CtAuthor$2(this, url));
        } catch (Throwable e) {
            listener.onFail(30000, "request token error:" + e);
        }
    }

    /**
     * The first step: the gateway checks the signature and names the redirect that hands out the
     * token. A refusal is passed on with the gateway's code.
     */
    void requestOverNetwork(Network network, String url) {
        HttpRequest request = new HttpRequest(url);
        request.setNetwork(network);
        HttpResponse response = HttpClient.execute(request);
        TokenListener listener = tokenListener;
        if (response.getCode() != 200) {
            if (listener != null) {
                listener.onFail(response.getCode(), "gateway error:" + response.getBody());
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(response.getBody());
            int result = json.optInt("result", -1);
            if (result != 0) {
                Logger.warn("CtAuthor", "gateway refused:" + result);
                if (listener != null) {
                    listener.onResult(result, "", json.optString("msg"), "");
                }
                return;
            }
            String redirectUrl = json.getJSONObject("data").getString("redirectUrl");
            redirectCallback.onAvailable(network, redirectUrl, null);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(30003, "gateway answer unreadable:" + e);
            }
        }
    }

    private static String sign(String text, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
