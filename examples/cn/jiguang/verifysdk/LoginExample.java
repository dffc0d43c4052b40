/*
 * Drives VerifyApi through one-tap login on a simulated phone. Local config, report and SMS
 * servers are started and their URLs set as system properties, and the carriers' apps are
 * registered. The telephony shadow is given a ready SIM, mobile data and a line number. For each
 * of three operator codes it sets the UI config, prelogins, opens the login page and clicks
 * through it. It then closes a pending loginAuth page with dismissAuthPage and asks for SMS codes
 * for a full and a short number. Callbacks fill one answer slot, and await drains it for each
 * printout.
 */
package cn.jiguang.verifysdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.authhelper.VerifyApi;

import com.cmic.sso.sdk.activity.LoginAuthActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.CarrierApps;
import standin.ConfigServer;
import standin.OauthGateway;
import standin.ReportServer;
import standin.SmsServer;

/**
 * Plays a host app that logs the user in with the phone's number: it styles the page, prelogins,
 * opens the login page on a CM, a CT and a CU SIM and taps login (the system's part: the page
 * the SDK starts is created here), closes a page with dismissAuthPage, and asks for an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    /**
     * Set once at the start of run; page() reads its queue of started activities.
     */
    Application app;
    /**
     * One-element array so the lambdas can store the latest callback result; await reads and then
     * clears it, so each await waits for a fresh answer.
     */
    final String[] answer = new String[1];

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before any SDK call, so the telephony state set below is
        // readable by the SDK.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.setProperty("verify.config.url", ConfigServer.start());
        System.setProperty("verify.report.url", ReportServer.start());
        System.setProperty("verify.sms.url", SmsServer.start());
        // Each carrier key lists one channel with its app id and secret; the same list serves both
        // numVerify and signOnce in the config registered for the app key.
        String channels = "{cm:[{channel:'CM',appId:'cm-app',secret:'cm-key'}],"
                + "ct:[{channel:'CT2',appId:'ct-app',secret:'ct-secret'}],"
                + "cu:[{channel:'CU2',appId:'cu2-app',secret:'cu2-secret'}]}";
        ConfigServer.register("a1b2c3d4e5f6a7b8c9d0e1f2", "{numVerify:" + channels + ",signOnce:" + channels + "}");
        SmsServer.register("a1b2c3d4e5f6a7b8c9d0e1f2");
        CarrierApps.register("CM", "cm-app", "cm-key");
        CarrierApps.register("CT", "ct-app", "ct-secret");
        OauthGateway.start(app);
        OauthGateway.register("cu2-app", "cu2-secret");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // A ready SIM, enabled data and a line number stay fixed; only the operator code changes
        // per round.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(telephony).setLine1Number("13800138000");

        for (String sim : new String[]{"46000", "46011", "46001"}) {
            shadowOf(telephony).setSimOperator(sim);
            // The UI config is set again before each login, so every page built in the loop
            // carries the nav text, button text and privacy link.
            VerifyApi.setUiConfig(new JVerifyUIConfig.Builder().setNavText("Sign in").setLogBtnText("Log in with this number")
                    .setPrivacyNameAndUrlBeanList(List.of(new PrivacyBean("App terms", "https://auth.example/terms", " and ", "")))
                    .build());
            VerifyApi.preLoginWithListener(app, 5000, (code, content) -> answer[0] = code + " " + content);
            System.out.println("SIM " + sim + ": preLogin -> " + await());
            // The result listener fills answer like the others, while page events print directly
            // as they arrive, so they appear between the two lines of the round.
            VerifyApi.loginAuthWithPageListener(app, true, (code, content, operator) -> answer[0] = code + " " + operator + " " + content,
                    new AuthPageEventListener() {
                        @Override
                        public void onEvent(int code, String msg) {
                            System.out.println("  page event " + code + " " + msg);
                        }
                    });
            ActivityController<? extends Activity> controller = page();
            Activity page = controller.get();
            TextView privacy = page.findViewById(1010);
            System.out.println("  page shows " + ((TextView) page.findViewById(1005)).getText() + " / " + privacy.getText());
            // checkBox searches the whole decor view depth-first and ticks the first CheckBox it
            // meets, before the click on view 1007.
            checkBox(page.getWindow().getDecorView()).setChecked(true);
            page.findViewById(1007).performClick();
            // isFinishing shows whether the page began closing itself once the result was
            // delivered.
            System.out.println("SIM " + sim + ": loginAuth -> " + await() + ", page closing " + page.isFinishing());
            // Ends this page's lifecycle before the next round starts another.
            controller.pause().stop().destroy();
        }

        // This page is created and then closed with dismissAuthPage; the loginAuth result that
        // await returns afterwards is printed with whether the page is finishing.
        VerifyApi.loginAuth(app, 5000, (code, content, operator) -> answer[0] = code + " " + operator + " " + content);
        Activity page = page().get();
        VerifyApi.dismissAuthPage(true, (code, msg) -> System.out.println("dismissAuthPage -> " + code + " " + msg));
        System.out.println("loginAuth after dismiss -> " + await() + ", page closing " + page.isFinishing());

        VerifyApi.requestSmsVerify(app, "13800138000", "1", "1", (code, msg) -> answer[0] = code + " " + msg);
        System.out.println("requestSmsVerify -> " + await() + ", the phone gets " + SmsServer.lastCode("13800138000"));
        // A three-digit number, to show what requestSmsVerify answers for it.
        VerifyApi.requestSmsVerify(app, "138", "1", "1", (code, msg) -> answer[0] = code + " " + msg);
        System.out.println("requestSmsVerify(138) -> " + await());
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each time
     * so callbacks posted there can run; returns null if no answer came.
     */
    String await() throws InterruptedException {
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String a = answer[0];
        answer[0] = null;
        return a;
    }

    /** Creates the page the SDK started, as the system would. */
    ActivityController<? extends Activity> page() throws InterruptedException {
        Intent intent = null;
        // Same budget as await: up to 250 polls 20 ms apart until the SDK's startActivity shows
        // up.
        for (int i = 0; i < 250 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // LoginAuthActivity only when the intent names it exactly; any other component is built as
        // CtLoginActivity.
        Class<? extends Activity> type = LoginAuthActivity.class.getName().equals(intent.getComponent().getClassName())
                ? LoginAuthActivity.class : CtLoginActivity.class;
        // setup takes the activity through create, start and resume, so its views exist before the
        // lookups by id.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Depth-first search returning the first CheckBox under view, or null when there is none.
     */
    static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        // The instanceof test in the condition ends the loop at once for leaf views, so only
        // groups are searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = checkBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }
}
