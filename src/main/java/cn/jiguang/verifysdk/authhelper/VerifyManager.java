/*
 * Singleton that runs the token and login entry points. getToken builds a VerifyCall on an
 * AuthHandler bound to the "VERIFY_HANDLE" thread, checks SDK readiness, network and the
 * tokenRequesting flag, then schedules a 2005 timeout and runs TokenTimeoutRunnable on the
 * executor. That runnable calls requestToken through AuthCallable, which picks the operator helper
 * in getTokenByOperator. Results come back as codes on the AuthHandler, which forwards them to
 * resultHandler, and GetTokenCallback finally clears tokenRequesting. The login side only checks
 * the server config and hands off to LoginAuthManager, while the UI config and lifecycle hooks go
 * to their own managers.
 */
package cn.jiguang.verifysdk.authhelper;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.auth.AuthHelper;
import cn.jiguang.verifysdk.auth.AuthHelperManager;
import cn.jiguang.verifysdk.auth.AuthPageEventManager;
import cn.jiguang.verifysdk.auth.ActionProvider;
import cn.jiguang.verifysdk.auth.CmHelper;
import cn.jiguang.verifysdk.auth.CtHelper;
import cn.jiguang.verifysdk.auth.LoginViewInspector;
import cn.jiguang.verifysdk.auth.ConfigChangeListener;
import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.callback.ListenerDispatcher;
import cn.jiguang.verifysdk.config.AuthRecord;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.AuthType;
import cn.jiguang.verifysdk.impl.BaseVerifyManager;
import cn.jiguang.verifysdk.test.TestReporter;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtil;

public class VerifyManager extends BaseVerifyManager {
    private static volatile VerifyManager instance;
    /**
     * Static and true until the lifecycle callbacks have been registered once. A failed attempt
     * sets it back to true so that a later call tries again.
     */
    private static boolean lifecyclePending = true;
    private UiConfigManager uiConfig;
    private Handler handler;
    /**
     * Set when a getToken starts and cleared by GetTokenCallback or by getToken's catch. While it
     * is true, new getToken calls get 2008.
     */
    boolean tokenRequesting;

    private VerifyManager() {
        this.uiConfig = UiConfigManager.getInstance();
        this.tokenRequesting = false;

        AuthProvider.enabled = false;

    }

    /**
     * A CT, CM or CU helper that is null gives 2018 with a "Local unsupported" message. Any other
     * operator, including null since the literal is compared first, gives 2001.
     */
    private void getTokenByOperator(Configs config, String operator, VerifyCall session) {

        if ("CT".equals(operator)) {

            CtHelper ctAuthHelper = CtHelper.getInstance(this.context);
            if (ctAuthHelper != null) {

                ctAuthHelper.fetchToken(session.context, config.verifyInfo.ct2AppId, config.verifyInfo.ct2Secret, session);
                return;
            }

            Logger.info("UIVerifySDK", "CtAuthHelper is null");
            session.message = "Local unsupported CT";
            session.sendMessage(2018);
        } else if ("CM".equals(operator)) {

            CmHelper cmAuthHelper = CmHelper.getInstance(this.context);
            if (cmAuthHelper != null) {

                cmAuthHelper.getToken(config.verifyInfo.cmAppId, config.verifyInfo.cmSecret, session);
                return;
            }

            Logger.info("UIVerifySDK", "CmAuthHelper is null");
            session.message = "Local unsupported CM";
            session.sendMessage(2018);
        } else if ("CU".equals(operator)) {

            ActionProvider cuAuthHelper = ActionProvider.getInstance(this.context);
            if (cuAuthHelper != null) {

                cuAuthHelper.getToken(config.verifyInfo.getCuInfo(true), session);
                return;
            }

            Logger.info("UIVerifySDK", "CuAuthHelper or cuInfo is null");
            session.message = "Local unsupported CU";
            session.sendMessage(2018);
        } else {

            session.sendMessage(2001);
        }
    }

    /**
     * isCheck is passed straight to checkServerConfig; AuthCallable passes true and the 2001 retry
     * in AuthHandler passes false.
     */
    final void requestToken(boolean isCheck, VerifyCall session) {

        // When checkServerConfig returns false, this method sends nothing itself.
        if (ConfigManager.getInstance().checkServerConfig(isCheck, "verify_info", session)) {

            if (session.config.hasInfo("verify_info")) {
                String operator = OperatorUtil.getNetOperator(session.context);
                Logger.debug("UIVerifySDK", "android get net operator=" + operator);
                this.getTokenByOperator(session.config, operator, session);
            } else {
                session.message = "appkey is not support verify";
                session.sendMessage(4031);
            }
        }
    }

