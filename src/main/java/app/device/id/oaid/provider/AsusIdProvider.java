/*
 * Gets Asus's OAID through BinderIdProvider's single transaction, binding the supplementary id
 * service by explicit action, package and class under the IDidAidlInterface token.
 */
package app.device.id.oaid.provider;

import android.content.Context;

/**
 * Asus's OAID, read from its supplementary device id service.
 */
public final class AsusIdProvider extends BinderIdProvider {
    public AsusIdProvider(Context context) {
        // Transaction code 3 taken to be getOAID; not checked against the vendor's doc.
        super(context, "com.asus.msa.action.ACCESS_DID", "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService",
                "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
    }
}
