/*
 * Declares the contract every carrier bridge implements. Credentials arrive through setConfig and
 * setInitConfig. getToken, login and preGetPhoneInfo then each answer through an
 * AuthResultCallback. dispatch carries the numbered side actions and returns null unless a bridge
 * overrides it, and isAvailable defaults to true.
 */
package cn.jiguang.verifysdk.auth.provider;

import android.os.Bundle;

/**
 * Base of the carrier SDK bridges. Each provider serves one channel of the config, named by its
 * tag.
 */
public abstract class AuthProvider {
    /**
     * Action codes for dispatch; AuthHelper.clearCache sends ACTION_CLEAR_CACHE with null params.
     */
    public static final int ACTION_SET_DEBUG_MODE = 1;
    public static final int ACTION_CLEAR_CACHE = 2;
    public static final int ACTION_GET_NETWORK_TYPE = 3;
    public static final int ACTION_QUIT_AUTH_ACTIVITY = 4;
    public static final int ACTION_CHECK_AUTH_ACTIVITY = 5;
    public static final int ACTION_IS_AUTH_ACTIVITY = 6;

    /**
     * Operator codes, matching the strings that AuthHelperManager.getHelper and PreLoginCache
     * compare against.
     */
    public static final String OPERATOR_CM = "CM";
    public static final String OPERATOR_CT = "CT";
    public static final String OPERATOR_CU = "CU";

    /**
     * Channel tags are the keys of AuthHelper.providers. The CM and CU tags equal operator codes,
     * so the same string can mean either a channel or an operator.
     */
    public static final String CHANNEL_CM = "CM";
    public static final String CHANNEL_CT2 = "CT2";
    public static final String CHANNEL_CT3 = "CT3";
    public static final String CHANNEL_CU = "CU";
    public static final String CHANNEL_CU2 = "CU2";
    /**
     * The channel whose login hands out the access code cached by its prelogin.
     */
    public static final String CU_CHANNEL = CHANNEL_CU2;

    /**
     * Static and not volatile, shared by every provider; it starts false.
     */
    public static boolean enabled;

    public Object dispatch(int action, Object params) {
        return null;
    }

    public boolean isAvailable() {
        return true;
    }

    public abstract String getTag();

    /**
     * Credentials for prelogin and login.
     */
    public abstract void setConfig(String appId, String secret, int timeout, Bundle args);

    /**
     * Credentials for the token request.
     */
    public abstract void setInitConfig(String appId, String secret, int timeout, Bundle args);

    public abstract void getToken(AuthResultCallback callback);

    public abstract void login(AuthResultCallback callback);

    public abstract void preGetPhoneInfo(AuthResultCallback callback);
}
