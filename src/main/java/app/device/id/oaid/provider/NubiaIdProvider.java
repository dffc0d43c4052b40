/*
 * Gets Nubia's OAID by calling getOAID on the identity provider instead of querying it.
 * isSupported still comes from ProviderIdProvider and checks the cn.nubia.identity authority.
 */
package app.device.id.oaid.provider;

import android.content.Context;
import android.os.Bundle;

import oaid.IdCallback;

/**
 * Nubia's OAID, asked from the system's identity provider with ContentResolver.call; code 0 means the
 * bundle holds the id. The method and key names are not checked against the vendor's doc.
 */
public final class NubiaIdProvider extends ProviderIdProvider {
    public NubiaIdProvider(Context context) {
        super(context, "content://cn.nubia.identity/identity");
    }

    @Override
    public void requestId(IdCallback callback) {
        try {
            Bundle result = context.getContentResolver().call(uri, "getOAID", null, null);
            // getInt defaults to -1, so a null bundle or one without code goes to onIdError; on
            // code 0 the "id" string is passed on as it is.
            if (result != null && result.getInt("code", -1) == 0) {
                callback.onIdSuccess(result.getString("id"));
            } else {
                callback.onIdError(new IllegalStateException("No id from " + uri + ": " + result));
            }
        } catch (Exception e) {
            // Exceptions from call, for example when the provider is absent, reach the callback as
            // errors.
            callback.onIdError(e);
        }
    }
}
