/*
 * Writes the last verification outcome and the current time into the private "verify_state"
 * preferences of the given context. A null context writes nothing.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;

/**
 * Remembers whether the last number verification succeeded, and when.
 */
public class AuthStateStore {
    private static final AuthStateStore instance = new AuthStateStore();

    public static AuthStateStore getInstance() {
        return instance;
    }

    public void update(Context context, boolean succeeded) {
        if (context == null) {
            return;
        }
        // Both values go into one asynchronous apply, so they are stored together.
        context.getSharedPreferences("verify_state", Context.MODE_PRIVATE).edit()
                .putBoolean("last_verify_ok", succeeded)
                .putLong("last_verify_time", System.currentTimeMillis())
                .apply();
    }
}
