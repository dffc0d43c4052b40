package com.ct.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ct.auth.login.LoginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.CtGateway;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectNetwork.class)
public class CtAuthTest {
    private static final String APP_ID = "8138111118";
    /**
     * Gets one entry per listener call, either "accessCode number" or "fail", so success and
     * failure results can be read in the order they happened.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final GetAccessCodeListener listener = new GetAccessCodeListener() {
        @Override
        public void onGetAccessCodeSucc(String accessCode, String number) {
            results.add(accessCode + " " + number);
        }

        @Override
        public void onGetAccessCodeFail() {
            results.add("fail");
        }
    };
    /**
     * Callbacks already handed out by nextRequest; HashSet.add returns false for these, so no
     * callback is fired twice.
     */
    private final Set<NetworkCallback> fired = new HashSet<>();
    private Application app;
    private ShadowTelephonyManager phone;
    private ShadowConnectivityManager connectivity;
    private CtGateway gateway;

    @Before
    public void setUp() throws Exception {
        // These properties carry the auth and report endpoints; later the test checks a failure
        // report's url against the auth one.
        System.setProperty("com.ct.auth.authUrl", Gateway.baseUrl() + CtGateway.AUTH_PATH);
        System.setProperty("com.ct.auth.reportUrl", Gateway.baseUrl() + CtGateway.REPORT_PATH);
        // Sets the static instance back to null, so this test does not start from state left by an
        // earlier one.
        LoginManager.instance = null;
        DirectNetwork.drops = 0;
        app = RuntimeEnvironment.getApplication();
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // The gateway ties issued access codes to this number, and the listener gets it masked as
        // 138****5678.
        phone.setLine1Number("13812345678");
        phone.setSimSerialNumber("89860312345678901234");
        phone.setDataEnabled(true);
        connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        gateway = new CtGateway(app, APP_ID);
    }

    private void start(String appId) {
        CtAuth.getInstance().startAuth(app, listener, appId, false);
    }

    /** The newest cellular network request not answered yet. */
    private NetworkCallback nextRequest() throws InterruptedException {
        // Tries up to 500 times with a 20 ms wait, about 10 seconds, and copies the list each
        // time, because the code under test may register a callback after startAuth returns.
        for (int i = 0; i < 500; i++) {
            for (NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
                // Returns the first callback in list order that has not been fired yet.
                if (fired.add(callback)) {
                    return callback;
                }
            }
            Thread.sleep(20);
        }
        fail("no cellular network requested");
        return null;
    }

    /** Brings up the cellular network for the newest request. */
    private void networkUp() throws InterruptedException {
        // Network id 100 is arbitrary, and connections opened through it are served by
        // DirectNetwork.
        nextRequest().onAvailable(ShadowNetwork.newInstance(100));
    }

    private String next() throws InterruptedException {
        // If nothing arrives within 10 seconds, the poll returns null and the test fails with "no
        // result".
        String result = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no result", result != null);
        return result;
    }

    /** Waits for the next failure report and checks its reason. */
    private JSONObject reported(String reason) throws InterruptedException {
        // Waits about 10 seconds at most. Each call removes the oldest report, so the reported
        // checks in a test must follow the order of the failures.
        for (int i = 0; i < 500 && gateway.reports.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue("no report", !gateway.reports.isEmpty());
        JSONObject report = gateway.reports.remove(0);
        // Only the start of the reason is compared, so a reason that ends in added detail, such as
        // a response code, still matches.
        assertTrue(report.optString("reason"), report.optString("reason").startsWith(reason));
        return report;
    }

    @Test
    public void startAuthGivesTheAccessCodeAndMaskedNumber() throws Exception {
        start(APP_ID);
        networkUp();
        // A success result holds the access code first and the masked number second.
        String[] got = next().split(" ");
        assertEquals("138****5678", got[1]);
        assertEquals("13812345678", gateway.accessCodes.get(got[0]));
        assertTrue(gateway.reports.isEmpty());
        // Once the code is delivered, no network callback may stay registered.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void failuresReachTheListenerAndAreReported() throws Exception {
        // With mobile data off, the attempt fails without any cellular request. The report still
        // names the code URL, and both phone and iccid are base64 text that decodes to 128 bytes
        // each.
        phone.setDataEnabled(false);
        start(APP_ID);
        assertEquals("fail", next());
        JSONObject report = reported("网络环境不符合，插卡未开启数据开关");
        assertTrue(report.getString("url").startsWith(Gateway.baseUrl() + CtGateway.CODE_PATH));
        assertEquals(128, Base64.decode(report.getString("phone"), Base64.DEFAULT).length);
        assertEquals(128, Base64.decode(report.getString("iccid"), Base64.DEFAULT).length);
        phone.setDataEnabled(true);

        // The gateway does not know this app id, so the failure comes from the auth-URL request.
        start("unknown");
        assertEquals("fail", next());
        assertEquals(System.getProperty("com.ct.auth.authUrl"), reported("获取URL接口请求异常").getString("url"));

        // a second login before the first fetch: the first reply was sealed with the old key
        start(APP_ID);
        start(APP_ID);
        networkUp();
        // Two logins, each granted a network: one of them gets the masked number, and the other
        // fails while parsing and is reported.
        networkUp();
        List<String> both = Arrays.asList(next(), next());
        assertTrue(both.toString(), both.contains("fail") && both.toString().contains("138****5678"));
        reported("解析AccessCode异常");

        // the network comes up again: the auth URL is used up
        fired.iterator().next().onAvailable(ShadowNetwork.newInstance(100));
        assertEquals("fail", next());
        reported("获取AccessCode请求失败，responseCode：404");

        start(APP_ID);
        // onUnavailable stands in for the forced mobile-data request timing out.
        nextRequest().onUnavailable();
        assertEquals("fail", next());
        reported("强制使用数据网络超时");

        // When the SIM has no line number, the reply has no usable access code, and the failure is
        // reported as an empty access code.
        phone.setLine1Number(null);
        start(APP_ID);
        networkUp();
        assertEquals("fail", next());
        reported("解析AccessCode为空");
    }

    @Test
    public void aFetchExceptionIsRetriedOnce() throws Exception {
        // The first connection throws. Idling the main looper for 2 seconds runs the queued retry,
        // which asks for the network again, and the second connection succeeds.
        DirectNetwork.drops = 1;
        start(APP_ID);
        networkUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        networkUp();
        assertTrue(next().endsWith(" 138****5678"));

        // Both the attempt and its single retry throw, so exactly one failure is given and
        // reported, and no further result follows.
        DirectNetwork.drops = 2;
        start(APP_ID);
        networkUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        networkUp();
        assertEquals("fail", next());
        reported("获取AccessCode请求异常Exception");
        assertTrue(results.isEmpty());
    }
}
