/*
 * Single-method callback through which a verification outcome reaches the caller.
 */
package cn.jiguang.verifysdk.api;

/**
 * Result of getToken and loginAuth: the code, the token or message, and the operator (CM, CT, CU).
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
