/*
 * Helpers that build request values: hashes, the digest of the app's signing certificate, a device
 * fingerprint, the wrapped reply key, and which network the request should use. They read device
 * or app state through the Context, or the sign key in ClientInfo. The crypto helpers throw rather
 * than return a fallback value.
 */
package com.unicom.xiaowo.account.shield.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.account.shield.crypto.ByteEncoder;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * SHA-256 as lowercase hex.
     */
    public static String hash(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
    }

    /**
     * SHA-1 of the first signing certificate as uppercase hex, "" for an unsigned package.
     */
    public static String getSignature(Context context, String packageName) throws Exception {
        Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        // SHA-1 gives 20 bytes, so the result is 40 uppercase hex characters.
        return hex(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())).toUpperCase();
    }

    public static String getFingerprint(Context context) {
        // The Android id is "" when unknown, so the text then ends in a bare slash.
        return Build.FINGERPRINT + "/" + DeviceInfo.getAndroidId(context);
    }

    /**
     * Wraps the reply key for the server: AES/CBC with the MD5 of the sign key and a zero IV, then
     * Base64, then URL-encoded.
     */
    public static String encodeKey(String key) throws Exception {
        // MD5 always gives 16 bytes, so the wrap key is AES-128 whatever the length of the secret;
        // init must have set the key first.
        byte[] wrapKey = MessageDigest.getInstance("MD5").digest(ClientInfo.getSignKey().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrapKey, "AES"), new IvParameterSpec(new byte[16]));
        // URL-encoding is needed because Base64 text can contain +, / and =.
        return URLEncoder.encode(ByteEncoder.encode(cipher.doFinal(key.getBytes("UTF-8"))), "utf-8");
    }

    /**
     * 0 when the active network is mobile data, 1 when another network is active but mobile data
     * is on (the request must switch to it), 2 when mobile data is off.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected active network of the mobile type counts; with Wi-Fi active and mobile
        // data on, the result is 1.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        return isDataEnabled(context) ? 1 : 2;
    }

    private static boolean isDataEnabled(Context context) {
        // From API 26, TelephonyManager reports the setting directly; before that, the global
        // mobile_data setting is read, with 0 when it is absent.
        if (Build.VERSION.SDK_INT >= 26) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter prints a negative Byte as unsigned, for example -1 as ff, so every byte
            // gives exactly two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
