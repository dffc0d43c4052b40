/*
 * Turns a string into Base64 ciphertext with a caller-supplied AES key; every call builds its own
 * Cipher and keeps no state.
 */
package cn.jiguang.verifysdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * AES/ECB/PKCS5Padding with the 16-character key, as Base64 without line breaks.
     */
    public static String encrypt(String plain, String key16) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes. Sixteen ASCII characters give
        // AES-128; non-ASCII characters take more bytes, and any other length makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
        // PKCS5 padding fills to 16-byte blocks, so a 5-byte input gives 16 bytes and a 16-byte
        // input gives 32.
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
