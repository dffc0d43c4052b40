/*
 * Receiver of orientation changes, fed by ConfigChangeListener with the new Configuration
 * orientation value.
 */
package cn.jiguang.verifysdk.auth;

public interface ViewEventListener {
    void onOrientationChanged(int orientation);
}
