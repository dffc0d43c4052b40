/*
 * Wraps VerifyManager.requestToken with isCheck true in a Callable, so a FutureTask can run it on
 * an executor and wait for it with a timeout. The result is always true.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.config.VerifyCall;

import java.util.concurrent.Callable;

class AuthCallable implements Callable {
    final VerifyManager manager;
    private VerifyCall session;

    AuthCallable(VerifyManager manager, VerifyCall session) {
        this.manager = manager;
        this.session = session;
    }

    public Boolean callAuth() {
        this.manager.requestToken(true, this.session);
        return true;
    }

    @Override
    public Object call() {
        return this.callAuth();
    }
}
