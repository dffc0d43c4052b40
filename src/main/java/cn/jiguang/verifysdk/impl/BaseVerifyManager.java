/*
 * Holds the SDK's shared state and runs the login and prelogin calls that every carrier shares. A
 * public entry point builds a VerifyCall through startCall. startCall initialises the SDK on
 * demand through checkSdkReady and init, and checks the network. If both pass, the entry point
 * posts a delayed 2005 message and queues a CallTask on the cached executor. CallTask calls
 * runCall, which asks the subclass's startVerify first and then takes either startPreLogin or
 * preLoginByOperator. The atomic flags are read and written from several threads. init must run
 * before context, executor or authExecutor are used, and release shuts both executors until init
 * runs again.
 */
package cn.jiguang.verifysdk.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.auth.ActionProvider;
import cn.jiguang.verifysdk.auth.ActionProviderFactory;
import cn.jiguang.verifysdk.auth.AuthHelper;
import cn.jiguang.verifysdk.auth.AuthHelperManager;
import cn.jiguang.verifysdk.auth.CmHelper;
import cn.jiguang.verifysdk.auth.CmHelperFactory;
import cn.jiguang.verifysdk.auth.CtHelper;
import cn.jiguang.verifysdk.auth.CtHelperFactory;
import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.authhelper.UiConfigManager;
import cn.jiguang.verifysdk.authhelper.VerifyManager;
import cn.jiguang.verifysdk.cache.ConfigCache;
import cn.jiguang.verifysdk.callback.ListenerDispatcher;
import cn.jiguang.verifysdk.config.AuthRecord;
import cn.jiguang.verifysdk.config.AuthType;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.ConfigFactory;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.core.report.EnvReport;
import cn.jiguang.verifysdk.core.report.InitReport;
import cn.jiguang.verifysdk.page.AuthPageManager;
import cn.jiguang.verifysdk.util.CacheKeyUtil;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's state and the call paths shared by every carrier. It initialises on first use: keeps
 * the application context, starts the executors and the result handler, and fetches the config.
 */
public abstract class BaseVerifyManager {
    /**
     * Used by resolveTimeout whenever a caller passes zero or a negative timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Static and set only through registerUiConfigManager; it stays null until then, which is why
     * releaseUiConfig checks it.
     */
    private static UiConfigManager uiConfigManager;

    /**
     * The application context kept by init rather than the caller's context, so no activity is
     * held by the manager. It is null before the first init.
     */
    public Context context;
    public HandlerThread handlerThread;
    /**
     * Set in init only after the executors, result handler and config cache exist, and cleared
     * first in release.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean configReady = new AtomicBoolean(false);
    /**
     * True from the moment startLogin queues a login until a result other than 6000 passes through
     * a DispatchListener, or until startLogin fails.
     */
    public final AtomicBoolean authPageShowing = new AtomicBoolean(false);
    /**
     * Cached pool for call tasks, created in init and shut down in release. After release,
     * runAsync drops tasks and a direct execute throws.
     */
    public ExecutorService executor;
    /**
     * A single thread, so its tasks run one at a time in submission order; the config fetch queued
     * by init is its first task.
     */
    public ExecutorService authExecutor;
    /**
     * Bound to the main looper, so its handleMessage runs on the main thread whatever thread sends
     * to it.
     */
    public Handler resultHandler;
    /**
     * Set to "logintoken_info" whenever startLogin gets a call past startCall.
     */
    public String currentAction;
    /**
     * A config set through setSdkConfig before the SDK initialised.
     */
    private String pendingSdkConfig;

    /**
     * Static, so it can be called before the singleton has ever initialised.
     */
    public static void registerUiCuFactory(ActionProviderFactory factory) {
        ActionProvider.setFactory(factory);
    }

    public static void registerCtFactory(CtHelperFactory factory) {
        CtHelper.setFactory(factory);
    }

    public static void registerCmFactory(CmHelperFactory factory) {
        CmHelper.setFactory(factory);
    }

    public static void registerUiConfigManager(UiConfigManager manager) {
        uiConfigManager = manager;
    }

