/*
 * Gets Google's advertising id through BinderIdProvider; with no class name, the START action is
 * resolved inside the GMS package and transaction 1 is sent.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Google's advertising id, read from the identifier service of the Google services package.
 */
public final class GmsIdProvider extends BinderIdProvider {
    public GmsIdProvider(Context context) {
        super(context, "com.google.android.gms.ads.identifier.service.START", "com.google.android.gms", null,
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", 1);
    }
}
