/*
 * Passes each code, content and operator unchanged to the ListenerDispatcher. When built with a
 * manager, as startLogin does and preLogin doesn't, a code other than 6000 clears authPageShowing
 * first, so the flag is already off when the host hears the result.
 */
package cn.jiguang.verifysdk.impl;

import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.callback.ListenerDispatcher;

/**
 * Hands a call's result to the host's listener. For a login, any result but 6000 also means no
 * login page stays open.
 */
class DispatchListener implements VerifyListener {
    private final BaseVerifyManager manager;
    private final ListenerDispatcher callback;

    DispatchListener(BaseVerifyManager manager, ListenerDispatcher callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String content, String operator) {
        if (manager != null && code != 6000) {
            manager.authPageShowing.set(false);
        }
        callback.dispatch(code, content, operator);
    }
}
