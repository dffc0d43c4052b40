/*
 * Drives UniAccountHelper against the gateway registered for example-app. It runs a login
 * prefetch, then a mobileAuth token, then mobileAuth again after re-initialising with an app id
 * the gateway does not know. The SIM number and READ_PHONE_STATE are set up first. Each result
 * string goes into a queue and is printed after at most 15 seconds, or as null if none came.
 */
package com.unicom.xiaowo.account.shield;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShieldGateway;

/**
 * Plays the host's part (the CU provider): prefetch with login, then a token with mobileAuth, against
 * the precheck stand-in, for a device whose SIM number is set here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613900001234");
        ShieldGateway.register(app, "example-app", "example-secret");

        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        UniAccountHelper helper = UniAccountHelper.getInstance();
        helper.init(app, "example-app", "example-secret");
        helper.setLogEnable(true);

        helper.login(5000, results::add);
        System.out.println("login: " + results.poll(15, TimeUnit.SECONDS));
        helper.mobileAuth(5000, results::add);
        System.out.println("mobileAuth: " + results.poll(15, TimeUnit.SECONDS));

        // Only the app id changes; the secret stays the registered one.
        helper.init(app, "unknown-app", "example-secret");
        helper.mobileAuth(5000, results::add);
        System.out.println("mobileAuth, unregistered app: " + results.poll(15, TimeUnit.SECONDS));
    }
}
