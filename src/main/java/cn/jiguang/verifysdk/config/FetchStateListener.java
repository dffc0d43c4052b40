/*
 * Callbacks bracketing a remote config request, handed to ConfigRequest.execute.
 */
package cn.jiguang.verifysdk.config;

public interface FetchStateListener {
    void onStart();
    void onEnd();
}
