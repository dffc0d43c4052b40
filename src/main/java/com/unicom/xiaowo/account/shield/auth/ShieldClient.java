/*
 * Starts each request on a new ShieldRequest and passes its results to the public ResultListener
 * through ResultForwarder, so overlapping calls never share a request.
 */
package com.unicom.xiaowo.account.shield.auth;

import android.content.Context;

import com.unicom.xiaowo.account.shield.ResultListener;

/**
 * Runs each call on its own ShieldRequest, which holds one request at a time. ResultForwarder passes
 * the result on.
 */
public class ShieldClient {

    public void request(Context context, int timeout, int actionType, ResultListener listener) {
        new ShieldRequest().request(context, timeout, actionType, new ResultForwarder(this, listener));
    }

    /**
     * Forwards ShieldRequest results to a ResultListener, passing the JSON string through unchanged.
     */
    static class ResultForwarder implements ShieldRequest.ResultCallback {
        final ShieldClient owner;
        final ResultListener listener;

        ResultForwarder(ShieldClient shieldClient, ResultListener listener) {
            owner = shieldClient;
            this.listener = listener;
        }

        @Override
        public void onResult(String resultData) {
            // Runs on whatever thread ShieldRequest reports from; no thread switch happens here.
            listener.onResult(resultData);
        }
    }
}
