/*
 * Keeps one lazily created instance that forwards each auth attempt to the LoginManager of the
 * application context. The listener and the debug flag are handed over before the login starts.
 */
package com.ct.auth;

import android.content.Context;

import com.ct.auth.login.LoginManager;

/**
 * Entry point: fetches an access code and the masked number over mobile data.
 */
public class CtAuth {
    private static CtAuth instance;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    // The listener is called on a pool thread or the network-callback thread.
    public void startAuth(Context context, GetAccessCodeListener listener, String appId, boolean debug) {
        // Passing the application context means LoginManager never receives the caller's Activity.
        LoginManager loginManager = LoginManager.getInstance(context.getApplicationContext());
        // Set before startLogin so that this attempt reports to this listener.
        loginManager.setListener(listener, debug);
        // Each attempt gets its own single retry.
        loginManager.retryCount = 1;
        loginManager.startLogin(appId);
    }
}
