/*
 * Hashes UTF-8 text with a named MessageDigest algorithm and renders the bytes as lower-case hex;
 * md5, StringUtil.sha256 and AppSignature.getAppSign all go through these helpers.
 */
package cn.jiguang.verifysdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtil {

    /**
     * MD5 as 32 lower-case hex characters.
     */
    public static String md5(String text) {
        return digest("MD5", text);
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return toHex(bytes);
        } catch (Exception e) {
            // An unavailable algorithm becomes an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff drops sign extension: byte -1 becomes 255 and prints "ff" instead of
            // "ffffffff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
