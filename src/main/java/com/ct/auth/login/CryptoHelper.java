/*
 * Creates random alphanumeric strings and decrypts Base64 AES data with such a string as the key.
 * A string generated here and sent with a request can then decrypt that request's reply.
 */
package com.ct.auth.login;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared SecureRandom serves all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS (26 upper, 26 lower, 10
            // digits).
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * AES/CBC/PKCS5Padding of Base64 data; the key is the UTF-8 bytes of the random string, the IV
     * 16 zero bytes.
     */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes or init throws; randomString(16) gives
        // 16 ASCII bytes and so AES-128.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        // Base64.DEFAULT accepts line breaks in the input. A wrong key or corrupt data makes
        // doFinal throw, and the exception reaches the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
