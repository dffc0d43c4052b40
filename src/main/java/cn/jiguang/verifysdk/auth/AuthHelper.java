/*
 * Holds the shared state and base behaviour of the carrier helpers. That state is the application
 * context, the token provider in sdk, the providers keyed by channel tag, a prelogin cache, a lock
 * object and a process-wide initialised flag. The subclasses' getInstance methods fill these
 * fields. preGetPhoneInfo looks up the channel's provider, configures it from the channel info and
 * the call, and starts its prelogin. clearCache empties both the local cache and the provider's.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

import cn.jiguang.verifysdk.AuthController;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the per-carrier helpers. A helper owns the providers of its carrier's channels and the
 * prelogin cache, and drives the login page of its carrier.
 */
public abstract class AuthHelper {
    /**
     * Static and volatile: one flag covers all helpers and is visible across threads without
     * locking.
     */
    private static volatile boolean initialized;

    public Context appContext;
    /**
     * The provider that answers token requests.
     */
    public AuthProvider sdk;
    /**
     * Providers by channel tag.
     */
    public Map<String, AuthProvider> providers = new ConcurrentHashMap<>();
    public PreLoginCache cachePolicy = new PreLoginCache();
    /**
     * Final, so every thread that synchronises on it uses the same monitor.
     */
    public final Object lock = new Object();

    /**
     * True once the SDK has initialised.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        AuthHelper.initialized = initialized;
    }

    public abstract void setAuthStatus(int code);

    public abstract void setController(AuthController controller);

    public abstract void setLogo(String logo);

    public abstract void dismissLoginPage(boolean anim, RequestCallback callback);

    public abstract void release();

    public abstract void stop();

    public abstract void cancel();

    public abstract void dispose();

    public abstract boolean isSupported(Context context);

    /**
     * Does nothing by default; a subclass must override it to keep a listener.
     */
    public void setListener(VerifyListener listener) {
    }

    /**
     * False unless a subclass overrides it.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Drops the cached prelogin results, here and in the carrier SDK.
     */
    public void clearCache() {
        cachePolicy.clear();
        // sdk can be null. In that case the carrier cache is left alone and only the local cache
        // is emptied.
        if (sdk != null) {
            sdk.dispatch(AuthProvider.ACTION_CLEAR_CACHE, null);
        }
    }

    /**
     * Prelogin on the channel's provider; a channel without a provider gives 6001.
     */
    public void preGetPhoneInfo(Context context, ChannelInfo info, VerifyCall call, AuthResultCallback callback) {
        // info.channel must be a tag that is registered in providers. A null channel throws,
        // because ConcurrentHashMap rejects null keys.
        AuthProvider provider = providers.get(info.channel);
        if (provider == null) {
            call.sendMessage(6001);
            return;
        }
        // The long delayMillis is narrowed to an int for the provider's timeout, and no argument
        // Bundle is passed.
        provider.setConfig(info.appId, info.secret, (int) call.delayMillis, null);
        // The result arrives through callback, not through call. Only the missing-provider case
        // reports through call.
        provider.preGetPhoneInfo(callback);
    }
}
