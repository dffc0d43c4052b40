/*
 * Runs CtAuth.startAuth twice against a local gateway whose auth and report URLs are passed as
 * system properties. In the first run mobile data is on, and the test plays the system by
 * answering the SDK's network request with a network. In the second run data is off. Results come
 * through a listener into a blocking queue and are printed after at most 10 seconds each. It then
 * waits for the gateway to record a report and prints the reports.
 */
package com.ct.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

/** Plays the provider's part: prefetch the access code and number, once with mobile data on, once off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectNetwork.class)
public class CtAuthExample {
    @Test
    public void prefetch() throws Exception {
        System.setProperty("com.ct.auth.authUrl", Gateway.baseUrl() + CtGateway.AUTH_PATH);
        System.setProperty("com.ct.auth.reportUrl", Gateway.baseUrl() + CtGateway.REPORT_PATH);
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setLine1Number("13912340000");
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Built before any call, with the same id that startAuth is given below.
        CtGateway gateway = new CtGateway(app, "8138111118");
        // Listener callbacks may arrive on another thread; the queue hands them over to poll.
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        GetAccessCodeListener listener = new GetAccessCodeListener() {
            @Override
            public void onGetAccessCodeSucc(String accessCode, String number) {
                results.add("7000 accessCode=" + accessCode + " number=" + number);
            }

            @Override
            public void onGetAccessCodeFail() {
                results.add("7001");
            }
        };

        phone.setDataEnabled(true);
        CtAuth.getInstance().startAuth(app, listener, "8138111118", false);
        // Waits up to 500 × 20 ms, about 10 seconds, for the SDK to register a network callback,
        // since onAvailable can only be sent once one exists.
        for (int i = 0; i < 500 && connectivity.getNetworkCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // the system brings up the requested cellular network
        for (NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            // Iterates a copy, so a callback that unregisters itself inside onAvailable does not
            // change the list being walked; 100 is the id given to the new network.
            callback.onAvailable(ShadowNetwork.newInstance(100));
        }
        System.out.println("mobile data on:  " + results.poll(10, TimeUnit.SECONDS));

        // With data off, no network is handed to the SDK in this round; the result is read
        // straight from the queue.
        phone.setDataEnabled(false);
        CtAuth.getInstance().startAuth(app, listener, "8138111118", false);
        System.out.println("mobile data off: " + results.poll(10, TimeUnit.SECONDS));
        // Same 10-second wait, until the gateway has recorded at least one report.
        for (int i = 0; i < 500 && gateway.reports.isEmpty(); i++) {
            Thread.sleep(20);
        }
        System.out.println("gateway got the report: " + gateway.reports);
    }
}
