/*
 * Makes the per-request reply key and decrypts the reply with it. The key is 16 characters drawn
 * from a 62-character set, so its UTF-8 form is 16 bytes, which fits AES-128; decrypt uses those
 * same bytes.
 */
package com.unicom.xiaowo.account.shield.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应答密钥: a fresh 16-character key for each request; the reply data is AES/CBC with it and a zero IV.
 */
public class TokenUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String generateKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(new byte[16]));
        // Base64.DEFAULT accepts line breaks in data. A wrong key usually fails the padding check,
        // and doFinal then throws.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
