/*
 * Checks which source OaidHelper reads the advertising id from on each kind of device. Tests shape
 * the device with Build manufacturer or brand and system-property overrides, and install id
 * sources through VendorServices or IdProviderImpl.oaid. ask() then records isSupported followed
 * by what the callback received. newProcess clears OaidHelper's static instance and
 * IdProviderImpl.oaid before each test, and tests call it again before switching to a second
 * device within one test. Without that reset, state built for the previous device would remain.
 */
package oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.id.impl.IdProviderImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    @Before
    public void newProcess() {
        // Clears the static field named instance, so the next OaidHelper call starts from nothing,
        // as it would in a new process.
        ReflectionHelpers.setStaticField(OaidHelper.class, "instance", null);
        // The MIUI case reads its id from this static, so a value left over from an earlier test
        // would leak into later ones.
        IdProviderImpl.oaid = null;
    }

    /** What the host gets: "id:..." or "error:<exception class>"; the supported flag comes first. */
    private static String ask() {
        // isSupported is evaluated before requestIds, so the string always starts with "true " or
        // "false ".
        final StringBuilder got = new StringBuilder(OaidHelper.isSupported(RuntimeEnvironment.getApplication()) + " ");
        OaidHelper.requestIds(RuntimeEnvironment.getApplication(), new IdCallback() {
            @Override
            public void onIdSuccess(String oaid) {
                got.append("id:").append(oaid);
            }

            @Override
            public void onIdError(Throwable exception) {
                got.append("error:").append(exception.getClass().getSimpleName());
            }
        });
        // Runs the main looper's queued tasks so that callbacks posted there have appended to got
        // before the string is returned.
        ShadowLooper.shadowMainLooper().idle();
        return got.toString();
    }

    @Test
    public void binderVendorAnswersFromItsBoundService() {
        ShadowBuild.setManufacturer("HUAWEI");
        // The HUAWEI path binds this action in the com.huawei.hwid package and makes transaction 1
        // against the OpenDeviceIdentifierService interface.
        VendorServices.bindService(new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, "hw-oaid");
        assertEquals("true id:hw-oaid", ask());
    }

    @Test
    public void providerVendorAnswersFromItsContentProvider() {
        ShadowBuild.setBrand("vivo");
        // For vivo, the id comes from a query on this authority.
        VendorServices.registerProvider("com.vivo.vms.IdProvider", "vivo-oaid");
        assertEquals("true id:vivo-oaid", ask());
    }

    @Test
    public void callVendorAnswersFromProviderCall() {
        ShadowBuild.setManufacturer("nubia");
        // For nubia, the id comes from a provider call, which IdProvider answers with code 0 for
        // the "getOAID" method.
        VendorServices.registerProvider("cn.nubia.identity", "nubia-oaid");
        assertEquals("true id:nubia-oaid", ask());
    }

    @Test
    public void reflectionVendorAnswersFromTheRomClass() {
        // The MIUI version property selects the path that reads IdProviderImpl.oaid.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        IdProviderImpl.oaid = "mi-oaid";
        assertEquals("true id:mi-oaid", ask());
    }

    @Test
    public void gmsChecksComeBeforeTheVendorsAndOppoCoversItsSubBrands() {
        ShadowBuild.setManufacturer("HUAWEI");
        // A GMS version property makes the Google advertising-id service win even though the
        // manufacturer is HUAWEI.
        ShadowSystemProperties.override("ro.com.google.gmsversion", "14_202403");
        VendorServices.bindService(new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", 1, "gms-id");
        assertEquals("true id:gms-id", ask());

        newProcess();
        ShadowSystemProperties.override("ro.com.google.gmsversion", "");
        // OnePlus must be served by the heytap OpenID service, which here is bound by an explicit
        // class name.
        ShadowBuild.setManufacturer("OnePlus");
        VendorServices.bindService(new Intent("action.com.heytap.openid.OPEN_ID_SERVICE").setPackage("com.heytap.openid")
                .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService"), "com.heytap.openid.IOpenID", 1, "oppo-oaid");
        assertEquals("true id:oppo-oaid", ask());
    }

    @Test
    public void deviceWithoutIdServiceGetsAnError() {
        // With no vendor and no GMS, isSupported is false and the error is an
        // UnsupportedOperationException.
        assertEquals("false error:UnsupportedOperationException", ask());

        newProcess();
        ShadowBuild.setBrand("samsung");
        // A samsung brand with no service installed only has to report false and some error.
        assertTrue(ask().startsWith("false error:"));

        newProcess();
        ShadowBuild.setBrand("meizu");
        // For meizu the error must specifically be an IllegalStateException.
        assertEquals("false error:IllegalStateException", ask());
    }
}
