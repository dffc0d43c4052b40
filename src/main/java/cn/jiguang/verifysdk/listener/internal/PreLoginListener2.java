/*
 * Declares a callback for a result code, content and any extra values.
 */
package cn.jiguang.verifysdk.listener.internal;

public interface PreLoginListener2 {
    void onResult(int code, String content, Object... extras);
}
