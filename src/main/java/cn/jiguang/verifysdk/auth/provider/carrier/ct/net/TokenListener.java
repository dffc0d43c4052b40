/*
 * Receives the end of a CT token fetch: either a failure code with a message, or a result.
 */
package cn.jiguang.verifysdk.auth.provider.carrier.ct.net;

public interface TokenListener {
    void onFail(int code, String msg);

    void onResult(int code, String token, String msg, String operator);
}
