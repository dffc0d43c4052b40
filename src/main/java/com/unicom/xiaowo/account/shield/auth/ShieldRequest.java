/*
 * Runs one precheck request under a timeout and reports whichever comes first, the network reply
 * or the timer, through a ResultDispatcher. request creates the dispatcher, replaces any earlier
 * timer with a single-thread scheduler, and then calls sendPrecheck with a newly generated key.
 * The reply handler and the timer both lock on this object and set dispatcher to null after
 * reporting, so only the first of them reaches the caller. The key is kept in a field so the reply
 * can be decrypted with it.
 */
package com.unicom.xiaowo.account.shield.auth;

import android.content.Context;

import com.unicom.xiaowo.account.shield.crypto.TokenUtil;
import com.unicom.xiaowo.account.shield.net.PrecheckCallback;
import com.unicom.xiaowo.account.shield.net.PrecheckClient;
import com.unicom.xiaowo.account.shield.util.Logger;

import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShieldRequest {

    // ----------------------------------- 定义

    private ScheduledExecutorService timeoutExecutor;
    ResultDispatcher dispatcher;
    /**
     * The reply handler reads this field to decrypt the data, so it must match the key sent with
     * that request; a newer request replaces both this key and the dispatcher.
     */
    String key;

    // ----------------------------------- 接口

    interface ResultCallback {
        void onResult(String resultData);
    }

    // ----------------------------------- 逻辑

    final void cancelTimeout() {
        try {
            if(timeoutExecutor != null) {
                // shutdownNow also stops the pending timer task; any exception from it is ignored
                // so that cancelling never fails the caller.
                timeoutExecutor.shutdownNow();
                timeoutExecutor = null;
            }
        } catch (Exception e) {
        }
    }

    private void sendPrecheck(final Context context, int actionType) {
        key = TokenUtil.generateKey();
        final ResultDispatcher requestDispatcher = dispatcher;
        PrecheckClient.getInstance().precheck(context, actionType, key, new PrecheckCallback() {
            @Override
            public void onResult(int resultCode, String resultData) {
                synchronized (ShieldRequest.this) {
                    // Null means the timeout has already reported a failure, and another dispatcher
                    // means a later request has started, so this late reply is dropped.
                    if (dispatcher != requestDispatcher) return;
                    cancelTimeout();

                    if (resultCode == 0) {
                        try {
                            JSONObject respJson = new JSONObject(resultData);
                            // For a body such as {"code":0,"msg":"ok","data":"..."} the success
                            // path runs; optInt returns 0 when code is missing, so a body with no
                            // code also counts as success.
                            int respCode = respJson.optInt("code");
                            String respMsg = respJson.optString("msg");
                            String data = respJson.optString("data");

                            if (respCode == 0) {
                                // The data is decrypted with the key sent in this request and then
                                // URL-decoded as UTF-8; the dispatcher then parses the result as a
                                // JSON object.
                                data = URLDecoder.decode(TokenUtil.decrypt(data, key), "UTF-8");
                                dispatcher.succeed(respMsg, data);
                            } else {
                                dispatcher.failWithTrace(respCode, respMsg, data);
                            }
                        } catch (Exception e) {
                            dispatcher.failWithTrace(10002, "异常" + e.getMessage(), resultData);
                        }
                    } else {
                        // A non-zero transport code, for example 10022 for an empty response, is
                        // passed on with resultData as the message.
                        dispatcher.fail(resultCode, resultData);
                    }
                    // The dispatcher already ignores repeat calls, but clearing the field also
                    // makes a timer that has not yet been cancelled skip its failure report.
                    dispatcher = null;
                }
            }
        });
    }

    public void request(final Context context, int timeout, final int actionType, ResultCallback callback) {
        dispatcher = new ResultDispatcher(callback);
        try {

            cancelTimeout();
            // A new scheduler is created for each request; the task fires after timeout
            // milliseconds unless a reply cancels it first.
            timeoutExecutor = Executors.newScheduledThreadPool(1);
            timeoutExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (ShieldRequest.this) {
                        if (dispatcher != null) {
                            dispatcher.fail(10000, "请求超时");
                            dispatcher = null;
                            cancelTimeout();
                        }
                    }
                }
            }, timeout, TimeUnit.MILLISECONDS);

            sendPrecheck(context, actionType);

        } catch (Exception e) {
            // An exception while arming the timer or starting the request is only logged; the
            // callback is not told.
            Logger.error(e.getMessage());
        }
    }
}
