package com.ct.auth.communication.request;

/*
 * 请求鉴权url
 */
public class AuthLoginUrlRequest extends Request {
    public AuthLoginUrlRequest() {
        super("authLoginUrl");
    }

    // 回包加密用的随机串
    public void a(String random) {
        put("randomKey", random);
    }

    public void b(String appId) {
        put("appId", appId);
    }
}
