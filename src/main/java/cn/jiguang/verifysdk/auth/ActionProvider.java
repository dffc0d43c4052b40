/*
 * Builds the CU helper lazily through a factory that setFactory must supply beforehand; until then
 * getInstance returns null. The build registers the CU and CU2 carrier providers by tag, and a
 * provider that throws while loading is logged and skipped. The helper is cached only once at
 * least one provider has loaded, so a failed build is retried on the next call. Prelogin goes
 * through the base class's preGetPhoneInfo with the application context stored by the constructor.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.e.a.a.mobile.Cu2AuthImpl;
import cn.jiguang.verifysdk.e.a.a.unicom.CuAuthImpl;
import cn.jiguang.verifysdk.util.Logger;

/**
 * CU helper. It holds the providers of the CU channels; there is none when no CU SDK is present.
 */
public abstract class ActionProvider extends AuthHelper {
    private static ActionProviderFactory factory;
    private static ActionProvider instance;

    public ActionProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static void setFactory(ActionProviderFactory factory) {
        ActionProvider.factory = factory;
    }

    /**
     * Synchronized so that concurrent first calls build only one helper.
     */
    public static synchronized ActionProvider getInstance(Context context) {
        if (instance == null && factory != null) {
            ActionProvider helper = factory.create(context);
            // Throwable is caught rather than Exception, so even an Error raised while a provider
            // loads only drops that provider.
            try {
                put(helper, CuAuthImpl.getInstance(context));
            } catch (Throwable t) {
                Logger.info("ActionProvider", "cu sdk unavailable:" + t);
            }
            try {
                put(helper, Cu2AuthImpl.getInstance(context));
            } catch (Throwable t) {
                Logger.info("ActionProvider", "cu2 sdk unavailable:" + t);
            }
            // With no providers the new helper is discarded and instance stays null.
            if (helper.providers.isEmpty()) {
                return null;
            }
            instance = helper;
        }
        return instance;
    }

    private static void put(ActionProvider helper, AuthProvider provider) {
        if (provider != null) {
            helper.providers.put(provider.getTag(), provider);
        }
    }

    public static boolean isManifestConfigured(Context context) {
        ActionProvider helper = getInstance(context);
        // A missing helper counts as configured, so only a helper that exists can report false.
        return helper == null || helper.isSupported(context);
    }

    public abstract void getToken(ChannelInfo info, VerifyCall call);

    public abstract void startLoginAuth(VerifyCall call);

    /**
     * Prelogin on a CU channel.
     */
    public void fetchAccessCode(ChannelInfo info, VerifyCall call, AuthResultCallback callback) {
        // Uses the application context saved by the constructor, not one supplied by the caller.
        preGetPhoneInfo(appContext, info, call, callback);
    }

    public boolean usesLoginActivity() {
        return true;
    }
}