    /**
     * Double-checked locking on the volatile instance builds the singleton once, even when several
     * threads call this at the same time.
     */
    public static VerifyManager getInstance() {
        if (instance == null) {
            synchronized (VerifyManager.class) {
                if (instance == null) {
                    instance = new VerifyManager();
                }
            }
        }

        return instance;
    }

    @Override
    protected Handler getHandler() {
        // A missing handler, or a missing or dead HandlerThread, leads to a new thread if needed
        // and a new AuthHandler bound to its looper.
        if (this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive()) {
            if (this.handlerThread == null || !this.handlerThread.isAlive()) {
                this.handlerThread = new HandlerThread("VERIFY_HANDLE");
                this.handlerThread.start();
            }

            Looper looper = this.handlerThread.getLooper();
            // getLooper returns null when the thread is not alive, and in that case the main
            // looper is used.
            if (looper == null) {
                looper = Looper.getMainLooper();
            }

            this.handler = new AuthHandler(this, looper);
        }

        return this.handler;
    }

    @Override
    public void setNetworkTimeout(long timeout) {
        this.uiConfig.setTimeout(timeout);
    }

    @Override
    public void getToken(Context context, int delayMs, ListenerDispatcher callback) {
        try {

            int delay = this.resolveTimeout(delayMs);
            AuthRecord record;
            long delayMillis;
            // startTime is in seconds, and delayMillis is the same value as the resolved delay.
            VerifyCall session = new VerifyCall(context, this.getHandler(), AuthType.GetToken, System.currentTimeMillis() / 1000L, delayMillis = delay);
            session.record = record = new AuthRecord(session.type, session.mode, session.startTime, session.delayMillis);
            // Timing starts before the checks, so even an early failure reports its elapsed time.
            record.startTiming();

            // When the SDK is not ready, this method dispatches nothing more and tokenRequesting
            // is left unchanged.
            boolean prepared = this.checkSdkReady(context, callback, session.record);
            if (!prepared) {
                return;
            }

            boolean network = this.isNetworkAvailable(context, false);
            // Without a usable network the call gets 2016, and no request is started.
            if (!network) {

                record = session.record;
                int netCode = 2016;
                if (context != null && record != null) {
                    record.code = netCode;
                    record.message = "network type not supported";
                    record.stopTiming();
                    record.reportIfEnabled(context);
                }

                if (callback != null) {
                    callback.dispatch(netCode, "network type not supported");
                }

            } else if (this.tokenRequesting) {
                // Only one token request runs at a time; an overlapping call is reported as 2008
                // without touching the running one.
                record = session.record;
                int code = 2008;
                record.code = code;
                record.message = "Token requesting, please try again later";
                record.stopTiming();
                if (callback != null) {
                    callback.dispatch(code, "Token requesting, please try again later");
                }
                session.record.reportIfEnabled(context);

            } else {

                // The flag is set before the listener, timer and task are set up, so a call
                // arriving in between is already refused.
                this.currentAction = "verify_info";
                this.tokenRequesting = true;
                session.setListener(new GetTokenCallback(this, callback));
                // This 2005 fires after the same delay that TokenTimeoutRunnable waits for, and it
                // reaches AuthHandler as "request timeout" unless a result removes it first.
                session.sendDelayed(2005, delayMillis);
                this.executor.execute(new TokenTimeoutRunnable(this, session, delay));
            }
        } catch (Throwable t) {
            // Clearing the flag here keeps a thrown error from blocking every later getToken with
            // 2008.
            this.tokenRequesting = false;
            Logger.fatal("UIVerifySDK", "getToken e：" + t);
            if (callback != null) {
                callback.dispatch(2012, t.toString());
            }
        }

    }

    @Override
    protected void setPageEventListener(AuthPageEventListener listener) {
        AuthPageEventManager.setListener(listener);
    }

    public void setUiConfig(JVerifyUIConfig config) {
        this.uiConfig.setUiConfigs(config, null);
    }

    public void setUiConfigPair(JVerifyUIConfig portConfig, JVerifyUIConfig landConfig) {
        this.uiConfig.setUiConfigs(portConfig, landConfig);
    }

