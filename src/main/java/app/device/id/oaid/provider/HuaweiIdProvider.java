/*
 * Gets Huawei's OAID through BinderIdProvider, resolving the OPENIDS_SERVICE action inside the
 * hwid package and sending transaction 1.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Huawei's OAID, read from the open device identifier service.
 */
public final class HuaweiIdProvider extends BinderIdProvider {
    public HuaweiIdProvider(Context context) {
        super(context, "com.uodis.opendevice.OPENIDS_SERVICE", "com.huawei.hwid", null,
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
    }
}
