/*
 * Gets Lenovo's OAID through BinderIdProvider; the action is null, so the explicit package and
 * class alone pick the service.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Lenovo's OAID, read from its device id service.
 */
public final class LenovoIdProvider extends BinderIdProvider {
    public LenovoIdProvider(Context context) {
        // Transaction code 1 taken to be getOAID; not checked against the vendor's doc.
        super(context, null, "com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService",
                "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}
