/*
 * One shared instance that starts a verify-scene request for the caller's CallBack each time
 * getAuthoriseCode is called.
 */
package com.sdk.mobile.manager.oauth.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.mobileauth.MobileAuth;

/**
 * Access codes for number verification.
 */
public class OauthManager {
    private static OauthManager instance;
    private final Context context;

    private OauthManager(Context context) {
        // Holds the application context; contexts passed to later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized OauthManager getInstance(Context context) {
        if (instance == null) {
            instance = new OauthManager(context);
        }
        return instance;
    }

    /**
     * timeout in milliseconds; the result reaches callBack on the main thread.
     */
    public void getAuthoriseCode(int timeout, CallBack callBack) {
        // The scene name "verify" is all that separates this call from UiOauthManager.login.
        new MobileAuth(this.context, callBack).start("verify", timeout);
    }
}
