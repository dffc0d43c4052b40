/*
 * Receives the result of CtAuth.startAuth: an access code with the number on success, or a failure
 * with no detail.
 */
package com.ct.auth;

public interface GetAccessCodeListener {
    void onGetAccessCodeSucc(String accessCode, String number);

    void onGetAccessCodeFail();
}
