/*
 * Fetches a number-verification token with VerifyApi.getToken once per carrier on a simulated
 * phone. Local config, report and CT token servers are started and their URLs set as system
 * properties. The app key's numVerify channels are registered, and the CM, CT2 and CU2 apps are
 * made known to their gateways. Each round switches operator code and line number, waits for the
 * callback and prints it. At the end it prints isInitialized and how many reports of each kind
 * arrived.
 */
package cn.jiguang.verifysdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import cn.jiguang.verifysdk.authhelper.VerifyApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.CarrierApps;
import standin.ConfigServer;
import standin.CtTokenGateway;
import standin.OauthGateway;
import standin.ReportServer;

/**
 * Plays a host app that verifies the device's number: the config server knows the app key of the
 * manifest, the carriers know its apps, and the phone's SIM is CM, then CT, then CU.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.setProperty("verify.config.url", ConfigServer.start());
        System.setProperty("verify.report.url", ReportServer.start());
        System.setProperty("verify.ct2.url", CtTokenGateway.start());
        // CT and CU list channels CT2 and CU2, whose app ids and secrets are the ones CarrierApps
        // and OauthGateway register below.
        String channels = "{cm:[{channel:'CM',appId:'cm-app',secret:'cm-key'}],"
                + "ct:[{channel:'CT2',appId:'ct2-app',secret:'ct2-secret'}],"
                + "cu:[{channel:'CU2',appId:'cu2-app',secret:'cu2-secret'}]}";
        ConfigServer.register("a1b2c3d4e5f6a7b8c9d0e1f2", "{numVerify:" + channels + "}");
        CarrierApps.register("CM", "cm-app", "cm-key");
        CarrierApps.register("CT2", "ct2-app", "ct2-secret");
        OauthGateway.start(app);
        OauthGateway.register("cu2-app", "cu2-secret");

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        String[][] sims = {{"46000", "13800138000"}, {"46011", "13300133000"}, {"46001", "13012345678"}};
        for (String[] sim : sims) {
            shadowOf(telephony).setSimOperator(sim[0]);
            shadowOf(telephony).setLine1Number(sim[1]);
            // A new slot each round, so a late callback from an earlier round writes only its own
            // array.
            final String[] answer = new String[1];
            VerifyApi.getToken(app, 5000, (code, content) -> answer[0] = code + " " + content);
            // Up to 500 polls 20 ms apart, about 10 seconds per SIM; a printed null means no
            // answer arrived.
            for (int i = 0; i < 500 && answer[0] == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            System.out.println("SIM " + sim[0] + ": getToken -> " + answer[0]);
        }
        System.out.println("isInitialized -> " + VerifyApi.isInitialized());
        // Leaves half a second for reports still being sent before the counts are read.
        Thread.sleep(500);
        System.out.println("reports received: verify_init " + ReportServer.received("verify_init").size()
                + ", verify_env " + ReportServer.received("verify_env").size()
                + ", verify_info " + ReportServer.received("verify_info").size());
    }
}
