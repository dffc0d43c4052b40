/*
 * Lazily builds the CT helper through a factory that must be set beforehand. It tries two CT
 * carrier providers independently, so one failing leaves the other usable. The helper is built and
 * cached once at least one provider loads. Only the first provider becomes sdk, so clearCache
 * reaches the carrier only when that one loaded. Both providers are registered under their own
 * tags for prelogin lookup.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

/**
 * CT helper: the CT2 provider answers token requests, both CT providers prelogin and login. There
 * is none when no CT SDK is present.
 */
public abstract class CtHelper extends AuthHelper {
    private static CtHelperFactory factory;
    private static CtHelper instance;

    public static void setFactory(CtHelperFactory factory) {
        CtHelper.factory = factory;
    }

    public static synchronized CtHelper getInstance(Context context) {
        if (instance == null && factory != null) {
            AuthProvider tokenProvider = null;
            AuthProvider loginProvider = null;
            try {
                // Fully qualified because both provider classes are named CtAuthImpl.
                tokenProvider = cn.jiguang.verifysdk.ct.CtAuthImpl.getInstance(context);
            } catch (Throwable t) {
                Logger.info("CtHelper", "ct sdk unavailable:" + t);
            }
            try {
                loginProvider = cn.jiguang.verifysdk.e.a.a.telecom.CtAuthImpl.getInstance(context);
            } catch (Throwable t) {
                Logger.info("CtHelper", "ct login sdk unavailable:" + t);
            }
            // When both are missing, it returns null without caching, so a later call tries again.
            if (tokenProvider == null && loginProvider == null) {
                return null;
            }
            CtHelper helper = factory.create(context);
            helper.appContext = context.getApplicationContext();
            // Stays null when only the second provider loaded; token requests then have no sdk.
            helper.sdk = tokenProvider;
            // Null entries are skipped, because calling getTag on them would throw.
            for (AuthProvider provider : new AuthProvider[]{tokenProvider, loginProvider}) {
                if (provider != null) {
                    helper.providers.put(provider.getTag(), provider);
                }
            }
            instance = helper;
        }
        return instance;
    }

    public static boolean isManifestConfigured(Context context) {
        CtHelper helper = getInstance(context);
        // A missing helper counts as configured; only a built helper's own check can return false.
        return helper == null || helper.isSupported(context);
    }

    public abstract void startLoginAuth(Context context, VerifyCall call);

    public abstract void fetchToken(Context context, String appId, String secret, VerifyCall call);
}
