/*
 * Implemented by CtLoginActivity, which registers itself with its helper so the helper can close
 * the page.
 */
package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * A login page the SDK opened itself. dismissLoginPage closes it and then answers the callback.
 */
public interface AuthController {
    void dismissLoginPage(boolean anim, RequestCallback callback);
}