    @Override
    public void dismissLoginAuthPage(boolean anim, RequestCallback callback) {
        // Before initialization this does nothing. After it, every CM, CT and CU helper that
        // exists is asked to dismiss its page.
        if (this.initialized.get()) {

            String[] channels = new String[]{"CM", "CT", "CU"};
            for (String operator : channels) {
                AuthHelper helper = AuthHelperManager.getHelper(this.context, operator);
                if (helper != null) {
                    helper.dismissLoginPage(anim, callback);
                }
            }
        }

    }

    /**
     * Checks the CT, then CU, then CM manifest setup, and the first failure wins. Every failure
     * uses code 2002 and is reported on the record before callback.dispatch.
     */
    @Override
    public boolean checkSdkInit(ListenerDispatcher callback, AuthRecord record) {
        // code 0 and the empty message are never dispatched, because every failing branch
        // overwrites them.
        int code = 0;
        String message = "";
        boolean result = true;

        if (!CtHelper.isManifestConfigured(this.context)) {
            code = 2002;
            message = "sdk init failed,AndroidManifest.xml配置没有配置好";
            TestReporter.reportError(2004, "电信AndroidManifest.xml配置没有配置好");
            result = false;
        } else if (!ActionProvider.isManifestConfigured(this.context)) {
            code = 2002;
            message = "sdk init failed,AndroidManifest.xml配置没有配置好";
            TestReporter.reportError(2005, "联通AndroidManifest.xml配置没有配置好");
            result = false;
        } else if (!CmHelper.isManifestConfigured(this.context)) {
            code = 2002;
            message = "sdk init failed,AndroidManifest.xml配置没有配置好";
            TestReporter.reportError(2006, "移动AndroidManifest.xml配置没有配置好");
            result = false;
        }

        if (!result) {
            // The record is reported only when both context and record exist, but the callback
            // below is called in any case.
            if (this.context != null && record != null) {
                record.code = code;
                record.message = message;
                record.stopTiming();
                record.reportIfEnabled(this.context);
            }

            // Callers must pass a non-null callback whenever a check can fail.
            callback.dispatch(code, message);
        }

        return result;
    }

    @Override
    protected boolean startVerify(VerifyCall session) {

        // Login needs the server config and a logintoken_info entry; a missing entry sends 4033
        // and returns false.
        if (!ConfigManager.getInstance().checkServerConfig(true, "logintoken_info", session)) {
            return false;
        } else if (!session.config.hasInfo("logintoken_info")) {
            session.message = "appkey is not support login";
            session.sendMessage(4033);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean startPreLogin(boolean isAsync, VerifyCall session) {

        // Only an async call starts LoginAuthManager, and the return value simply echoes isAsync.
        if (isAsync) {
            LoginAuthManager.getInstance().startLoginAuth(this.context, session);
        }

        return isAsync;
    }

    public JVerifyUIConfig getUiConfig(int orientation) {
        return this.uiConfig.getUiConfig(orientation);
    }

    @Override
    public void registerLifecycleCallbacks(Context context) {
        // Registration happens once, and only for an Application context on API 14 or higher. For
        // example, an Activity context returns here and keeps lifecyclePending true.
        if (!lifecyclePending || Build.VERSION.SDK_INT < 14 || !(context instanceof Application)) {
            return;
        }
        try {
            String current = AppSignature.getProcessName(context);
            String packageName = context.getPackageName();
            int orientation = context.getResources().getConfiguration().orientation;
            // The inspector and the config listener both start from the current orientation, and
            // the listener is linked to the inspector.
            LoginViewInspector inspector = new LoginViewInspector(orientation);
            ConfigChangeListener listener = new ConfigChangeListener(orientation);
            listener.setInspector(inspector);
            ((Application) context).registerActivityLifecycleCallbacks(inspector);
            context.registerComponentCallbacks(listener);
            lifecyclePending = false;
            Logger.debug("UIVerifySDK", "registerActivityLifecycleCallbacks in main process,packageName:" + packageName + ",currentProcessName:" + current);
        } catch (Throwable t) {
            Logger.warn("UIVerifySDK", "registerActivityLifecycleCallbacks failed:" + t);
            // A failed registration leaves the flag pending, so the next call retries.
            lifecyclePending = true;
        }
    }

    @Override
    protected void setAuthPageEnabled(boolean isEnabled) {
        AuthPageEventManager.setEnabled(isEnabled);
    }

    @Override
    protected boolean isForeground() {
        // The app counts as in the foreground only while LoginViewInspector reports the login view
        // as active.
        return LoginViewInspector.loginActive.get();
    }
}
