/*
 * Gets Oppo's OUID through BinderIdProvider's transaction, adding three strings after the
 * interface token: the caller's package, the SHA-1 of its signing certificate in hex, and the
 * literal "OUID".
 */
package app.device.id.oaid.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import java.security.MessageDigest;

/**
 * Oppo's OAID (its "OUID"), read from the open id service; the service wants the caller's package and signature.
 */
public final class OppoIdProvider extends BinderIdProvider {
    public OppoIdProvider(Context context) {
        super(context, "action.com.heytap.openid.OPEN_ID_SERVICE", "com.heytap.openid", "com.heytap.openid.IdentifyService",
                "com.heytap.openid.IOpenID", 1);
    }

    // The argument order and the signature's hex form are not checked against the vendor's doc.
    @Override
    void writeArgs(Parcel data) {
        data.writeString(context.getPackageName());
        data.writeString(signatureSha1());
        data.writeString("OUID");
    }

    /**
     * Hashes the first signing certificate with SHA-1 and writes each byte as two lowercase hex
     * digits, 40 characters in all; %02x treats a byte as unsigned, so -1 prints as ff and 10 as
     * 0a.
     */
    private String signatureSha1() {
        try {
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure yields an empty string, which writeArgs still sends.
            return "";
        }
    }
}
