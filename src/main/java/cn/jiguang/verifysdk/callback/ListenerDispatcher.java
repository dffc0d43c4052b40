/*
 * Wraps one listener object with a declared ListenerType and forwards result codes to it. dispatch
 * calls a callback only when the declared type and the object's runtime class agree. A null
 * listener or any mismatch drops the call without error. Verify listeners receive an operator
 * string, pre-login listeners receive every extra argument, and auth-page listeners receive only
 * the code and content.
 */
package cn.jiguang.verifysdk.callback;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.listener.internal.PreLoginListener2;

public class ListenerDispatcher {

    private Object listener;
    private ListenerType type;

    public ListenerDispatcher(Object listener, ListenerType type) {
        this.listener = listener;
        this.type = type;
    }

    public Object getListener() {
        return listener;
    }

    public void dispatch(int code, String content, Object... data) {
        if (listener != null) {
            if (ListenerType.VERIFYLISTENER == type && listener instanceof VerifyListener) {
                String operator = null;
                // Only a String first element becomes the operator, so dispatch(0, "ok", 5) passes
                // null.
                if (data != null && data.length >= 1 && data[0] != null && data[0] instanceof String) {
                    operator = (String) data[0];
                }
                ((VerifyListener) listener).onResult(code, content, operator);
            } else if (ListenerType.PRELOGINLISTENERBASE == type && listener instanceof PreLoginListener2) {
                ((PreLoginListener2) listener).onResult(code, content, data);
            } else if (ListenerType.AUTHPAGEEVENTLISTENER == type && listener instanceof AuthPageEventListener) {
                ((AuthPageEventListener) listener).onEvent(code, content);
            }
        }
    }

    /**
     * Each constant selects one branch of dispatch.
     */
    public static enum ListenerType {
        VERIFYLISTENER,
        PRELOGINLISTENERBASE,
        AUTHPAGEEVENTLISTENER
    }
}
