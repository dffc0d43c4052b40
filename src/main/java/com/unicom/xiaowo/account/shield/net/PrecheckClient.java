/*
 * Sends the signed precheck request and reports the outcome to a PrecheckCallback as a code plus a
 * string: 0 with the response body, or a non-zero code with a message. precheck first reads the
 * network type. For type 1 it asks a NetworkSwitcher, on the main thread, for a mobile network and
 * sends over it. For type 0 it sends with no network given, and for any other type it fails with
 * 10004. doPrecheck joins the signed parameters into a query, adds device headers and issues the
 * HTTP call. Each path that ends the request releases the switcher.
 */
package com.unicom.xiaowo.account.shield.net;

import android.content.Context;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unicom.xiaowo.account.shield.crypto.ByteEncoder;
import com.unicom.xiaowo.account.shield.util.ClientInfo;
import com.unicom.xiaowo.account.shield.util.CryptoUtil;
import com.unicom.xiaowo.account.shield.util.DeviceInfo;
import com.unicom.xiaowo.account.shield.util.NetworkSwitcher;
import com.unicom.xiaowo.account.shield.util.UrlUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 前置客户端
 */
public class PrecheckClient {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PrecheckClient instance;

    /**
     * Bound to the main looper; the network switch is requested from this thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PrecheckClient() {
    }

    public static PrecheckClient getInstance() {
        if (instance == null) {
            synchronized (PrecheckClient.class) {
                if (instance == null) {
                    instance = new PrecheckClient();
                }
            }
        }
        return instance;
    }

    private String buildSignedParams(Context context, int actionType, String key) {
        // Stays empty if any step below throws, because the catch is empty and this value is
        // returned as is.
        String result = "";

        try {
            String packName = context.getPackageName();
            String packSign = CryptoUtil.getSignature(context, context.getPackageName());
            // A null package name or signature becomes empty, so the text "null" never enters the
            // sign string.
            if (packName == null) {
                packName = "";
            }
            if (packSign == null) {
                packSign = "";
            }

            String clientId = ClientInfo.getClientId();
            String clientType = "30100";
            String version = "4.7.0AR002B0315";
            String format = "jsonp";
            String businessType = "";
            // Only action type 2 leaves business_type out: it is empty in the sign input and
            // missing from the JSON.
            if (actionType != 2) {
                businessType = "1";
            }

            String timeStamp = System.currentTimeMillis() + "";
            String fp = ByteEncoder.encode(CryptoUtil.getFingerprint(context).getBytes());
            // The key is URL-decoded once, and the same decoded value goes into both the sign
            // input and the key parameter.
            String onceKey = URLDecoder.decode(CryptoUtil.encodeKey(key), "utf-8");
            // 生成sign
            String signStr = businessType + clientId + clientType + format + fp + onceKey + packName + packSign + timeStamp + version + ClientInfo.getSignKey();
            String sign = CryptoUtil.hash(signStr);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", clientId);
            jsonObject.put("client_type", clientType);
            jsonObject.put("format", format);
            jsonObject.put("version", version);
            if (actionType != 2)
                jsonObject.put("business_type", businessType);
            jsonObject.put("packname", packName);
            // The sign uses the raw signature, while this parameter carries its URL-encoded form.
            jsonObject.put("packsign", URLEncoder.encode(packSign, "utf-8"));
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("key", onceKey);
            jsonObject.put("fp", fp);
            jsonObject.put("sign", sign);
            result = jsonObject.toString();
        } catch (Exception e) {
        }

        return result;
    }

    private HashMap buildHeaders(Context context) {
        HashMap headers = new HashMap();
        headers.put("model", android.os.Build.MODEL);
        headers.put("system", android.os.Build.VERSION.RELEASE);
        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            // Example: device id D and Android id A give the header "D-A"; with an empty Android
            // id the header is just D.
            androidId = "-" + androidId;
        }
        headers.put("device_id", DeviceInfo.getDeviceId(context) + androidId);
        return headers;
    }

    /**
     * 发送前置请求
     *
     * @param context    ctx
     * @param actionType 请求类型
     * @param key        对key
     * @param baseUrl    基础url
     * @param network    网络
     * @param callback   回调
     */
    final void doPrecheck(final Context context, final int actionType, final String key, final String baseUrl, Network network, final PrecheckCallback callback, final NetworkSwitcher switcher) {
        try {
            // baseUrl already ends with '?', so the &-joined query built from the signed JSON is
            // appended directly.
            String urlStr = baseUrl + UrlUtil.buildQuery(this.buildSignedParams(context, actionType, key), "&");
            HashMap headers = this.buildHeaders(context);

            HttpClient.getInstance().request(urlStr, headers, network, new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(String resp) {
                    // The switcher is released before the callback runs, so the network is given
                    // up whether or not the body is empty.
                    switcher.release();
                    if (TextUtils.isEmpty(resp)) {
                        callback.onResult(10022, "网络请求响应为空");
                    } else {
                        callback.onResult(0, resp);
                    }
                }
            });
        } catch (Exception e) {
            callback.onResult(10009, "10009" + e.getMessage());
            switcher.release();
        }
    }

    /**
     * 发起前置请求
     */
    public void precheck(final Context context, final int actionType, final String key, final PrecheckCallback callback) {
        final NetworkSwitcher switcher = new NetworkSwitcher();

        try {
            if (CryptoUtil.getNetworkType(context.getApplicationContext()) == 1) {
                // 需先切换至数据网络
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 切换数据网络
                        switcher.requestMobileNetwork(context, "https://auth.example/openapi/netauth/precheck/wp?", new NetworkSwitcher.NetworkCallback() {
                            @Override
                            public void onResult(boolean available, Network network) {
                                if (available) {
                                    // 成功打开数据网络
                                    doPrecheck(context, actionType, key, "https://auth.example/openapi/netauth/precheck/wp?", network, callback, switcher);
                                } else {
                                    // 打开数据网络失败
                                    callback.onResult(10003, "无法切换至数据网络");
                                    switcher.release();
                                }
                            }
                        });
                    }
                });
            } else if (CryptoUtil.getNetworkType(context.getApplicationContext()) == 0) {
                // No switch is needed here, so a null network is passed; doPrecheck still releases
                // the unused switcher.
                doPrecheck(context, actionType, key, "https://auth.example/openapi/netauth/precheck/wp?", null, callback, switcher);
            } else {
                // 返回错误码
                callback.onResult(10004, "数据网络未开启");
                switcher.release();
            }
        } catch (Exception e) {
            // An exception from the network-type check or from posting to the main thread is
            // reported as 10005, and the switcher is released.
            callback.onResult(10005, "网络判断异常" + e.getMessage());
            switcher.release();
        }
    }
}
