/*
 * Lazily builds the CM helper through a factory that must be set first, after loading the CM
 * carrier provider. That provider becomes both the token provider and the only registered channel.
 * If the provider fails to load or is null, nothing is cached and the next call tries again.
 */
package cn.jiguang.verifysdk.auth;

import android.app.Activity;
import android.content.Context;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.cmcc.CmAuthImpl;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

/**
 * CM helper. There is none when the CM SDK is missing.
 */
public abstract class CmHelper extends AuthHelper {
    private static CmHelperFactory factory;
    private static CmHelper instance;

    public static void setFactory(CmHelperFactory factory) {
        CmHelper.factory = factory;
    }

    public static synchronized CmHelper getInstance(Context context) {
        if (instance == null && factory != null) {
            AuthProvider provider;
            try {
                // Throwable is caught, so a provider that fails to load, even with an Error,
                // yields null instead of propagating.
                provider = CmAuthImpl.create(context);
            } catch (Throwable t) {
                Logger.info("CmHelper", "cm sdk unavailable:" + t);
                provider = null;
            }
            if (provider == null) {
                // Checked before factory.create, so no helper is ever built without a provider.
                return null;
            }
            CmHelper helper = factory.create(context);
            // The application context is stored, so the helper does not keep the caller's context
            // alive.
            helper.appContext = context.getApplicationContext();
            helper.sdk = provider;
            helper.providers.put(provider.getTag(), provider);
            instance = helper;
        }
        return instance;
    }

    public static boolean isManifestConfigured(Context context) {
        CmHelper helper = getInstance(context);
        // True when no helper exists; only a loaded helper's own check can return false.
        return helper == null || helper.isSupported(context);
    }

    public abstract void getToken(String appId, String secret, VerifyCall call);

    public abstract void loginWithToken(String appId, String secret, VerifyCall call);

    /**
     * True when the activity is the CM SDK's login page.
     */
    public abstract boolean isAuthActivity(Activity activity);

    public abstract void setNumber(String number);
}
