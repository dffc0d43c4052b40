/*
 * Runs one login or prelogin call on an executor thread through runCall. Any throwable escaping it
 * is sent as the call's failure code, 6001 for a login and 7001 otherwise.
 */
package cn.jiguang.verifysdk.impl;

import cn.jiguang.verifysdk.config.AuthType;
import cn.jiguang.verifysdk.config.VerifyCall;

/**
 * Runs a login or prelogin call on the executor.
 */
class CallTask implements Runnable {
    private final BaseVerifyManager manager;
    private final VerifyCall session;

    CallTask(BaseVerifyManager manager, VerifyCall session) {
        this.manager = manager;
        this.session = session;
    }

    @Override
    public void run() {
        try {
            manager.runCall(session);
        } catch (Throwable t) {
            session.sendMessage(session.type == AuthType.LoginAuth ? 6001 : 7001);
        }
    }
}
