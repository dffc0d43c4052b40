/*
 * Holds an embedded RSA public key and hex helpers. Loading the class runs initPublicKey, which
 * stores the key text and checks that it decodes into an X.509 RSA public key, ignoring any error.
 */
package com.ct.auth.login;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaPublicKeys {
    public static String publicKey;

    /**
     * Maps 0-9 and A-F to 0 through 15. Any other character, lowercase included, gives -1, which
     * is why hexStringToBytes uppercases first.
     */
    public static byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static void initPublicKey() {
        publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5se07mkN71qsSJHjZ2Z0+Z+4LlLvf2sz7Md38VAa3EmAOvI7vZp3hbAxicL724ylcmisTPtZQhT/9C+25AELqy9PN9JmzKpwoVTUoJvxG4BoyT49+gGVl6s6zo1byNoHUzTfkmRfmC9MC53HvG8GwKP5xtcdptFjAIcgIR7oAWQIDAQAB";
        try {
            validatePublicKey(publicKey);
        } catch (Exception e) {
        }
    }

    /**
     * Turns pairs of hex digits into bytes, e.g. "0a1F" becomes {0x0A, 0x1F}. An odd trailing
     * digit is dropped, and null or "" gives null. A non-hex second digit gives -1, which fills
     * the byte as 0xFF.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        String upperCase = hex.toUpperCase();
        int length = upperCase.length() / 2;
        char[] charArray = upperCase.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = i * 2;
            bytes[i] = (byte) ((hexCharToByte(charArray[index]) << 4) | hexCharToByte(charArray[index + 1]));
        }
        return bytes;
    }

    /**
     * Parses the decoded bytes as an X.509 RSA public key only as a check. The three listed
     * failures are rethrown as plain Exceptions with a message, and any other exception passes
     * through unchanged.
     */
    public static void validatePublicKey(String publicKeyStr) throws Exception {
        try {
            byte[] keyBytes = EncryptUtil.decode(publicKeyStr);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey rsaKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    static {
        initPublicKey();
        publicKey = "";
    }
}
