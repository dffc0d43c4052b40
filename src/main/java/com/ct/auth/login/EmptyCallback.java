/*
 * Callback that ignores both outcomes and the LoginManager passed in; reportAccessCodeFailure uses
 * it so the result of a report is dropped.
 */
package com.ct.auth.login;

import com.ct.auth.http.ResponseCallback;

public class EmptyCallback implements ResponseCallback {
    public EmptyCallback(LoginManager loginManager) {
    }

    @Override
    public void onSuccess(Object response) {
    }

    @Override
    public void onFailure(String message) {
    }
}
