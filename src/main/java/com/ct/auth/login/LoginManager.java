/*
 * Drives the one-tap login flow through mutable state kept on one shared instance. startLogin
 * makes a 16-character randomKey and posts it with the appId to the auth-URL endpoint.
 * AuthUrlCallback passes the returned URL to requestDataNetwork, and its DataNetworkCallback calls
 * fetchAccessCode over cellular data. parseAccessCode then decrypts the reply with randomKey and
 * hands accessCode and phoneNumber to the listener. Each failure step calls
 * listener.onGetAccessCodeFail and reportAccessCodeFailure, except the first exception in
 * fetchAccessCode, which restarts the flow after 2 s. setListener must run before startLogin,
 * because every outcome calls the listener.
 */
package com.ct.auth.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.ct.auth.GetAccessCodeListener;
import com.ct.auth.communication.request.AuthLoginUrlRequest;
import com.ct.auth.communication.request.GetAccessCodeDailyRequest;
import com.ct.auth.http.RequestExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/*
 * 登录管理器
 */
public class LoginManager {
    /**
     * Set once by getInstance and then reused, so its fields carry over from one login attempt to
     * the next.
     */
    public static LoginManager instance;
    public GetAccessCodeListener listener;
    public String tag = "oneKeyLogin";
    /**
     * Key for decrypting the access-code reply. startLogin replaces it on each attempt.
     */
    public String randomKey = "";
    public String accessCode = "";
    public String phoneNumber = "";
    /**
     * Starts at 1. The first exception in fetchAccessCode schedules one retry and raises it to 2.
     * CtAuth.startAuth sets it back to 1, so each attempt gets its one retry.
     */
    public int retryCount = 1;
    /**
     * Saved by startLogin so RetryTimer can restart the flow with the same appId.
     */
    public String appId = "";
    public Context context;

