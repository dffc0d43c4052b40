/*
 * Callback for the result, which is delivered as a single JSON string.
 */
package com.unicom.xiaowo.account.shield;

/**
 * 结果回调: receives the result JSON (resultCode, resultMsg, resultData, traceId, operatorType).
 */
public interface ResultListener {
    void onResult(String result);
}
