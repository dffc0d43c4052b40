/*
 * The host subclasses this to hear login page events as a code plus a short text.
 */
package cn.jiguang.verifysdk.api;

/**
 * Login page events: 1 closed, 2 started, 3 privacy clause clicked, 6/7 checkbox checked or
 * unchecked, 8 login button clicked.
 */
public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String content);
}
