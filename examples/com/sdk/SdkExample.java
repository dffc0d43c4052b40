/*
 * Sets up the CU SDK against a local OAuth gateway that knows demo-app, then makes three
 * asynchronous calls. With the right secret it requests an authorise code and runs a UI login.
 * After init is repeated with a wrong secret, it requests an authorise code again. Each call gets
 * a printing CallBack from print, which counts it in pending. run idles the main looper until
 * every callback has answered or about 10 seconds pass.
 */
package com.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OauthGateway;

/** Plays Cu2AuthImpl: sets the SDK up, then asks for a verify code and a login prefetch. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Callbacks handed out and not yet answered: print raises it and either callback method lowers
     * it, so three calls bring it to 3 and the wait ends at 0.
     */
    private int pending;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number("13912345678");
        OauthGateway.start(context);
        OauthGateway.register("demo-app", "demo-secret");

        SDKManager.setUseCache(false);
        SDKManager.setDebugHead(true);
        SDKManager.setTestHost("https://auth.wosms.cn");
        SDKManager.init(context, "demo-app", "demo-secret");
        OauthManager.getInstance(context).getAuthoriseCode(5000, print("getAuthoriseCode"));
        UiOauthManager.getInstance(context).login(5000, print("login"));
        // Only the secret changes, so the third request shows the gateway's answer to a wrong
        // secret.
        SDKManager.init(context, "demo-app", "not-the-secret");
        OauthManager.getInstance(context).getAuthoriseCode(5000, print("getAuthoriseCode, wrong secret"));

        // Up to 400 rounds of 25 ms, about 10 seconds, sleeping before each idle so replies from
        // other threads have time to be posted.
        for (int i = 0; i < 400 && pending > 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts the call when the callback is created, not when it answers, so pending is already
     * raised before the request goes out.
     */
    private CallBack print(String job) {
        pending++;
        return new CallBack() {
            @Override
            public void onSuccess(int code, String msg, int status, Object obj, String seq) {
                pending--;
                System.out.println(job + " onSuccess: code=" + code + " msg=" + msg + " status=" + status
                        + " obj=" + obj + " seq=" + seq);
            }

            @Override
            public void onFailed(int code, int status, String msg, String seq) {
                pending--;
                System.out.println(job + " onFailed: code=" + code + " status=" + status + " msg=" + msg + " seq=" + seq);
            }
        };
    }
}
