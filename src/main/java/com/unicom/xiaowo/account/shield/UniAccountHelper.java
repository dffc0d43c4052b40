/*
 * One eager instance routes both public calls through a ShieldClient with an action code: 1 for
 * the login prefetch and 2 for auth. init must run first, because it stores the application
 * context that each request receives and puts the app id and secret in ClientInfo, where
 * CryptoUtil.encodeKey reads the key.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;

import com.unicom.xiaowo.account.shield.auth.ShieldClient;
import com.unicom.xiaowo.account.shield.util.ClientInfo;
import com.unicom.xiaowo.account.shield.util.Logger;

/**
 * 账号认证入口. Results reach the listener on a background thread.
 */
public class UniAccountHelper {
    private static final UniAccountHelper instance = new UniAccountHelper();

    private final ShieldClient shieldClient = new ShieldClient();
    private Context context;

    private UniAccountHelper() {
    }

    public static UniAccountHelper getInstance() {
        return instance;
    }

    /**
     * The appId is sent as client_id, the appSecret signs the request.
     */
    public void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        ClientInfo.set(appId, appSecret);
    }

    public void setLogEnable(boolean enable) {
        Logger.enabled = enable;
    }

    /**
     * 认证取号 (action 2, no business type)
     */
    public void mobileAuth(int timeout, ResultListener listener) {
        // Until init runs, context is null and is passed on as null.
        shieldClient.request(context, timeout, 2, listener);
    }

    /**
     * 登录预取号 (action 1)
     */
    public void login(int timeout, ResultListener listener) {
        shieldClient.request(context, timeout, 1, listener);
    }
}
