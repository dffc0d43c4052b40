package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * A login page the SDK opened itself. dispatchResult closes it and then answers the callback.
 */
public interface AuthController {
    void dispatchResult(boolean anim, RequestCallback callback);
}
