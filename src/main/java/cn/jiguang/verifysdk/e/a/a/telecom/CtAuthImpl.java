/*
 * Adapts a carrier access-code library to AuthProvider. preGetPhoneInfo starts the library's auth
 * with the stored appId, and on success it caches the returned code and phone string on the
 * instance. login makes no network call and replays that cache to the callback. getToken only
 * logs, and the config methods keep nothing but appId.
 */
package cn.jiguang.verifysdk.e.a.a.telecom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.util.Logger;

import com.ct.auth.CtAuth;
import com.ct.auth.GetAccessCodeListener;

public class CtAuthImpl extends AuthProvider {

    private static final String authType = AuthProvider.CHANNEL_CT3;
    /**
     * Written by the preGetPhoneInfo listener and read by login; login never clears them, so
     * repeated logins return the same code.
     */
    String phoneNum;
    private String appId;
    String accessCode;

    /**
     * Set only when CtAuth.getInstance is non-null; otherwise getInstance returns null and a later
     * call tries again.
     */
    private static volatile AuthProvider instance = null;
    private Context context;

    /**
     * Keeps the context exactly as passed; preGetPhoneInfo hands it to startAuth.
     */
    private CtAuthImpl(Context context) {
        this.context = context;
    }

    static String getAuthType() {
        return authType;
    }

    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CtAuthImpl.class) {
                if (instance == null) {
                    CtAuth ctAuth = CtAuth.getInstance();
                    if (ctAuth == null) {
                        return null;
                    }
                    instance = new CtAuthImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void login(final AuthResultCallback callback) {
        Logger.info("Ct3AuthImpl", "login :" + appId);
        // Copied into locals, so the callback receives one snapshot even if the listener writes
        // new values during the call.
        String accessCode = this.accessCode;
        String phoneNum = this.phoneNum;
        String authType = CtAuthImpl.authType;
        int code = 6000;
        // Without an access code the result is 6006; a missing number alone keeps 6000.
        if (TextUtils.isEmpty(accessCode)) {
            code = 6006;
            phoneNum = "";
            Logger.warn("Ct3AuthImpl", "ct login exception result invalid");
        }
        String token = "";
        // Empty strings fill every unused text argument and status is 0.
        callback.onResult(authType, token, code, token,0, token, accessCode, phoneNum, token, null);
    }

    @Override
    public void getToken(final AuthResultCallback callback) {
        Logger.info("Ct3AuthImpl", "start ct getToken");
    }

    @Override
    public void setConfig(String appId, String appKey, int timeOut, Bundle extra) {
        this.appId = appId;
        Logger.debug("Ct3AuthImpl", "initLogin :" + appId);
    }

    @Override
    public void preGetPhoneInfo(final AuthResultCallback callback) {
        Logger.info("Ct3AuthImpl", "preGetPhoneInfo :" + appId);
        CtAuth.getInstance().startAuth(context, new GetAccessCodeListener() {
            @Override
            public void onGetAccessCodeSucc(String code, String phoneScrip) {
                Logger.info("Ct3AuthImpl", "ct getToken code=" + code + " phoneNum=" + phoneScrip);
                // Overwritten only on success; the failure path leaves an earlier code in place
                // for login.
                accessCode = code;
                phoneNum = phoneScrip;
                String authType = getAuthType();
                int result = 7000;
                String token = "";
                callback.onResult(authType, token, result, token,0, token, code, phoneScrip, token, null);
            }

            @Override
            public void onGetAccessCodeFail() {
                Logger.info("Ct3AuthImpl", "onGetAccessCodeFail");
                String authType = getAuthType();
                int result = 7001;
                String token = "";
                // Reports 7001 with every string argument empty.
                callback.onResult(authType, token, result, token, 0, token, token, token, token, null);
            }
        }, this.appId, Logger.debugEnabled);
    }

    @Override
    public String getTag() {
        return authType;
    }

    /**
     * Only appId is kept. The key, timeout and extras are ignored, as in setConfig.
     */
    @Override
    public void setInitConfig(String appId, String appKey, int timeOut, Bundle extra) {
        this.appId = appId;
    }

}
