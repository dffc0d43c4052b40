/*
 * Receives getToken results. It clears the manager's tokenRequesting flag before handing code,
 * token and operator to the dispatcher, so a later getToken is no longer refused with 2008.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.callback.ListenerDispatcher;

class GetTokenCallback implements VerifyListener {
    final VerifyManager manager;
    final ListenerDispatcher callback;

    GetTokenCallback(VerifyManager manager, ListenerDispatcher callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String token, String operator) {
        this.manager.tokenRequesting = false;
        this.callback.dispatch(code, token, operator);
    }
}
