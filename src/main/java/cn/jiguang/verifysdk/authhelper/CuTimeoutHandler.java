/*
 * Runs on the given Looper and turns the helper's 2005 message into a timeout for the session. It
 * shares helper.lock, session, isFinished and verifyListener with the CU listeners.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

    /**
     * Timeout handler; only 2005 with a live, unfinished session acts. Under lock the listener is
     * notified once and cleared, then 2005 goes to the session.
     */
    class CuTimeoutHandler extends Handler {
        final UiCuAuthHelper helper;

        CuTimeoutHandler(UiCuAuthHelper uiCuAuthHelper, Looper looper) {
            super(looper);
            helper = uiCuAuthHelper;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // isFinished is read outside the lock. A login result that has already set it makes
            // this message do nothing.
            if (message.what == 2005 && helper.session != null && !helper.isFinished) {
                synchronized (helper.lock) {
                    if (helper.verifyListener != null) {
                        helper.verifyListener.onResult(0, "", "");
                        helper.verifyListener = null;
                    }
                    // session is read again inside the lock, so a session cleared meanwhile is not
                    // messaged.
                    if (helper.session != null) {
                        helper.session.sendMessage(2005);
                    }
                }
            }
        }
    }