    public LoginManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized LoginManager getInstance(Context context) {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager(context);
            }
            return instance;
        }
    }

    // 请求数据网络
    public final void requestDataNetwork(Context context, String url) {
        // Needs mobile data enabled and API 21 or higher. On success it returns without reporting,
        // and the result arrives in DataNetworkCallback. Every other path notifies the
        // listener and then reports a reason.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String reason;
        StringBuilder sb;
        // Both checks must pass; otherwise the else branch below puts the blame on either the
        // system version or the network type.
        if (NetworkUtil.isDataEnabled(context) && Build.VERSION.SDK_INT >= 21) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest networkRequest = builder.build();
            // The callback carries the access-code URL, so onAvailable can fetch it on the granted
            // network and onUnavailable can report it.
            DataNetworkCallback dataNetworkCallback = new DataNetworkCallback(this, url);
            try {
                AuthLogger.log(tag, "Start enforcing the use of data networks");
                // From API 26 the request gives up after 10 s and DataNetworkCallback.onUnavailable
                // reports the failure.
                if (Build.VERSION.SDK_INT >= 26) {
                    connectivityManager.requestNetwork(networkRequest, dataNetworkCallback, 10000);
                } else {
                    // Below API 26 no timeout is given, so the request stays pending until a
                    // matching cellular network appears.
                    connectivityManager.requestNetwork(networkRequest, dataNetworkCallback);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                AuthLogger.log(tag, "Force the use of data network exception : " + ThrowableUtil.stackTraceOf(e));
                listener.onGetAccessCodeFail();
                sb = new StringBuilder();
                sb.append("强制使用数据网络异常，Exception：");
                sb.append(ThrowableUtil.stackTraceOf(e));
                reason = sb.toString();
            }
        } else {
            AuthLogger.log(tag, "Network or system environment does not match");
            listener.onGetAccessCodeFail();
            // When the network type reads as SIM inserted with data on, the reason given is an
            // Android version below 5.0. Any other type is appended to a network-unsuitable
            // reason.
            if (NetworkUtil.getNetworkType(context).equals("插卡且开启数据开关")) {
                reason = "系统环境不符合，手机系统低于安卓5.0";
            } else {
                sb = new StringBuilder();
                sb.append("网络环境不符合，");
                sb.append(NetworkUtil.getNetworkType(context));
                reason = sb.toString();
            }
        }
        // Reached from both failure branches, and never after requestNetwork succeeds.
        reportAccessCodeFailure(reason, url);
    }

    /**
     * Also switches AuthLogger on or off for every later log call.
     */
    public void setListener(GetAccessCodeListener listener, boolean debug) {
        this.listener = listener;
        // 设置日志开关
        AuthLogger.setEnabled(debug);
    }

    public void startLogin(String appId) {
        AuthLogger.log(tag, "Start logging in with one click");
        // A new key is made on each attempt. It is sent with the auth-URL request and later used
        // by parseAccessCode to decrypt the reply.
        randomKey = CryptoHelper.randomString(16);
        this.appId = appId;
        requestAuthUrl(randomKey, appId);
    }

    // 获取AccessCode
    public final void fetchAccessCode(String url, Network network) {
        AuthLogger.log(tag, "Use the data network to get the accessCode");
        HttpURLConnection httpURLConnection = null;
        try {
            try {
                // Network.openConnection routes this connection over the granted cellular network
                // even when another network is the default.
                httpURLConnection = (HttpURLConnection) network.openConnection(new URL(url));
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                // No body is written; getResponseCode sends the bare POST, with 5 s limits to
                // connect and to read.
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    AuthLogger.log(tag, "AccessCode obtained successfully");
                    InputStream inputStream = httpURLConnection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Reads one byte at a time into memory until the stream ends. The text is then
                    // decoded with the platform default charset.
                    while (true) {
                        int read = inputStream.read();
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(read);
                    }
                    parseAccessCode(byteArrayOutputStream.toString(), url);
                } else {
                    AuthLogger.log(tag, "AccessCode failed to obtain");
                    listener.onGetAccessCodeFail();
                    reportAccessCodeFailure("获取AccessCode请求失败，responseCode：" + responseCode, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AuthLogger.log(tag, "获取AccessCode请求异常Exception：" + ThrowableUtil.stackTraceOf(e));
                if (retryCount == 1) {
                    retryCount++;
                    // The timer runs 2000 ms with 1000 ms ticks. Its onFinish calls startLogin, so
                    // the retry starts over from the auth-URL request rather than fetching this
                    // URL again.
                    new RetryTimer(this, 2000L, 1000L).start();
                } else {
                    // The retry path makes no listener call, so the listener hears only the
                    // outcome of the final attempt.
                    listener.onGetAccessCodeFail();
                    reportAccessCodeFailure("获取AccessCode请求异常Exception：" + ThrowableUtil.stackTraceOf(e), url);
                }
            }
        } finally {
            if (httpURLConnection != null) {
                // The connection is dropped on every path, including success after parseAccessCode
                // has already notified the listener.
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Sends a failure report to REPORT_URL with the encrypted phone number and ICCID from the SIM,
     * the reason text and the URL that failed. EmptyCallback drops the reply, so a report that
     * fails is neither retried nor reported again.
     */
    public final void reportAccessCodeFailure(String reason, String url) {
        AuthLogger.log(tag, "获取accessCode失败上报: " + reason);
        GetAccessCodeDailyRequest getAccessCodeDailyRequest = new GetAccessCodeDailyRequest();
        getAccessCodeDailyRequest.setPhone(EncryptUtil.encrypt(SimUtil.getPhoneNumber(context)));
        getAccessCodeDailyRequest.setIccid(EncryptUtil.encrypt(SimUtil.getIccid(context)));
        getAccessCodeDailyRequest.setReason(reason);
        getAccessCodeDailyRequest.setUrl(url);
        RequestExecutor.send(ApiConstants.REPORT_URL, getAccessCodeDailyRequest, new EmptyCallback(this));
    }

    // 请求鉴权url
    public final void requestAuthUrl(String randomKey, String appId) {
        // Posts randomKey and appId to the auth-URL endpoint; the answer arrives in
        // AuthUrlCallback on a pool thread.
        AuthLogger.log(tag, "Start getting the url");
        AuthLoginUrlRequest authLoginUrlRequest = new AuthLoginUrlRequest();
        authLoginUrlRequest.setRandomKey(randomKey);
        authLoginUrlRequest.setAppId(appId);
        RequestExecutor.send(ApiConstants.AUTH_URL, authLoginUrlRequest, new AuthUrlCallback(this));
    }

    /**
     * Expects a JSON object whose data field decrypts with randomKey to JSON holding accessCode
     * and number, and stores both in the fields. It succeeds only when both are non-empty. Every
     * failure, including malformed JSON, notifies the listener and reports.
     */
    public final void parseAccessCode(String jsonString, String url) {
        AuthLogger.log(tag, "Start parsing the AccessCode");
        try {
            // Decrypts the "data" field with randomKey, then clears it so the key is used only
            // once. If decryption throws, the key is left in place.
            String decrypted = CryptoHelper.decrypt(ThrowableUtil.getJsonString(new JSONObject(jsonString), "data"), randomKey);
            randomKey = "";
            JSONObject result = new JSONObject(decrypted);
            accessCode = ThrowableUtil.getJsonString(result, "accessCode");
            phoneNumber = ThrowableUtil.getJsonString(result, "number");
            if (!ThrowableUtil.isEmpty(accessCode) && !ThrowableUtil.isEmpty(phoneNumber)) {
                AuthLogger.log(tag, "The AccessCode was parsed successfully");
                listener.onGetAccessCodeSucc(accessCode, phoneNumber);
            } else {
                AuthLogger.log(tag, "AccessCode parsing failed");
                listener.onGetAccessCodeFail();
                // The report reason includes the whole decrypted text.
                reportAccessCodeFailure("解析AccessCode为空，解密返回的串：" + decrypted, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AuthLogger.log(tag, "Parse the AccessCode exception : " + ThrowableUtil.stackTraceOf(e));
            listener.onGetAccessCodeFail();
            reportAccessCodeFailure("解析AccessCode异常，Exception：" + ThrowableUtil.stackTraceOf(e), url);
        }
    }
}
