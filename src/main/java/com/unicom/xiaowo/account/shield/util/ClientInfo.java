/*
 * Process-wide app credentials set by UniAccountHelper.init. Both stay null until then, and
 * CryptoUtil.encodeKey reads the key.
 */
package com.unicom.xiaowo.account.shield.util;

/**
 * 应用信息: the client id is the appId, the sign key is its secret.
 */
public class ClientInfo {
    private static String clientId;
    private static String signKey;

    public static void set(String id, String key) {
        clientId = id;
        signKey = key;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getSignKey() {
        return signKey;
    }
}
