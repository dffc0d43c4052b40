/*
 * Runs UniAccountHelper's login and mobileAuth against ShieldGateway on a Robolectric device with
 * the DirectNetwork shadow, and checks the JSON the listener receives. setUp grants the
 * phone-state permission, gives the SIM a number, registers APP_ID and SECRET with ShieldGateway,
 * then calls init with the same pair, so the gateway knows the app before the helper uses it. Each
 * test starts a call with a timeout, then reads the answer through result(), which blocks on a
 * queue that the listener fills from whatever thread answers. Some tests swap the gateway's
 * handler or the active network between calls to reach each failure code.
 */
package com.unicom.xiaowo.account.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ct.auth.DirectNetwork;

import standin.Gateway;
import standin.ShieldGateway;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectNetwork.class)
public class UniAccountHelperTest {
    /**
     * The same pair goes to ShieldGateway.register and helper.init. brokenRepliesFail also derives
     * its AES key from SECRET, so changing either value changes all three places.
     */
    private static final String APP_ID = "shield-app";
    private static final String SECRET = "shield-secret";

    /**
     * Answers can arrive on a thread other than the test's, so a blocking queue hands them over.
     * An extra answer left from one call would be read as the answer to the next call.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final ResultListener listener = results::add;
    private final UniAccountHelper helper = UniAccountHelper.getInstance();
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // assertSimNumber expects this number to come back as 138****5678, with the +86 prefix
        // dropped and the middle four digits masked.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613812345678");
        ShieldGateway.register(app, APP_ID, SECRET);
        helper.init(app, APP_ID, SECRET);
    }

    /**
     * Waits at most 15 seconds; a null from poll means no answer came and fails at assertNotNull.
     * Every answer, failures included, must report operatorType CU.
     */
    private JSONObject result() throws Exception {
        String json = results.poll(15, TimeUnit.SECONDS);
        assertNotNull(json);
        JSONObject result = new JSONObject(json);
        assertEquals("CU", result.getString("operatorType"));
        return result;
    }

    /**
     * The first assert puts the whole JSON in its failure message, so a wrong code shows the full
     * answer. msgId must be exactly 64 characters long and accessCode must not be empty.
     */
    private void assertSimNumber(JSONObject result) throws Exception {
        assertEquals(result.toString(), 0, result.getInt("resultCode"));
        JSONObject data = result.getJSONObject("resultData");
        assertEquals("138****5678", data.getString("mobile"));
        assertFalse(data.getString("accessCode").isEmpty());
        assertEquals(64, data.getString("msgId").length());
    }

    @Test
    public void loginPrefetchesTheSimNumber() throws Exception {
        helper.login(10000, listener);
        assertSimNumber(result());
    }

    @Test
    public void mobileAuthGetsAnAccessCode() throws Exception {
        helper.mobileAuth(10000, listener);
        assertSimNumber(result());
    }

    @Test
    public void serverRefusalKeepsItsCodeAndTraceId() throws Exception {
        // Re-initialising with a secret the gateway does not hold makes the server refuse the
        // request. The assertions require the server's nonzero code, its message text and a trace
        // id to pass through, and resultData to be an empty string.
        helper.init(app, APP_ID, "another-secret");
        helper.mobileAuth(10000, listener);
        JSONObject result = result();
        assertTrue(result.getInt("resultCode") != 0);
        assertTrue(result.getString("resultMsg").contains("验签失败"));
        assertFalse(result.getString("traceId").isEmpty());
        assertEquals("", result.getString("resultData"));
    }

    @Test
    public void brokenRepliesFail() throws Exception {
        // The reply has a success code, but its data was not encrypted under the request's key, so
        // decryption has to fail.
        String garbled = "{\"code\":0,\"msg\":\"ok\",\"data\":\"bm90IGNpcGhlcnRleHQ=\"}";
        Gateway.route(ShieldGateway.PATH, ex -> Gateway.reply(ex, 200, garbled));
        helper.login(10000, listener);
        JSONObject result = result();
        // A reply that cannot be opened gives 10002, and traceId carries the raw reply body so the
        // failure can be traced.
        assertEquals(10002, result.getInt("resultCode"));
        assertEquals(garbled, result.getString("traceId"));

        // An empty body with status 200 gives 10022 instead.
        Gateway.route(ShieldGateway.PATH, ex -> Gateway.reply(ex, 200, ""));
        helper.login(10000, listener);
        assertEquals(10022, result().getInt("resultCode"));

        // sealed with the request's key, but the data is not a JSON object
        Gateway.route(ShieldGateway.PATH, ex -> {
            // The request carries its own AES key, wrapped, in the "key" query parameter. get()
            // throws if no such pair is present, so this case depends on the helper sending one.
            String wrapped = Arrays.stream(ex.getRequestURI().getRawQuery().split("&"))
                    .filter(pair -> pair.startsWith("key=")).findFirst().get().substring(4);
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(new byte[16]);
                // MD5 yields 16 bytes, an AES-128 key. Unwrapping uses this key with a zero IV:
                // URL-decode, Base64-decode, then decrypt. The same zero IV is used again to
                // encrypt the data.
                byte[] secretKey = MessageDigest.getInstance("MD5").digest(SECRET.getBytes(StandardCharsets.UTF_8));
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), iv);
                byte[] key = cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(wrapped, StandardCharsets.UTF_8)));
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), iv);
                // "ok" is encrypted with the unwrapped request key, so the helper decrypts it
                // successfully but gets text that is not a JSON object.
                String data = Base64.getEncoder().encodeToString(cipher.doFinal("ok".getBytes(StandardCharsets.UTF_8)));
                Gateway.reply(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + data + "\"}");
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        });
        helper.login(10000, listener);
        result = result();
        // Decryptable data that is not JSON still gives 10002, and traceId then holds the
        // decrypted text "ok" instead of the raw body.
        assertEquals(10002, result.getInt("resultCode"));
        assertEquals("ok", result.getString("traceId"));
    }

    @Test
    public void onWifiTheRequestSwitchesToMobileData() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Wi-Fi becomes the active network while cellular data is still off, so the first login
        // must fail at once with 10004.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        helper.login(10000, listener);
        assertEquals(10004, result().getInt("resultCode"));

        // With data enabled, the helper has to ask for a cellular network and wait for the
        // system's network callback.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        helper.login(10000, listener);
        // Running the main looper's pending tasks lets a network request made through the main
        // thread be registered before the callbacks are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting the cellular network as unavailable must end the login with 10003.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onUnavailable();
        assertEquals(10003, result().getInt("resultCode"));

        helper.login(10000, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The next() call takes the first registered callback, so this step depends on the earlier
        // request no longer being registered. Handing it network 7 lets the request go out and
        // succeed.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));
        assertSimNumber(result());
        // After the network has been delivered, no callback may stay registered with
        // ConnectivityManager.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // Nothing answers the network request this time, so the 300 ms limit must end the login
        // with 10000.
        helper.login(300, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, result().getInt("resultCode"));
    }
}
