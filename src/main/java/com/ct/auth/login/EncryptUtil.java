/*
 * Base64-decodes data and RSA-encrypts strings with the Base64 public key that
 * RsaPublicKeys.initPublicKey prepares before each use.
 */
package com.ct.auth.login;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * RSA/ECB/PKCS1Padding with the key of RsaPublicKeys, Base64 encoded. Empty input, or any
     * failure, gives the empty string.
     */
    public static String encrypt(String data) {
        if (ThrowableUtil.isEmpty(data)) {
            return "";
        }
        try {
            // Runs on every call before publicKey is read.
            RsaPublicKeys.initPublicKey();
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(RsaPublicKeys.publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 limits the input to the key size minus 11 bytes, e.g. 117 bytes for a
            // 1024-bit key; a longer string makes doFinal throw, and the method returns "".
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
