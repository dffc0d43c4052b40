/*
 * Fills the authLoginUrl request's JSON body with the app id and a random key; calling a setter
 * again replaces that field's value.
 */
package com.ct.auth.communication.request;

/*
 * 请求鉴权url
 */
public class AuthLoginUrlRequest extends Request {
    public AuthLoginUrlRequest() {
        super("authLoginUrl");
    }

    // 回包加密用的随机串
    public void setRandomKey(String random) {
        put("randomKey", random);
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }
}
