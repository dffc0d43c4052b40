/*
 * Asks OaidHelper for the advertising id as five makers in turn, registering each vendor's service
 * just before its turn. Samsung gets a bound service answering transaction 1, Meizu and Nubia get
 * content providers, and Redmi gets a static id on IdProviderImpl. The last maker has nothing
 * registered. device sets manufacturer and brand, prints isSupported and the callback's result on
 * one line, then idles the main looper.
 */
package oaid;

import android.content.Context;
import android.content.Intent;

import com.android.id.impl.IdProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays an app asking for the advertising id on five devices: one per kind of vendor service (bound
 * service, content provider, provider call, ROM class) and one with none. The vendor services are the
 * stand-ins of src/test/java (VendorServices, com.android.id.impl.IdProviderImpl).
 */
@RunWith(RobolectricTestRunner.class)
public class OaidExample {
    private static void device(String maker) {
        // OaidHelper keeps its provider for the process; each device here starts as a new process.
        ReflectionHelpers.setStaticField(OaidHelper.class, "instance", null);
        // Manufacturer and brand get the same value, so whichever of the two the helper reads, it
        // sees this maker.
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        Context app = RuntimeEnvironment.getApplication();
        System.out.print(maker + ": supported=" + OaidHelper.isSupported(app) + ", ");
        OaidHelper.requestIds(app, new IdCallback() {
            @Override
            public void onIdSuccess(String oaid) {
                System.out.println("oaid " + oaid);
            }

            @Override
            public void onIdError(Throwable exception) {
                System.out.println("error " + exception);
            }
        });
        // Runs callbacks posted to the main looper, so this maker's line is complete before the
        // next begins.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void askOnFiveDevices() {
        VendorServices.bindService(new Intent().setPackage("com.samsung.android.deviceidservice")
                .setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"),
                "com.samsung.android.deviceidservice.IDeviceIdService", 1, "5a3c0d1e-samsung");
        device("samsung");
        VendorServices.registerProvider("com.meizu.flyme.openidsdk", "7f41b2c9-meizu");
        device("meizu");
        VendorServices.registerProvider("cn.nubia.identity", "0e9d8c7b-nubia");
        device("nubia");
        IdProviderImpl.oaid = "c2b1a098-redmi";
        device("Redmi");
        device("robolectric");
    }
}