    public static void registerConfigFactory(ConfigFactory factory) {
        ConfigManager.setFactory(factory);
    }

    /**
     * Debug output of the SDK and of every carrier SDK present.
     */
    public static void setDebugMode(boolean enable) {
        // The flag is stored even before init; init calls this method again so that providers
        // receive it then.
        Logger.debugEnabled = enable;
        BaseVerifyManager manager = VerifyManager.getInstance();
        // Helpers are looked up with the manager's context, which exists only after init, so
        // before init only the Logger flag changes.
        if (manager.initialized.get()) {
            manager.dispatchToProviders(AuthProvider.ACTION_SET_DEBUG_MODE, enable);
        }
    }

    /**
     * Walks the three carrier codes; a carrier without a helper is skipped, and every provider of
     * a present helper gets the same action and value.
     */
    private void dispatchToProviders(int action, Object value) {
        String[] operators = new String[]{"CM", "CT", "CU"};
        for (String operator : operators) {
            AuthHelper helper = AuthHelperManager.getHelper(context, operator);
            if (helper != null) {
                for (AuthProvider provider : helper.providers.values()) {
                    provider.dispatch(action, value);
                }
            }
        }
    }

    public void setLoggingEnabled(boolean enable) {
        Logger.loggingEnabled = enable;
    }

    public boolean isInitSuccess() {
        return initialized.get();
    }

    /**
     * Stops the executors once their work is done. The next call initialises the SDK again.
     */
    public synchronized void release() {
        // getAndSet makes a second release, or a release before any init, return without touching
        // the executors, which are null before the first init.
        if (!initialized.getAndSet(false)) {
            return;
        }
        configReady.set(false);
        AuthHelper.setInitialized(false);
        // shutdown lets queued and running tasks finish but rejects new ones; runAsync catches
        // that rejection.
        executor.shutdown();
        authExecutor.shutdown();
    }

    /**
     * A config in the config server's shape, used while no config has been loaded.
     */
    public synchronized void setSdkConfig(String configJson) {
        // Synchronized on the same lock as init, so a config cannot slip in between init's check
        // of pendingSdkConfig and its setting of initialized. Before init, ConfigCache has no
        // context yet, so the value is held.
        if (initialized.get()) {
            ConfigCache.saveConfig(configJson);
        } else {
            pendingSdkConfig = configJson;
        }
    }

    /**
     * The channel lists of CU, CT and CM, each a JSON array of {channel, appId, secret, level,
     * than}, for both number verification and login.
     */
    public void setSdkConfigs(String uiCuConfig, String ctConfig, String cmConfig) {
        // For example, setSdkConfigs("[...]", null, "") saves
        // {"numVerify":{"cu":[...]},"signOnce":{"cu":[...]}}, with the null and empty lists left
        // out.
        try {
            JSONObject channels = new JSONObject();
            putChannels(channels, "cu", uiCuConfig);
            putChannels(channels, "ct", ctConfig);
            putChannels(channels, "cm", cmConfig);
            JSONObject config = new JSONObject();
            config.put("numVerify", channels);
            // signOnce gets a copy parsed from the string, so the two sections are separate
            // objects rather than one shared JSONObject.
            config.put("signOnce", new JSONObject(channels.toString()));
            setSdkConfig(config.toString());
        } catch (Exception e) {
            Logger.warn("VerifyManager", "setSdkConfigs ignored:" + e);
        }
    }

    private static void putChannels(JSONObject channels, String carrier, String list) throws Exception {
        // A null or empty list leaves the carrier key out rather than adding an empty array.
        if (!TextUtils.isEmpty(list)) {
            channels.put(carrier, new JSONArray(list));
        }
    }

