/*
 * Checks that when the CM SDK cannot be loaded, a token request on a CM SIM ends with 2018 and a
 * message naming CM, rather than crashing. A Robolectric shadow makes AuthnHelper.getInstance
 * throw NoClassDefFoundError. Channel configs are handed to the SDK directly, so no config server
 * is involved.
 */
package cn.jiguang.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.jiguang.verifysdk.authhelper.VerifyApi;

import com.cmic.sso.sdk.auth.AuthnHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * An app built without the CM SDK: its classes fail to load. The config is the app's own, so no
 * server is needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cmic.sso.sdk", shadows = MissingCarrierSdkTest.NoCmSdk.class)
public class MissingCarrierSdkTest {

    @Implements(AuthnHelper.class)
    public static class NoCmSdk {
        @Implementation
        protected static AuthnHelper getInstance(Context context) {
            // This is the same error the JVM throws for a class missing at run time, so the SDK's
            // handling of an absent carrier SDK is what runs.
            throw new NoClassDefFoundError("com/cmic/sso/sdk/auth/AuthnHelper");
        }
    }

    @Test
    public void missingCarrierSdkGives2018() throws Exception {
        // With the URL property cleared, the SDK uses the configs set below.
        System.clearProperty("verify.config.url"); // no server: another test class's may still be up
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("46000");
        // A CM channel is configured, so a 46000 SIM leads the SDK to the CM path and into the
        // failing class.
        VerifyApi.setSdkConfigs(null, "[{channel:'CT2',appId:'ct2-app',secret:'ct2-secret'}]",
                "[{channel:'CM',appId:'cm-app',secret:'cm-key'}]");
        VerifyApiTest.Result result = VerifyApiTest.getToken();
        assertEquals(2018, result.code);
        assertEquals("Local unsupported CM", result.content);
    }
}
