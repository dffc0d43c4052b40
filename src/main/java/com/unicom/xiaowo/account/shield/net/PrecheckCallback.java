/*
 * Single-method callback with the outcome of one earlier request.
 */
package com.unicom.xiaowo.account.shield.net;

/**
 * 前置请求回调: 0 with the response body, or an error code with its message.
 */
public interface PrecheckCallback {
    void onResult(int resultCode, String resultData);
}