    private synchronized void init(Context ctx) {
        // Every checkSdkReady calls this; after the first success it returns at once.
        if (initialized.get()) {
            return;
        }
        context = ctx.getApplicationContext();
        executor = Executors.newCachedThreadPool();
        authExecutor = Executors.newSingleThreadExecutor();
        resultHandler = new ResultHandler(Looper.getMainLooper());
        // ConfigCache has to be initialised with the context before the held config can be saved
        // into it.
        ConfigCache.init(context);
        if (pendingSdkConfig != null) {
            ConfigCache.saveConfig(pendingSdkConfig);
            pendingSdkConfig = null;
        }
        // initialized is set before setDebugMode below, because setDebugMode only dispatches to
        // providers when the flag is true.
        AuthHelper.setInitialized(true);
        initialized.set(true);
        registerLifecycleCallbacks(context);
        setDebugMode(Logger.debugEnabled);
        // Token requests also run on authExecutor, so they find this first fetch done.
        authExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The report's time is in seconds since the epoch.
                InitReport report = new InitReport(System.currentTimeMillis() / 1000L);
                report.startTiming();
                Pair result = ConfigManager.getInstance().fetchRemoteConfig(context, null);
                // The fetch result's first element is itself a pair whose integer becomes the
                // report code; when the first element is null, code 0 is reported.
                report.setCode(result.first == null ? 0 : ((Pair<Integer, String>) result.first).first);
                report.stopTiming();
                report.reportIfEnabled(context);
            }
        });
    }

    public boolean checkSdkReady(Context ctx, ListenerDispatcher callback, AuthRecord record) {
        // Initialises on demand, then lets the subclass's checkSdkInit decide, with the callback
        // and record, whether the call may go on.
        init(ctx);
        return checkSdkInit(callback, record);
    }

    public void runAsync(Runnable runnable) {
        try {
            // After release the executor rejects the task; it is dropped with a warning and never
            // runs.
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Logger.warn("VerifyManager", "released, task dropped");
        }
    }

    /**
     * A FutureTask goes through runAsync, so it gets the same rejection handling.
     */
    public void submitTask(FutureTask task) {
        runAsync(task);
    }

    /**
     * For example, resolveTimeout(0) and resolveTimeout(-5) give 10000, while resolveTimeout(3000)
     * gives 3000.
     */
    public int resolveTimeout(int timeout) {
        return timeout <= 0 ? DEFAULT_TIMEOUT : timeout;
    }

    /**
     * The network check of a call; it also reports the network environment.
     */
    public boolean isNetworkAvailable(Context ctx, boolean requireCarrier) {
        // The answer comes only from isVerifyAvailable. The report that follows never changes it,
        // and any throwable while building the report, such as a missing permission or a null
        // service, is only logged.
        boolean available = isVerifyAvailable(ctx, requireCarrier);
        try {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivity.getActiveNetworkInfo();
            EnvReport report = new EnvReport(System.currentTimeMillis() / 1000L);
            // The report records whether the active network is connected cellular, whether mobile
            // data is enabled, and whether the SIM is ready, then adds the cellular generation.
            report.setBitOne(active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_MOBILE);
            report.setBitTwo(isDataEnabled(telephony));
            report.setBitFour(telephony.getSimState() == TelephonyManager.SIM_STATE_READY);
            report.addLevelBit(generation(telephony));
            report.reportIfEnabled(ctx);
        } catch (Throwable t) {
            Logger.warn("VerifyManager", "env report failed:" + t);
        }
        return available;
    }

    /**
     * A ready SIM and a usable cellular data connection; with requireCarrier, also a SIM of CM, CT
     * or CU.
     */
    public boolean isVerifyAvailable(Context ctx, boolean requireCarrier) {
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a SIM that isn't ready ends the check before connectivity
        // is looked at.
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        boolean cellularActive = active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_MOBILE;
        // Either a connected cellular network or mobile data switched on is enough. For example,
        // Wi-Fi with mobile data enabled passes, while Wi-Fi with mobile data off fails.
        if (!cellularActive && !isDataEnabled(telephony)) {
            return false;
        }
        if (requireCarrier) {
            // Any other operator code, null included, fails when a carrier is required.
            String operator = OperatorUtil.getNetOperator(ctx);
            return "CM".equals(operator) || "CT".equals(operator) || "CU".equals(operator);
        }
        return true;
    }

    private static boolean isDataEnabled(TelephonyManager telephony) {
        try {
            // Without the needed permission this reads as data off, so isVerifyAvailable then
            // passes only on an active cellular connection.
            return telephony.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * The cellular generation of the data connection: 2, 3, 4, or 0 when unknown.
     */
    private static int generation(TelephonyManager telephony) {
        int type;
        try {
            // A SecurityException reports generation 0, the same as an unknown type.
            type = telephony.getDataNetworkType();
        } catch (SecurityException e) {
            return 0;
        }
        // For example, NETWORK_TYPE_LTE gives 4, NETWORK_TYPE_HSPA gives 3, and any type not
        // listed gives 0.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    public void releaseUiConfig(long createTime) {
        // Without a registered UiConfigManager this does nothing.
        if (uiConfigManager != null) {
            uiConfigManager.release(createTime);
        }
    }

    /**
     * Prelogin with the timeout set by setPreloadTimeout.
     */
    public void preLogin(Context ctx, RequestCallback callback) {
        // A null RequestCallback gives a dispatcher with no listener. The preload timeout is
        // narrowed to int, and zero or less falls back to the default in resolveTimeout.
        ListenerDispatcher dispatcher = new ListenerDispatcher(callback == null ? null : new RequestCallbackListener(callback), ListenerDispatcher.ListenerType.VERIFYLISTENER);
        preLoginWithTimeout(ctx, (int) AuthPageManager.getInstance().getPreloadTimeout(), dispatcher);
    }

    /**
     * Fetches and caches the number's access code, so a later login page opens at once. Answers
     * 7000 or a failure code.
     */
    public void preLoginWithTimeout(Context ctx, int timeout, ListenerDispatcher callback) {
        try {
            // Prelogin requires a CM, CT or CU SIM at the network check; login passes false there.
            VerifyCall session = startCall(ctx, AuthType.PreLogin, timeout, true, callback);
            if (session == null) {
                return;
            }
            // No manager is passed, so a prelogin result never touches authPageShowing.
            session.setListener(new DispatchListener(null, callback));
            // The 2005 message fires after the call's delay unless it is removed first;
            // PreLoginResultCallback removes it before sending a final code.
            session.sendDelayed(2005, session.delayMillis);
            // This uses the executor directly rather than runAsync, so after release the rejection
            // lands in the catch below and is answered with 7001.
            executor.execute(new CallTask(this, session));
        } catch (Throwable t) {
            Logger.error("VerifyManager", "preLogin e:" + t);
            callback.dispatch(7001, t.toString());
        }
    }

    public void loginAuth(Context ctx, int timeout, ListenerDispatcher callback) {
        // Plain loginAuth always uses autoFinish true.
        startLogin(ctx, timeout, true, callback);
    }

    public void loginAuthWithSettings(Context ctx, LoginSettings settings, ListenerDispatcher callback) {
        // The page event listener is set before the call starts, so it is in place for the whole
        // login.
        setPageEventListener(settings.getAuthPageEventListener());
        startLogin(ctx, settings.getTimeout(), settings.isAutoFinish(), callback);
    }

    private void startLogin(Context ctx, int timeout, boolean autoFinish, ListenerDispatcher callback) {
        try {
            VerifyCall session = startCall(ctx, AuthType.LoginAuth, timeout, false, callback);
            if (session == null) {
                return;
            }
            currentAction = "logintoken_info";
            session.autoFinish = autoFinish;
            session.setListener(new DispatchListener(this, callback));
            // The flag is set before the task is queued, so a fast result clearing it in
            // DispatchListener can't be overwritten by a later set(true).
            authPageShowing.set(true);
            session.sendDelayed(2005, session.delayMillis);
            executor.execute(new CallTask(this, session));
        } catch (Throwable t) {
            authPageShowing.set(false);
            Logger.error("VerifyManager", "loginAuth e:" + t);
            callback.dispatch(6001, t.toString());
        }
    }

    /**
     * A new call with its record, once the SDK and the network are ready; else null, the caller
     * having had its answer (2002 or 2016).
     */
    private VerifyCall startCall(Context ctx, AuthType type, int timeout, boolean requireCarrier, ListenerDispatcher callback) {
        // Start time is in seconds; the record below copies the session's type, mode, start time
        // and delay, so it has to be built after the session.
        VerifyCall session = new VerifyCall(ctx, getHandler(), type, System.currentTimeMillis() / 1000L, resolveTimeout(timeout));
        session.record = new AuthRecord(session.type, session.mode, session.startTime, session.delayMillis);
        session.record.startTiming();
        if (!checkSdkReady(ctx, callback, session.record)) {
            return null;
        }
        if (!isNetworkAvailable(ctx, requireCarrier)) {
            session.record.code = 2016;
            session.record.message = "network type not supported";
            session.record.stopTiming();
            // Uses the context field, which checkSdkReady has just set through init.
            session.record.reportIfEnabled(context);
            callback.dispatch(2016, "network type not supported");
            return null;
        }
        return session;
    }

    /**
     * Runs on the executor: the config check, then the login page or the prelogin.
     */
    void runCall(VerifyCall session) {
        // A false from the subclass ends the task here without this method sending any code.
        if (!startVerify(session)) {
            return;
        }
        // Any type other than LoginAuth takes the operator path; from this class that is only
        // PreLogin.
        if (session.type == AuthType.LoginAuth) {
            startPreLogin(true, session);
        } else {
            preLoginByOperator(session);
        }
    }

    private void preLoginByOperator(VerifyCall session) {
        // The operator comes from the call's context, while the helper is looked up with the
        // application context.
        String operator = OperatorUtil.getNetOperator(session.context);
        AuthHelper helper = AuthHelperManager.getHelper(context, operator);
        if (helper == null) {
            session.message = "Local unsupported " + operator;
            // No helper for the operator gives 2018 with the operator named in the message.
            session.sendMessage(2018);
            return;
        }
        ChannelInfo info;
        // CM's channel info is built from the login config's CM appId and secret. CT and CU come
        // from their config lookups, and any other operator that has a helper takes the CU branch.
        if ("CM".equals(operator)) {
            info = new ChannelInfo();
            info.channel = AuthProvider.CHANNEL_CM;
            info.appId = session.config.loginInfo.cmAppId;
            info.secret = session.config.loginInfo.cmSecret;
        } else if ("CT".equals(operator)) {
            info = session.config.loginInfo.getCtInfo(null, true);
        } else {
            info = session.config.loginInfo.getCuInfo(null, true);
        }
        // Missing info or an empty appId ends the call with 2017 before the carrier is asked.
        if (info == null || TextUtils.isEmpty(info.appId)) {
            session.message = "fetch config failed";
            session.sendMessage(2017);
            return;
        }
        // The cache key is computed now from the call's context and kept in the callback, so the
        // result is cached under the SIM seen at this moment.
        helper.preGetPhoneInfo(context, info, session, new PreLoginResultCallback(helper, session, operator, CacheKeyUtil.getKey(session.context)));
    }

    protected abstract Handler getHandler();

    public abstract void setNetworkTimeout(long timeout);

    public abstract void getToken(Context context, int timeout, ListenerDispatcher callback);

    protected abstract void setPageEventListener(AuthPageEventListener listener);

    public abstract void dismissLoginAuthPage(boolean anim, RequestCallback callback);

    public abstract boolean checkSdkInit(ListenerDispatcher callback, AuthRecord record);

    protected abstract boolean startVerify(VerifyCall session);

    protected abstract boolean startPreLogin(boolean isAsync, VerifyCall session);

    public abstract void registerLifecycleCallbacks(Context context);

    protected abstract void setAuthPageEnabled(boolean enabled);

    protected abstract boolean isForeground();

    /**
     * Delivers each call's result on the main thread: the caller hears first, then the call's
     * record is reported (reporting starts a new record, so the 2001/6001 details go out first).
     */
    private static final class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 11 carries a finished call; every other code is ignored here.
            if (msg.what != 11) {
                return;
            }
            VerifyCall session = (VerifyCall) msg.obj;
            session.notifyResult(msg.arg1);
            // A call type without a case here is notified but not finished.
            switch (session.type) {
                case GetToken:
                    session.finishVerify();
                    break;
                case LoginAuth:
                    session.finishLogin();
                    break;
                case PreLogin:
                    session.finishSession();
                    break;
            }
        }
    }
}
