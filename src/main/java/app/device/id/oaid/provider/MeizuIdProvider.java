/*
 * Gets Meizu's OAID through ProviderIdProvider, querying the openidsdk authority with "oaid" as
 * the sole selection argument.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Meizu's OAID, read from the system's open id content provider.
 */
public final class MeizuIdProvider extends ProviderIdProvider {
    public MeizuIdProvider(Context context) {
        super(context, "content://com.meizu.flyme.openidsdk/", "oaid");
    }
}
