package com.unicom.xiaowo.account.shield.auth;

import android.content.Context;

import com.unicom.xiaowo.account.shield.ResultListener;

/**
 * Runs each call on its own ShieldRequest, which holds one request at a time. ShieldClient$1 passes
 * the result on; this class must declare no anonymous classes, whose class files would clash with it.
 */
public class ShieldClient {

    public void request(Context context, int timeout, int actionType, ResultListener listener) {
        new ShieldRequest().request(context, timeout, actionType, new ShieldClient$1(this, listener));
    }
}
