/*
 * Adapts a public PreLoginListener to the internal PreLoginListener2 by passing on code and
 * content and dropping any extra arguments.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.listener.internal.PreLoginListener2;

final class PreLoginCallbackAdapter implements PreLoginListener2 {

    final PreLoginListener listener;

    PreLoginCallbackAdapter(PreLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String content, Object... extras) {
        this.listener.onResult(code, content);
    }
}
