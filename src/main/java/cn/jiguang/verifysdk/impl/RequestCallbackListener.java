/*
 * Lets a RequestCallback serve as a VerifyListener by passing on the code and content and dropping
 * the operator. preLogin wraps the host's callback in it when one is given.
 */
package cn.jiguang.verifysdk.impl;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

/**
 * Lets a RequestCallback receive a call's code and message.
 */
public class RequestCallbackListener implements VerifyListener {
    private final RequestCallback callback;

    public RequestCallbackListener(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String content, String operator) {
        callback.onResult(code, content);
    }
}
