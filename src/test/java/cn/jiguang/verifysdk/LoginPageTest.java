/*
 * Tests the one-click login flow end to end under Robolectric. Local servers for config, reports
 * and SMS start once per class. Before each test, the SDK's singletons are reset, carrier
 * credentials and UI configs are reset, phone-state permission is granted, and a ready SIM is set.
 * Each test starts a login through VerifyApi, builds the activity the SDK launched from the
 * recorded intent, and clicks views by fixed ids. Results arrive as strings in results, and page
 * event codes go to events.
 */
package cn.jiguang.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.auth.GifView;
import cn.jiguang.verifysdk.auth.LoginDialog;
import cn.jiguang.verifysdk.auth.VideoPlayerView;
import cn.jiguang.verifysdk.authhelper.VerifyApi;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.cmic.sso.sdk.auth.AuthnHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import standin.CarrierApps;
import standin.ConfigServer;
import standin.OauthGateway;
import standin.ReportServer;
import standin.SmsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    static final String APP_KEY = "a14567fbf26d1c83e05d7d33";
    static final String CM = "{\"channel\":\"CM\",\"appId\":\"300011\",\"secret\":\"cmkey\"}";
    static final String CT = "{\"channel\":\"CT2\",\"appId\":\"8138\",\"secret\":\"ctsecret\"}";
    static final String CU = "{\"channel\":\"CU2\",\"appId\":\"cu2-app\",\"secret\":\"cu2-secret\"}";
    /**
     * Number verification lists only the CM channel, while signOnce lists CM, CT and CU channels.
     */
    static final String CONFIG = "{\"numVerify\":{\"cm\":[" + CM + "]},\"signOnce\":{\"cm\":[" + CM + "],\"ct\":[" + CT + "],\"cu\":[" + CU + "]}}";
    Application app;
    /**
     * Written from SDK callback threads, hence the synchronized lists; result() takes entries from
     * the front.
     */
    final List<String> results = Collections.synchronizedList(new ArrayList<>());
    final List<Integer> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void servers() throws Exception {
        // The URLs are set as system properties before any test, so the SDK's requests go to the
        // local servers.
        System.setProperty("verify.config.url", ConfigServer.start());
        System.setProperty("verify.report.url", ReportServer.start());
        System.setProperty("verify.sms.url", SmsServer.start());
        SmsServer.register(APP_KEY);
        // CM's credentials are registered once per class; tests that change them set them back
        // themselves.
        CarrierApps.register("CM", "300011", "cmkey");
    }

    /** The SDK lives for the process; each test gets a new Application, so the SDK starts over. */
    @Before
    public void device() throws Exception {
        VerifyApiTest.restart();
        // restart() does not touch VerifyManager's static lifecyclePending, so it is set back to
        // true here by reflection.
        Field pending = Class.forName("cn.jiguang.verifysdk.authhelper.VerifyManager").getDeclaredField("lifecyclePending");
        pending.setAccessible(true);
        pending.set(null, true);
        ConfigServer.register(APP_KEY, CONFIG);
        // CT's credentials are registered again before every test, because several tests replace
        // them.
        CarrierApps.register("CT", "8138", "ctsecret");
        VerifyApi.setAuthPageEnabled(true);
        // UI configs are held statically in VerifyApi, so any left by an earlier test are cleared.
        VerifyApi.setUiConfigs(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        OauthGateway.start(app);
        OauthGateway.register("cu2-app", "cu2-secret");
        // Every test starts on 46000, which the results below show the SDK serves as CM.
        sim("46000");
    }

    @After
    public void tearDown() throws Exception {
        VerifyApiTest.stop();
    }

    void sim(String mccMnc) {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimOperator(mccMnc);
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        // Tokens are later checked to carry this number, and the page shows it masked.
        tm.setLine1Number("13812345678");
        tm.setDataEnabled(true);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The clock of the SDK's timeouts moves only with the main looper's.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // Each round moves the looper clock forward 25 ms and also sleeps 25 ms. Up to 400
            // rounds give the SDK about 10 s of both simulated and real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // A final idle runs whatever the last step posted, even when the condition held at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void login(boolean autoFinish) {
        // Each result becomes one string of "code content operator", so a null content or operator
        // shows up as "null", as in "2021 null null".
        VerifyApi.loginAuthWithPageListener(app, autoFinish, (code, content, operator) -> results.add(code + " " + content + " " + operator),
                new cn.jiguang.verifysdk.api.AuthPageEventListener() {
                    @Override
                    public void onEvent(int code, String msg) {
                        events.add(code);
                    }
                });
    }

    /** The page the SDK starts: the CM SDK's page (overlaid by the inspector) or CtLoginActivity. */
    Activity openPage() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Polls until the SDK has started an activity; the one-element array lets the lambda hand
        // the intent out.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The intent's component picks the class: the CM SDK's LoginAuthActivity, or else
        // CtLoginActivity.
        Class<? extends Activity> type = LoginAuthActivity.class.getName().equals(started[0].getComponent().getClassName())
                ? LoginAuthActivity.class : CtLoginActivity.class;
        // Robolectric does not launch started activities by itself, so the page is built from the
        // SDK's own intent and run through setup().
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    String result() throws InterruptedException {
        await(() -> !results.isEmpty());
        // Gives null if the wait ran out, so an assertion fails instead of throwing on an empty
        // list.
        return results.isEmpty() ? null : results.remove(0);
    }

    /**
     * Depth-first walk that collects the root and every descendant of the given type, in tree
     * order.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static CheckBox checkBox(Activity page) {
        // The first CheckBox on the page is the box that must be ticked before the login button is
        // enabled.
        return all(page.getWindow().getDecorView(), CheckBox.class).get(0);
    }

    @Test
    public void cmLoginOverlaysSdkPageAndGivesToken() throws Exception {
        View loading = new View(app);
        VerifyApi.setUiConfig(new JVerifyUIConfig.Builder().setCustomLoadingView(loading).build());
        login(true);
        Activity page = openPage();
        // Id 1005 shows the masked number: the first three and last four digits of 13812345678
        // with four stars between them.
        assertEquals("138****5678", ((TextView) page.findViewById(1005)).getText().toString());
        View loginButton = page.findViewById(1007);
        assertFalse(loginButton.isEnabled());
        checkBox(page).setChecked(true);
        // Ticking the box is what enables the login button.
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        // The custom loading view becomes visible as soon as the login starts.
        assertEquals(View.VISIBLE, loading.getVisibility());
        String[] result = result().split(" ");
        assertEquals("6000", result[0]);
        // The token decodes back to the SIM's number on the CM SDK's issuing side.
        assertEquals("13812345678", AuthnHelper.issuedNumber(result[1]));
        assertEquals("CM", result[2]);
        // With autoFinish true, the page closes after a successful login.
        assertTrue(page.isFinishing());
        assertEquals(List.of(2, 6, 8, 1), events);
        // the next login on the same helper can still be cancelled
        login(true);
        // Id 1001 cancels the login; the result is 6002, with the operator still CM.
        openPage().findViewById(1001).performClick();
        assertEquals("6002 用户取消登录 CM", result());
    }

    @Test
    public void returnButtonCancelsWithoutEventsWhenDisabled() throws Exception {
        // With the auth page switch off, cancelling still ends the login and finishes the page,
        // but no page events are delivered.
        VerifyApi.setAuthPageEnabled(false);
        login(true);
        Activity page = openPage();
        page.findViewById(1001).performClick();
        assertEquals("6002 用户取消登录 CM", result());
        assertTrue(page.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void ctLoginUsesCachedPreloginOnce() throws Exception {
        // 46003 is served as CT, which opens CtLoginActivity instead of the CM page.
        sim("46003");
        // The prelogin caches an access code, which the login below relies on.
        VerifyApi.preLoginWithListener(app, 5000, (code, content) -> results.add(code + " " + content));
        assertEquals("7000 pre login success", result());
        // Only the cached access code can serve the login now.
        CarrierApps.register("CT", "8138", "changed");
        // autoFinish false keeps the page open after success, so the button can be clicked a
        // second time.
        login(false);
        Activity page = openPage();
        assertEquals("138****5678", ((TextView) page.findViewById(1005)).getText().toString());
        checkBox(page).setChecked(true);
        page.findViewById(1007).performClick();
        String[] result = result().split(" ");
        assertEquals("6000", result[0]);
        assertEquals("13812345678", cn.com.chinatelecom.account.api.CtAuth.issuedNumber(result[1]));
        assertEquals("CT", result[2]);
        assertFalse(page.isFinishing());
        // The cached code serves one login only, and the carrier now refuses the old credentials,
        // so the second click ends with 6006.
        page.findViewById(1007).performClick();
        assertEquals("6006 prelogin scrip expired. CT", result());
    }

    @Test
    public void cuLoginOnSdkPage() throws Exception {
        // 46001 is served as CU.
        sim("46001");
        login(true);
        Activity page = openPage();
        // CU's page is the SDK's own CtLoginActivity, not a carrier page.
        assertTrue(page instanceof CtLoginActivity);
        checkBox(page).setChecked(true);
        page.findViewById(1007).performClick();
        String[] result = result().split(" ");
        assertEquals("6000", result[0]);
        assertEquals("13812345678", OauthGateway.numberOf(result[1]));
        assertEquals("CU", result[2]);
        assertTrue(page.isFinishing());
        // A number the gateway cannot serve: the prelogin's 7001 ends the login as 6001.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("95555");
        login(true);
        // No page opens this time: the result comes straight from the failed prelogin, with the
        // operator null.
        assertEquals("6001 无法识别本机号码:CU2:101002:无法识别本机号码; null", result());
    }

    @Test
    public void expiredPreloginIsNotUsed() throws Exception {
        // The config's closing brace is dropped and a preloginExp of 1 for ct is appended, so the
        // 5 ms sleep below outlives the cached prelogin.
        ConfigServer.register(APP_KEY, CONFIG.substring(0, CONFIG.length() - 1) + ",\"preloginExp\":{\"ct\":1}}");
        sim("46003");
        VerifyApi.preLoginWithListener(app, 5000, (code, content) -> results.add(code + " " + content));
        assertEquals("7000 pre login success", result());
        Thread.sleep(5);
        // The login prelogins again, now refused by the carrier.
        CarrierApps.register("CT", "8138", "changed");
        login(true);
        // The fresh prelogin's 2017 ends the login with no operator, which shows the stale cache
        // was not used.
        assertEquals("2017 carrier config invalid. null", result());
    }

    @Test
    public void preloginFailures() throws Exception {
        // Credentials the carrier does not know make the prelogin fail with 2017, and the content
        // has no operator.
        CarrierApps.register("CM", "300011", "other");
        VerifyApi.preLoginWithListener(app, 5000, (code, content) -> results.add(code + " " + content));
        assertEquals("2017 carrier config invalid.", result());
        // Restored, so the timeout step below is not affected by the bad CM credentials.
        CarrierApps.register("CM", "300011", "cmkey");
        // A CT SIM without an active cellular network: the CT SDK waits for one that never comes.
        sim("46003");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A timeout of 300 ms; await moves the looper clock that drives the SDK's timer, so 2005
        // arrives.
        VerifyApi.preLoginWithListener(app, 300, (code, content) -> results.add(code + " " + content));
        assertEquals("2005 request timeout", result());
    }

    @Test
    public void pageThatCannotBeBuiltGives6003() throws Exception {
        sim("46003");
        // A logo resource that does not exist stops the CT page from being built. The login ends
        // with 6003 and the page finishes.
        VerifyApi.setUiConfig(new JVerifyUIConfig.Builder().setLogoResName("no_such_logo").build());
        login(true);
        Activity page = openPage();
        assertEquals("6003 UI 资源加载异常 CT", result());
        assertTrue(page.isFinishing());
    }

    @Test
    public void dismissClosesOpenPage() throws Exception {
        login(false);
        Activity page = openPage();
        checkBox(page).setChecked(true);
        page.findViewById(1007).performClick();
        assertTrue(result().startsWith("6000 "));
        assertFalse(page.isFinishing());
        List<String> dismissed = new ArrayList<>();
        // dismissAuthPage reports through its own callback, with code 0 once the page is closed.
        VerifyApi.dismissAuthPage(false, (code, msg) -> dismissed.add(code + " " + msg));
        await(() -> !dismissed.isEmpty());
        assertEquals(List.of("0 dismiss finished."), dismissed);
        assertTrue(page.isFinishing());

        sim("46003");
        login(false);
        page = openPage();
        // Clearing the auth cache while a CT page is open cancels that login with 6002 and closes
        // the page.
        VerifyApi.clearAuthCache();
        assertEquals("6002 用户取消登录 CT", result());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cachedChannelGoneGives2021() throws Exception {
        sim("46003");
        VerifyApi.preLoginCallback(app, (code, content) -> results.add(code + " " + content));
        assertEquals("7000 pre login success", result());
        // The CT app is withdrawn and the server drops its channel: the failing prelogin (2017)
        // makes the SDK fetch the config again.
        CarrierApps.register("CT", "8138", "changed");
        // The new config lists only CM, so the CT2 channel the SIM needs is gone.
        ConfigServer.register(APP_KEY, "{\"numVerify\":{\"cm\":[" + CM + "]},\"signOnce\":{\"cm\":[" + CM + "]}}");
        VerifyApi.preLoginCallback(app, (code, content) -> results.add(code + " " + content));
        assertEquals("2017 carrier config invalid.", result());
        // Waits until the fetched config no longer holds CT2, so the login below sees the new
        // config.
        await(() -> cn.jiguang.verifysdk.config.ConfigManager.getInstance().getConfig().loginInfo.getCtInfo("CT2", true) == null);
        login(true);
        // With the SIM still on CT and no CT channel left, the login fails with 2021 and gives
        // neither content nor operator.
        assertEquals("2021 null null", result());
    }

    @Test
    public void privacyClauseOpensItsPage() throws Exception {
        VerifyApi.setUiConfig(new JVerifyUIConfig.Builder()
                .setPrivacyNameAndUrlBeanList(List.of(new PrivacyBean("Terms", "https://auth.example/terms", "、", "")))
                .build());
        login(true);
        Activity page = openPage();
        TextView privacy = page.findViewById(1010);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The privacy text carries two clickable spans, and the clause given here is the second
        // one.
        assertEquals(2, spans.length);
        assertEquals("Terms", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // Clicking the clause opens a LoginDialog whose WebView loads the clause's URL, and page
        // event 3 is sent.
        spans[1].onClick(privacy);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = all(dialog.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("https://auth.example/terms", shadowOf(web).getLastLoadedUrl());
        assertTrue(events.contains(3));
    }

    @Test
    public void hintToastInsteadOfDisabledButton() throws Exception {
        VerifyApi.setUiConfig(new JVerifyUIConfig.Builder().setEnableHintToast(true).build());
        login(true);
        Activity page = openPage();
        // With the hint toast on, the button is enabled even with the box unticked, and a click
        // shows the toast instead of logging in.
        assertTrue(page.findViewById(1007).isEnabled());
        page.findViewById(1007).performClick();
        assertEquals("请点击同意协议", ShadowToast.getTextOfLatestToast());
        // Event 8, which the CM flow sends after a login click, does not come here.
        assertFalse(events.contains(8));
    }

    @Test
    public void customViewsAndBackgroundFollowConfig() throws Exception {
        List<String> clicks = new ArrayList<>();
        TextView body = new TextView(app);
        TextView nav = new TextView(app);
        VerifyApi.setUiConfig(new JVerifyUIConfig.Builder()
                .setAuthBGGifPath("umcsdk_login_btn_bg")
                .addNavControlView(nav, (c, v) -> clicks.add("nav"))
                .addCustomView(body, true, (c, v) -> clicks.add("body"))
                .build());
        login(true);
        Activity page = openPage();
        // The GIF background given by resource name is drawn by exactly one GifView.
        assertEquals(1, all(page.getWindow().getDecorView(), GifView.class).size());
        // The nav view is placed inside the view with id 1002.
        assertEquals(1002, ((View) nav.getParent()).getId());
        nav.performClick();
        // The body view was added with true: its click runs the listener and also cancels the
        // login with 6002, closing the page.
        body.performClick();
        assertEquals(List.of("nav", "body"), clicks);
        assertEquals("6002 用户取消登录 CM", result());
        assertTrue(page.isFinishing());
    }

    @Test
    public void closingCustomViewCancelsCtLogin() throws Exception {
        sim("46003");
        List<String> clicks = new ArrayList<>();
        TextView body = new TextView(app);
        VerifyApi.setUiConfig(new JVerifyUIConfig.Builder().addCustomView(body, true, (c, v) -> clicks.add("body")).build());
        login(true);
        Activity page = openPage();
        assertTrue(page instanceof CtLoginActivity);
        // On the CT page, too, a custom view added with true cancels the login when clicked.
        body.performClick();
        assertEquals(List.of("body"), clicks);
        assertEquals("6002 用户取消登录 CT", result());
        assertTrue(page.isFinishing());
    }

    @Test
    public void dialogModeBackgroundsAndRotation() throws Exception {
        Configuration land = new Configuration(app.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same checks run once on the CM page and once on the CT page.
        for (String mccMnc : new String[]{"46000", "46003"}) {
            sim(mccMnc);
            // The first config applies now. The second config, with an image background and button
            // text L, takes over after the change to landscape, as the assertions show.
            VerifyApi.setUiConfigs(new JVerifyUIConfig.Builder().setDialogMode(true).setDialogWidth(200)
                            .setAuthBGVideoPath("file:///sdcard/bg.mp4").setLogBtnText("P").build(),
                    new JVerifyUIConfig.Builder().setAuthBGImgPath("umcsdk_uncheck_image").setLogBtnText("L").build());
            login(true);
            Activity page = openPage();
            // In dialog mode the page has no view with id 1002.
            assertNull(page.findViewById(1002));
            // The dialog width is given in dp and rounded after scaling by density; for example,
            // 200 gives 200 px at density 1 and 300 px at density 1.5.
            assertEquals(Math.round(200 * app.getResources().getDisplayMetrics().density), page.getWindow().getAttributes().width);
            assertEquals(1, all(page.getWindow().getDecorView(), VideoPlayerView.class).size());
            assertEquals("P", all(page.findViewById(1007), TextView.class).get(0).getText().toString());
            // CtLoginActivity receives the change directly, while the CM page receives it through
            // the Application.
            if (page instanceof CtLoginActivity) {
                page.onConfigurationChanged(land);
            } else {
                app.onConfigurationChanged(land);
            }
            assertNotNull(page.findViewById(1002));
            // After rotation, view 1002 is back and the content root's background is a bitmap from
            // the image resource.
            assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0).getBackground() instanceof BitmapDrawable);
            assertEquals("L", all(page.findViewById(1007), TextView.class).get(0).getText().toString());
            page.findViewById(1001).performClick();
            assertTrue(result().startsWith("6002 "));
        }
    }

    @Test
    public void smsCodeForValidNumberOnly() throws Exception {
        VerifyApi.requestSmsVerify(app, "13812345678", "1", "1", (code, msg) -> results.add(code + " " + msg));
        // A valid number gets 3000, and the SMS server then holds a code for it.
        assertTrue(result().startsWith("3000 "));
        assertNotNull(SmsServer.lastCode("13812345678"));
        VerifyApi.requestSmsVerify(app, "12345", "1", "1", (code, msg) -> results.add(code + " " + msg));
        // A five-digit number is refused with 3002.
        assertEquals("3002 invalid mobile number", result());
    }
}
