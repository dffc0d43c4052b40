package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Gateway;
import standin.OauthGateway;

@RunWith(RobolectricTestRunner.class)
public class CuSdkLoginTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number("13812345678");
        // The gateway has to be running before the app is registered with it and before any SDK
        // request.
        OauthGateway.start(context);
        OauthGateway.register("cu-app", "cu-secret");
        // as Cu2AuthImpl sets the SDK up
        SDKManager.setUseCache(false);
        SDKManager.setDebugHead(true);
        // Each test can replace the host later, either with a port that refuses connections or
        // with a path prefix that a Gateway route serves.
        SDKManager.setTestHost("https://auth.wosms.cn");
        SDKManager.init(context, "cu-app", "cu-secret");
    }

    @Test
    public void authoriseCodeIsIssuedForTheSim() throws Exception {
        Result r = verify();
        assertFalse(r.failed);
        assertEquals(0, r.code);
        assertEquals(0, r.status);
        assertEquals("成功", r.msg);
        // A sequence id of 32 characters comes back on success and on failure alike.
        assertEquals(32, r.seq.length());
        // obj is JSON text that holds the access code, and the gateway maps that code back to the
        // SIM's full number.
        String accessCode = new JSONObject(r.obj.toString()).getString("accessCode");
        assertEquals("13812345678", OauthGateway.numberOf(accessCode));
    }

    @Test
    public void loginPrefetchGivesCodeAndMaskedNumber() throws Exception {
        Result r = new Result();
        // The login prefetch reports through the same CallBack, and its obj also carries the
        // masked number as fakeMobile.
        UiOauthManager.getInstance(context).login(5000, r);
        JSONObject obj = new JSONObject(r.await().obj.toString());
        assertEquals(0, r.code);
        assertEquals("138****5678", obj.getString("fakeMobile"));
        assertEquals("13812345678", OauthGateway.numberOf(obj.getString("accessCode")));
    }

    @Test
    public void refusedAppsGetTheServerStatus() throws Exception {
        // Setting up the SDK again with an unknown app, and then with a wrong secret, still ends
        // in onSuccess with code 1 and status 101006. Only the message shows which case it was.
        SDKManager.init(context, "other-app", "cu-secret");
        Result unknown = verify();
        SDKManager.init(context, "cu-app", "wrong-secret");
        Result badSign = verify();
        for (Result r : new Result[] {unknown, badSign}) {
            assertFalse(r.failed);
            assertEquals(1, r.code);
            assertEquals(101006, r.status);
        }
        assertEquals("应用无效", unknown.msg);
        assertEquals("验签失败", badSign.msg);
    }

    @Test
    public void transportFailures() throws Exception {
        // Port 1 on localhost refuses the connection, so onFailed is called with 302002 as both
        // code and status.
        SDKManager.setTestHost("https://localhost:1");
        Result unreachable = verify();
        assertTrue(unreachable.failed);
        assertEquals(302002, unreachable.code);
        assertEquals(302002, unreachable.status);
        assertEquals("网络访问异常", unreachable.msg);
        assertEquals(32, unreachable.seq.length());

        // For an HTTP error, the code is the HTTP status (503), the status stays 302002, and the
        // message is the response body.
        Gateway.route("/busy/oauth/code", ex -> Gateway.reply(ex, 503, "busy"));
        SDKManager.setTestHost("https://auth.wosms.cn/busy");
        Result busy = verify();
        assertTrue(busy.failed);
        assertEquals(503, busy.code);
        assertEquals(302002, busy.status);
        assertEquals("busy", busy.msg);

        // A 200 reply that is not JSON, and one that has no data, both end in onSuccess with code
        // 1, status 302003 and a null obj.
        Gateway.route("/html/oauth/code", ex -> Gateway.reply(ex, 200, "<html>"));
        Gateway.route("/empty/oauth/code", ex -> Gateway.reply(ex, 200, "{\"code\":0}"));
        for (String host : new String[] {"https://auth.wosms.cn/html", "https://auth.wosms.cn/empty"}) {
            SDKManager.setTestHost(host);
            Result malformed = verify();
            assertFalse(malformed.failed);
            assertEquals(1, malformed.code);
            assertEquals(302003, malformed.status);
            assertEquals("服务端数据格式出错", malformed.msg);
            assertNull(malformed.obj);
        }
    }

    private Result verify() throws InterruptedException {
        Result r = new Result();
        OauthManager.getInstance(context).getAuthoriseCode(5000, r);
        return r.await();
    }

    /**
     * Records one outcome: failed tells onFailed from onSuccess, and done is what await waits for.
     */
    private static class Result implements CallBack {
        boolean done;
        boolean failed;
        int code;
        int status;
        String msg;
        Object obj;
        String seq;

        @Override
        public void onSuccess(int code, String msg, int status, Object obj, String seq) {
            // obj is set only on success, so after onFailed it stays null.
            this.obj = obj;
            set(false, code, status, msg, seq);
        }

        @Override
        public void onFailed(int code, int status, String msg, String seq) {
            set(true, code, status, msg, seq);
        }

        private void set(boolean failed, int code, int status, String msg, String seq) {
            // Every callback has to run on the main looper; one from any other thread trips this
            // assertion.
            assertTrue("on the main thread", Looper.myLooper() == Looper.getMainLooper());
            this.done = true;
            this.failed = failed;
            this.code = code;
            this.status = status;
            this.msg = msg;
            this.seq = seq;
        }

        Result await() throws InterruptedException {
            // Tries up to 400 times with a 25 ms wait, about 10 seconds, idling the main looper
            // each time so a callback posted there can run and set done.
            for (int i = 0; i < 400 && !done; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no result", done);
            return this;
        }
    }
}
