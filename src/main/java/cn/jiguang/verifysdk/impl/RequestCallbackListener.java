package cn.jiguang.verifysdk.impl;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

/**
 * Lets a RequestCallback receive a call's code and message.
 */
class RequestCallbackListener implements VerifyListener {
    private final RequestCallback callback;

    RequestCallbackListener(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String content, String operator) {
        callback.onResult(code, content);
    }
}
