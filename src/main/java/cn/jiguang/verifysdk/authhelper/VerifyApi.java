/*
 * Public static entry points of the verification SDK. Almost every method forwards to the
 * VerifyManager singleton, the AuthPageManager or the UiConfigManager, wrapping caller listeners
 * in a ListenerDispatcher tagged with a listener type. The static block runs when the class loads
 * and registers the executor, the action class, the three carrier helper factories, the UI config
 * manager and the config factory. As a result, all of them are in place before any of these
 * methods runs.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.callback.ListenerDispatcher;
import cn.jiguang.verifysdk.callback.ListenerDispatcher.ListenerType;
import cn.jiguang.verifysdk.impl.JVerificationAction;
import cn.jiguang.verifysdk.impl.RequestCallbackListener;
import cn.jiguang.verifysdk.listener.internal.PreLoginListener2;
import cn.jiguang.verifysdk.page.AuthPageManager;

public class VerifyApi {

    static {
        // Runs once, when the class first loads; the registrations below let VerifyManager build
        // carrier helpers and config managers later.
        JCoreInterface.putSingleExecutor("VERIFY");
        JCoreInterface.initAction(SdkType.JVERIFICATION.name(), JVerificationAction.class);
        VerifyManager.registerUiCuFactory(new UiCuProviderFactory());
        VerifyManager.registerCtFactory(new CtProviderFactory());
        VerifyManager.registerCmFactory(new CmProviderFactory());
        VerifyManager.registerUiConfigManager(UiConfigManager.getInstance());
        VerifyManager.registerConfigFactory(new ConfigFactoryImpl());
    }

    public static void setPreloadTimeout(long timeoutMs) {
        AuthPageManager.getInstance().setPreloadTimeout(timeoutMs);
    }

    public static void preLogin(Context applicationContext) {
        VerifyManager.getInstance().preLogin(applicationContext, null);
    }

    public static void preLoginWithListener(Context applicationContext, int timeoutMs, PreLoginListener callback) {
        PreLoginListener2 target = null;
        if (callback != null) {
            target = new PreLoginCallbackAdapter(callback);
        }
        // A null callback gives the dispatcher a null target rather than an adapter, so pre-login
        // still runs with no one to notify.
        VerifyManager.getInstance().preLoginWithTimeout(applicationContext, timeoutMs, new ListenerDispatcher(target, ListenerType.PRELOGINLISTENERBASE));
    }

    public static void getToken(Context context, int timeOut, RequestCallback requestCallback) {
        // Handles a missing callback as pre-login does, passing it on as a null listener.
        VerifyManager.getInstance().getToken(context, timeOut, new ListenerDispatcher(requestCallback == null ? null : new RequestCallbackListener(requestCallback), ListenerType.VERIFYLISTENER));
    }

    public static void loginAuth(Context applicationContext, int timeout, VerifyListener listener) {
        VerifyManager.getInstance().loginAuth(applicationContext, timeout, new ListenerDispatcher(listener, ListenerType.VERIFYLISTENER));
    }

    public static void loginAuthWithSettings(Context context, LoginSettings settings, VerifyListener listener) {
        // A null settings object is replaced by a default LoginSettings, so the manager always
        // receives one.
        if (settings == null) {
            settings = new LoginSettings();
        }
        VerifyManager.getInstance().loginAuthWithSettings(context, settings, new ListenerDispatcher(listener, ListenerType.VERIFYLISTENER));
    }

    public static void preLoginCallback(Context context, RequestCallback callback) {
        VerifyManager.getInstance().preLogin(context, callback);
    }

    public static void loginAuthWithDefaultTimeout(Context context, VerifyListener listener) {
        // Uses a fixed 10000 ms timeout.
        loginAuth(context, 10000, listener);
    }

    public static void requestSmsVerify(Context context, String mobile, String tempId,
		    String signId, RequestCallback callback) {
        AuthPageManager.getInstance().requestSmsVerify(context, mobile, tempId, signId, callback);
    }

    public static void loginAuthAutoFinish(Context applicationContext, boolean autoFinish, VerifyListener listener) {
        loginAuthWithPageListener(applicationContext, autoFinish, listener, null);
    }

    /**
     * Builds settings with a 10000 ms timeout, the given auto-finish flag and the page listener,
     * then goes through loginAuthWithSettings, which supplies the dispatcher.
     */
    public static void loginAuthWithPageListener(Context applicationContext, boolean autoFinish, VerifyListener listener, AuthPageEventListener pageListener) {
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(autoFinish);
        settings.setAuthPageEventListener(pageListener);
        settings.setTimeout(10000);
        loginAuthWithSettings(applicationContext, settings, listener);
    }

    public static void onPageCreate(Bundle savedInstanceState) {

    }

    public static void setUiConfig(JVerifyUIConfig portrait) {
        UiConfigManager.getInstance().setUiConfigs(portrait, null);
    }

    public static void setUiConfigs(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        UiConfigManager.getInstance().setUiConfigs(portrait, landscape);
    }

    @Deprecated
    public static void setSdkConfig(String configJson) {
        VerifyManager.getInstance().setSdkConfig(configJson);
    }

    @Deprecated
    public static void setSdkConfigs(String uiCuConfig, String ctConfig, String cmConfig) {
        VerifyManager.getInstance().setSdkConfigs(uiCuConfig, ctConfig, cmConfig);
    }

    public static void setDeprecatedKey(String key) {

    }

    public static void setDebugMode(boolean enable) {
        // Switches debug mode in both the core library and the verify manager, so the two stay in
        // step.
        JCoreInterface.setDebugMode(enable);
        VerifyManager.setDebugMode(enable);
    }

    public static void dismissAuthPage(boolean anim, RequestCallback callback) {
        VerifyManager.getInstance().dismissLoginAuthPage(anim, callback);
    }

    public static void setLoggingEnabled(boolean enable) {
    	VerifyManager.getInstance().setLoggingEnabled(enable);
    }

    public static boolean isInitialized() {
    	// Reports whether VerifyManager's initialisation succeeded.
    	return VerifyManager.getInstance().isInitSuccess();
    }

    public static void release() {
    	VerifyManager.getInstance().release();
    }

    public static boolean checkPreLoginAvailable(Context context) {
        // Passes true, while the CM login path checks availability with false.
        return VerifyManager.getInstance().isVerifyAvailable(context, true);
    }

    public static void loginAuthWithAutoFinish(Context applicationContext, VerifyListener listener) {
        // Same as loginAuthAutoFinish with autoFinish true and no page listener.
        loginAuthAutoFinish(applicationContext, true, listener);
    }

    public static void clearAuthCache() {
        // Dismisses the login page with animation and no callback, exactly as
        // dismissAuthPage(true, null) does.
        VerifyManager.getInstance().dismissLoginAuthPage(true, null);
    }

    public static void setAuthPageEnabled(boolean enable) {
    	VerifyManager.getInstance().setAuthPageEnabled(enable);
    }
}
