/*
 * One shared instance that starts a login-scene request for the caller's CallBack each time login
 * is called.
 */
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.mobileauth.MobileAuth;

/**
 * Prefetch for the login page: an access code and the masked number (fakeMobile) it is for.
 */
public class UiOauthManager {
    private static UiOauthManager instance;
    private final Context context;

    private UiOauthManager(Context context) {
        // Keeps the application context, so the first caller's context decides and contexts passed
        // to later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized UiOauthManager getInstance(Context context) {
        if (instance == null) {
            instance = new UiOauthManager(context);
        }
        return instance;
    }

    /**
     * timeout in milliseconds; the result reaches callBack on the main thread.
     */
    public void login(int timeout, CallBack callBack) {
        // A new MobileAuth is made for each call, so overlapping calls share no state here.
        new MobileAuth(this.context, callBack).start("login", timeout);
    }
}
