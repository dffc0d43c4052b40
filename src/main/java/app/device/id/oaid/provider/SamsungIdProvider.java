/*
 * Hands BinderIdProvider the package, service class and interface name of the vendor's id service,
 * and the lookup itself happens there.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Samsung's OAID, read from its device id service.
 */
public final class SamsungIdProvider extends BinderIdProvider {
    public SamsungIdProvider(Context context) {
        super(context, null, "com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService",
                "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}
