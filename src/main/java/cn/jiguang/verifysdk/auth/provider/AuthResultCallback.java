/*
 * The single callback that every provider call uses, so token, login and prelogin results all
 * share one argument list.
 */
package cn.jiguang.verifysdk.auth.provider;

import android.os.Bundle;

/**
 * A provider's answer: the channel, the carrier's raw response, the SDK code, the operator, the
 * carrier's own code and message, the token or access code, the number, a trace id and extras.
 */
public interface AuthResultCallback {
    /**
     * code and carrierCode are separate ints, so the SDK's code can differ from the carrier's.
     */
    void onResult(String channel, String raw, int code, String operator, int carrierCode, String msg,
                  String tokenOrAccessCode, String number, String traceId, Bundle extras);
}
