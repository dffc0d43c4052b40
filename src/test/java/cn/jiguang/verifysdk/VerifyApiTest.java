/*
 * Tests VerifyApi.getToken and its neighbours under Robolectric against local config, report,
 * carrier and gateway servers. Before each test, every SDK singleton is reset, fresh config and
 * credentials are registered, and a ready 46000 SIM is set. After each test, the running SDK is
 * released and its executors are drained. Tokens are opened the way the app server would open
 * them, and what is inside them is checked against each gateway. stop() and restart() are also
 * used by the other test classes.
 */
package cn.jiguang.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.authhelper.VerifyApi;
import cn.jiguang.verifysdk.authhelper.VerifyManager;
import cn.jiguang.verifysdk.impl.BaseVerifyManager;
import cn.jiguang.verifysdk.util.HashUtil;

import com.cmic.sso.sdk.auth.AuthnHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CarrierApps;
import standin.ConfigServer;
import standin.CtTokenGateway;
import standin.Gateway;
import standin.OauthGateway;
import standin.ReportServer;
import standin.ShieldGateway;

@RunWith(RobolectricTestRunner.class)
public class VerifyApiTest {
    static final String KEY = "a1b2c3d4e5f6a7b8c9d0e1f2";
    /**
     * One channel per carrier, each with level 1 and than 1; the keys are unquoted, which org.json
     * accepts.
     */
    static final String CHANNELS = "{cm:[{channel:'CM',appId:'cm-app',secret:'cm-key',level:1,than:1}],"
            + "ct:[{channel:'CT2',appId:'ct2-app',secret:'ct2-secret',level:1,than:1}],"
            + "cu:[{channel:'CU2',appId:'cu2-app',secret:'cu2-secret',level:1,than:1}]}";
    /**
     * Level and than are filled in by String.format, so a test can set up which CU channel is
     * preferred.
     */
    static final String CU = "{channel:'CU',appId:'cu-app',secret:'cu-secret',level:%d,than:%d}";
    static final String CU2 = "{channel:'CU2',appId:'cu2-app',secret:'cu2-secret',level:%d,than:%d}";
    Application app;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the SDK starts from scratch with this test's Application.
        restart();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.setProperty("verify.config.url", ConfigServer.start());
        System.setProperty("verify.report.url", ReportServer.start());
        System.setProperty("verify.ct2.url", CtTokenGateway.start());
        // Reports from earlier tests are dropped, though late ones can still arrive; reports()
        // therefore filters by uid.
        ReportServer.clear();
        ConfigServer.register(KEY, config(""));
        CarrierApps.register("CM", "cm-app", "cm-key");
        CarrierApps.register("CT2", "ct2-app", "ct2-secret");
        ShieldGateway.register(app, "cu-app", "cu-secret");
        OauthGateway.start(app);
        OauthGateway.register("cu2-app", "cu2-secret");
        // The default SIM is served as CM.
        sim("46000", "13800138000");
    }

    /** The test's SDK ends its calls and reports while the test's Application is still current. */
    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Only an SDK that was initialised is released. Each executor gets up to 2 s to finish, so
     * background work ends before the next test swaps the Application.
     */
    static void stop() throws Exception {
        Field f = VerifyManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        BaseVerifyManager sdk = (BaseVerifyManager) f.get(null);
        if (sdk != null && sdk.initialized.get()) {
            sdk.release();
            sdk.authExecutor.awaitTermination(2, TimeUnit.SECONDS);
            sdk.executor.awaitTermination(2, TimeUnit.SECONDS);
        }
    }

    /** The SDK's singletons start over, as in a new process. */
    static void restart() throws Exception {
        for (String name : new String[]{"authhelper.VerifyManager", "config.ConfigManager", "authhelper.DefaultConfigManager",
                "auth.CmHelper", "auth.CtHelper", "auth.ActionProvider", "cmcc.CmAuthImplBase", "ct.CtAuthImpl",
                "e.a.a.telecom.CtAuthImpl", "e.a.a.unicom.CuAuthImpl", "e.a.a.mobile.Cu2AuthImpl",
                "com.sdk.mobile.manager.oauth.cucc.OauthManager", "com.sdk.mobile.manager.login.cucc.UiOauthManager"}) {
            Field f = Class.forName(name.startsWith("com.") ? name : "cn.jiguang.verifysdk." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static String config(String more) {
        // more is spliced in right after the signOnce object, so it must begin with a comma, as in
        // ",report:{...}".
        return "{numVerify:" + CHANNELS + ",signOnce:" + CHANNELS + more + "}";
    }

    void sim(String operator, String number) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /**
     * code stays 0 until the callback runs; await takes any non-zero code as the answer.
     */
    static final class Result implements RequestCallback<String> {
        int code;
        String content;

        @Override
        public void onResult(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }

    static Result await(Result result) throws InterruptedException {
        until(() -> result.code != 0);
        return result;
    }

    /** Waits, a bounded time, for what background threads do. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms each, about 10 s in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Once the carrier SDK waits for the cellular network: no answer before timeoutMs, then one. */
    Result timedOut(Result result, long timeoutMs) throws InterruptedException {
        // Waits until the carrier SDK has registered a network callback, which means it has
        // started waiting for the network.
        until(() -> !shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        // Moves the clock to 1 ms short of the timeout and gives background threads time to run;
        // there must still be no answer.
        ShadowLooper.idleMainLooper(timeoutMs - 1, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, result.code);
        // The last millisecond reaches the timeout, so an answer must now arrive.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        return await(result);
    }

    void network(boolean wifi, boolean mobileData) {
        // wifi true makes a connected Wi-Fi the active network, and false leaves no active
        // network; mobile data is switched separately.
        NetworkInfo info = wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(mobileData);
    }

    /** This app's reports: an earlier test's may still be on their way. */
    static List<JSONObject> reports(String type) {
        // Only reports carrying this app's uid count, so late reports from an earlier test are
        // left out.
        long uid = JCoreInterface.getUid();
        return ReportServer.received(type).stream().filter(r -> r.optLong("uid") == uid).collect(Collectors.toList());
    }

    void appKey(String appKey) {
        // Rewrites the app key in the manifest metadata, so the SDK's next initialisation uses it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(JCoreInterface.APP_KEY, appKey);
    }

    static Result getToken() throws InterruptedException {
        Result result = new Result();
        VerifyApi.getToken(RuntimeEnvironment.getApplication(), 5000, result);
        // Uses a 5000 ms timeout and waits until the callback gives a code.
        return await(result);
    }

    /** The app server's side: the token is AES/ECB under md5(appKey)[8:24]. */
    static JSONObject open(String token) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is characters 8 to 23 of HashUtil.md5(KEY), 16 characters taken as UTF-8 bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HashUtil.md5(KEY).substring(8, 24).getBytes(StandardCharsets.UTF_8), "AES"));
        // The token is Base64 without line wrapping, and it decrypts to a JSON object.
        return new JSONObject(new String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), StandardCharsets.UTF_8));
    }

    @Test
    public void tokenForEachCarrier() throws Exception {
        Result cm = getToken();
        assertEquals(cm.content, 2000, cm.code);
        JSONObject sealed = open(cm.content);
        assertEquals("cm-app", sealed.getString("appId"));
        // The CM token opens to the appId and an inner carrier token, which the CM SDK maps back
        // to the SIM's number.
        assertEquals("13800138000", AuthnHelper.issuedNumber(sealed.getString("token")));

        // 46011 is served through the CT2 channel.
        sim("46011", "13300133000");
        Result ct = getToken();
        assertEquals(ct.content, 2000, ct.code);
        assertEquals("ct2-app", CtTokenGateway.issuedApp(open(ct.content).getString("token")));

        // 46001 is served through CU2, whose token maps back to the SIM's number.
        sim("46001", "13012345678");
        Result cu = getToken();
        assertEquals(cu.content, 2000, cu.code);
        assertEquals("13012345678", OauthGateway.numberOf(open(cu.content).getString("token")));
    }

    /** Registers the CU channels for number verification, autoChannel on. */
    static void cuChannels(String... channels) {
        // Only a numVerify section is registered, with autoChannel set to 1 and the given CU
        // entries.
        ConfigServer.register(KEY, "{numVerify:{autoChannel:1,cu:[" + String.join(",", channels) + "]}}");
    }

    @Test
    public void noCellularNetworkGives2016() throws Exception {
        network(true, false);
        // A connected Wi-Fi with mobile data off gives 2016.
        assertEquals(2016, getToken().code);
    }

    @Test
    public void secondRequestWhileOneRunsGives2008AndTheFirstTimesOutWith2005() throws Exception {
        sim("46011", "13300133000");
        network(true, true); // the CT2 gateway is reached over cellular, which the system never grants here
        Result first = new Result();
        // The first request, with a 3000 ms timeout, is still waiting when the second one arrives.
        VerifyApi.getToken(app, 3000, first);
        assertEquals(2008, getToken().code);
        assertEquals(2005, timedOut(first, 3000).code);
        assertEquals("request timeout", first.content);
    }

    @Test
    public void appKeyWithoutVerifyChannelsGives4031() throws Exception {
        ConfigServer.register(KEY, "{signOnce:" + CHANNELS + "}");
        // Only signOnce is configured, so getToken, which needs numVerify channels, gets 4031.
        assertEquals(4031, getToken().code);
    }

    @Test
    public void carrierFailureGives2001WithTheCarriersDetails() throws Exception {
        CarrierApps.register("CM", "cm-app", "another-key");
        Result cm = getToken();
        assertEquals(2001, cm.code);
        // The carrier's code and message are carried into the content, in the form "fetch token
        // failed:CM:code:message;".
        assertEquals("fetch token failed:CM:103119:appid or appkey invalid;", cm.content);

        restart();
        // CU has level 2 and CU2 has level 1, which matches the failure order below: CU first,
        // then CU2.
        cuChannels(String.format(CU, 2, 1), String.format(CU2, 1, 1));
        sim("46001", "95555"); // a number neither CU gateway can serve: each channel is tried
        Result cu = getToken();
        assertEquals(2001, cu.code);
        // Each tried channel's failure is appended in the order the channels were tried.
        assertEquals("fetch token failed:CU:3:免费登陆失败,无法自动获取登陆凭据;CU2:101002:无法识别本机号码;", cu.content);
    }

    @Test
    public void channelIsPickedByLevelThenWeightAndAFailedOneIsSkippedLater() throws Exception {
        sim("46001", "13012345678");
        // With equal levels, CU's weight of 0 against CU2's weight of 3 gives both calls to CU2.
        cuChannels(String.format(CU, 1, 0), String.format(CU2, 1, 3));
        assertEquals("CU2", open(getToken().content).getString("carrier"));
        assertEquals("CU2", open(getToken().content).getString("carrier"));

        restart();
        cuChannels(String.format(CU, 1, 1), String.format(CU2, 2, 1));
        OauthGateway.register("cu2-app", "rotated-secret");
        // CU2 has the higher level and is tried first, but its rotated secret is refused, so CU
        // serves.
        Result first = getToken(); // CU2 refuses the app and is marked failed, CU serves
        assertEquals(2000, first.code);
        assertEquals("CU", open(first.content).getString("carrier"));
        OauthGateway.register("cu2-app", "cu2-secret");
        restart();
        // CU still serves after CU2 is fixed and the singletons are reset, so the mark on the
        // failed channel outlives restart().
        assertEquals("CU", open(getToken().content).getString("carrier"));
    }

    @Test
    public void carrierRejectingTheConfigGives2017AndTheConfigIsFetchedAgain() throws Exception {
        sim("46011", "13300133000");
        CarrierApps.register("CT2", "ct2-app", "rotated-secret");
        int fetches = ConfigServer.fetches(KEY);
        Result result = getToken();
        assertEquals(2017, result.code);
        assertEquals("carrier config invalid.", result.content);
        // Waits for two more fetches, covering this call's fetch and the refetch that the 2017
        // triggers.
        until(() -> ConfigServer.fetches(KEY) == fetches + 2);
        assertEquals(fetches + 2, ConfigServer.fetches(KEY));
    }

    @Test
    public void manifestWithoutTheLoginActivityGives2002() throws Exception {
        // Removing CtLoginActivity from the package's activities makes getToken fail with 2002,
        // even on a CM SIM.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, CtLoginActivity.class));
        assertEquals(2002, getToken().code);
    }

    @Test
    public void configServerFailuresGive2013And2011() throws Exception {
        // An app key the config server does not know gives 2013.
        appKey("unregistered-key");
        Result unknown = getToken();
        assertEquals(2013, unknown.code);
        assertEquals("appkey not exist", unknown.content);
        // A config URL that answers 404 gives 2011, with the HTTP status at the start of the
        // content.
        System.setProperty("verify.config.url", Gateway.baseUrl() + "/verify/gone");
        Result down = getToken();
        assertEquals(2011, down.code);
        assertTrue(down.content, down.content.startsWith("404:"));
    }

    @Test
    public void initialisedByTheFirstCallUntilReleased() throws Exception {
        assertFalse(VerifyApi.isInitialized());
        assertEquals(2000, getToken().code);
        // The first call initialises the SDK, release() undoes that, and the next call initialises
        // it again.
        assertTrue(VerifyApi.isInitialized());
        VerifyApi.release();
        assertFalse(VerifyApi.isInitialized());
        assertEquals(2000, getToken().code);
    }

    @Test
    public void debugModeAddsDebugLinesAndLoggingOffSilencesAll() throws Exception {
        try {
            VerifyApi.setDebugMode(true);
            getToken();
            // Debug mode adds DEBUG lines under tags starting with "Verify-", and turning logging
            // off removes every such line.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.DEBUG && l.tag.startsWith("Verify-")));
            ShadowLog.clear();
            VerifyApi.setLoggingEnabled(false);
            getToken();
            assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("Verify-")));
        } finally {
            // Both switches are global, so they are restored even when an assertion fails.
            VerifyApi.setDebugMode(false);
            VerifyApi.setLoggingEnabled(true);
        }
    }

    @Test
    public void preLoginIsAvailableOnACarrierSimWithCellularData() {
        assertTrue(VerifyApi.checkPreLoginAvailable(app));
        network(true, false);
        // An active Wi-Fi does not count: mobile data must be on.
        assertFalse(VerifyApi.checkPreLoginAvailable(app));
        network(true, true);
        assertTrue(VerifyApi.checkPreLoginAvailable(app));
        sim("23410", "447700900123");
        // A SIM whose MCC+MNC is outside the SDK's carriers gives false, even with data on.
        assertFalse(VerifyApi.checkPreLoginAvailable(app));
    }

    @Test
    public void localSdkConfigsServeAnAppKeyTheServerDoesNotKnow() throws Exception {
        appKey("local-key");
        // Local channel configs let an app key the server does not know still get a token.
        VerifyApi.setSdkConfigs(null, null, "[{channel:'CM',appId:'cm-app',secret:'cm-key',level:1,than:1}]");
        Result result = getToken();
        assertEquals(2000, result.code);
    }

    @Test
    public void preLoginWithoutTimeoutUsesThePreloadTimeout() throws Exception {
        sim("46011", "13300133000");
        network(true, true); // the CT SDK waits for the cellular network
        // preLoginCallback has no timeout argument, so it uses the preload timeout set here; the
        // timeout is set back to 0 afterwards.
        VerifyApi.setPreloadTimeout(3000);
        Result result = new Result();
        VerifyApi.preLoginCallback(app, result);
        assertEquals(2005, timedOut(result, 3000).code);
        VerifyApi.setPreloadTimeout(0);
    }

    @Test
    public void reportsReachTheServerOnlyWhileTheirSwitchIsOn() throws Exception {
        // Every report switch is off, and the same config is given both to the server and directly
        // to the SDK.
        String off = config(",report:{configInfo:0,verifyInfo:0,loginInfo:0,preloginInfo:0,networkInfo:0}");
        ConfigServer.register(KEY, off);
        VerifyApi.setSdkConfig(off);
        assertEquals(2000, getToken().code);
        restart();
        ConfigServer.register(KEY, config(""));
        VerifyApi.setSdkConfig(config(""));
        assertEquals(2000, getToken().code);
        // Only the second run, with the switches back on, sends reports: one verify_info with
        // 2000, one verify_init with 0 and one verify_env.
        until(() -> reports("verify_info").size() == 1);
        // one report queue: the second call's report arrives after anything the first call sent
        assertEquals(1, reports("verify_info").size());
        assertEquals(2000, reports("verify_info").get(0).getInt("code"));
        assertEquals(1, reports("verify_init").size());
        assertEquals(0, reports("verify_init").get(0).getInt("code"));
        assertEquals(1, reports("verify_env").size());
    }

    @Test
    public void configIsFetchedAgainOnlyOnceADayOld() throws Exception {
        int fetches = ConfigServer.fetches(KEY);
        getToken();
        getToken();
        SharedPreferences cache = app.getSharedPreferences("verify_config", Context.MODE_PRIVATE);
        // Backdating fetch_time by 25 hours makes the cached config more than a day old, so the
        // third call fetches again.
        cache.edit().putLong("fetch_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        getToken();
        until(() -> ConfigServer.fetches(KEY) >= fetches + 2);
        Thread.sleep(300);
        // Two fetches in all, from the first call and the third; the sleep gives any extra fetch
        // time to show up.
        assertEquals(fetches + 2, ConfigServer.fetches(KEY));
    }
}
