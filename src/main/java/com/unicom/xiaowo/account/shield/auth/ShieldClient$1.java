package com.unicom.xiaowo.account.shield.auth;

import com.unicom.xiaowo.account.shield.ResultListener;

/**
 * Forwards ShieldRequest results to a ResultListener, passing the JSON string through unchanged.
 */
class ShieldClient$1 implements ShieldRequest.ResultCallback {
    final ShieldClient owner;
    final ResultListener listener;

    ShieldClient$1(ShieldClient shieldClient, ResultListener listener) {
        owner = shieldClient;
        this.listener = listener;
    }

    @Override
    public void onResult(String resultData) {
        listener.onResult(resultData);
    }
}
