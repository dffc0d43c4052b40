/*
 * Both methods carry seq, the request id, so a result can be matched to the request that caused
 * it.
 */
package com.sdk.listener;

/**
 * Result of one request. onSuccess gets every reply the server sent, code 0 or not; onFailed a
 * request that got no usable reply.
 */
public interface AuthListener {
    void onSuccess(int code, String msg, int status, Object obj, String seq);

    void onFailed(int code, int status, String msg, String seq);
}
