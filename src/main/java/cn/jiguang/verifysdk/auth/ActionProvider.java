package cn.jiguang.verifysdk.auth;

import android.content.Context;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;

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

    public static synchronized ActionProvider getInstance(Context context) {
        if (instance == null && factory != null) {
            ActionProvider helper = factory.create(context);
            if (helper.providers.isEmpty()) {
                return null;
            }
            instance = helper;
        }
        return instance;
    }

    public static boolean isManifestConfigured(Context context) {
        ActionProvider helper = getInstance(context);
        return helper == null || helper.isSupported(context);
    }

    public abstract void getAccessCode(ChannelInfo info, VerifyCall call);

    public abstract void startLoginAuth(VerifyCall call);

    /**
     * Prelogin on a CU channel.
     */
    public void fetchAccessCode(ChannelInfo info, VerifyCall call, AuthResultCallback callback) {
        preGetPhoneInfo(appContext, info, call, callback);
    }

    public boolean usesLoginActivity() {
        return true;
    }
}
