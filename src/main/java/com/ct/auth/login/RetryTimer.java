package com.ct.auth.login;

import android.os.CountDownTimer;

public class RetryTimer extends CountDownTimer {

    public final LoginManager loginManager;

    public RetryTimer(LoginManager loginManager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.loginManager = loginManager;
    }

    /**
     * Nothing happens per tick; only the final callback matters.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Restarts the whole login with the saved appId, which also generates a fresh randomKey.
        loginManager.startLogin(loginManager.appId);
    }
}
