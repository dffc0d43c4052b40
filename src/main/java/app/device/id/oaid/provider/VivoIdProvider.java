/*
 * Passes the content URI of the OAID to ProviderIdProvider, which runs the query.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Vivo's OAID, read from the system's identifier content provider.
 */
public final class VivoIdProvider extends ProviderIdProvider {
    public VivoIdProvider(Context context) {
        super(context, "content://com.vivo.vms.IdProvider/IdentifierId/OAID");
    }
}
