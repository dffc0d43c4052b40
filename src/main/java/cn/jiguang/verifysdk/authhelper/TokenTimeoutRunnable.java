/*
 * Runs AuthCallable on the manager's authExecutor and blocks for up to timeoutMs while it runs.
 * Any failure other than a timeout sends 2001 to the session.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.config.VerifyCall;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class TokenTimeoutRunnable implements Runnable {
    final VerifyManager manager;
    final VerifyCall session;
    final int timeoutMs;

    TokenTimeoutRunnable(VerifyManager manager, VerifyCall session, int timeoutMs) {
        this.manager = manager;
        this.session = session;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        FutureTask task = new FutureTask(new AuthCallable(this.manager, this.session));

        try {
            this.manager.authExecutor.execute(task);
            task.get(this.timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // On timeout the task is cancelled with an interrupt and no code is sent from here.
            // The 2005 message that getToken schedules with the same delay reports the timeout.
            task.cancel(true);
        } catch (Throwable e) {
            this.session.sendMessage(2001);
        }

    }
}
