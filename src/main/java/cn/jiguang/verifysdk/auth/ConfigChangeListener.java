/*
 * Watches configuration changes and forwards only real orientation changes to a ViewEventListener,
 * starting from the orientation given at construction.
 */
package cn.jiguang.verifysdk.auth;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Tells the inspector when the screen orientation changes.
 */
public class ConfigChangeListener implements ComponentCallbacks {
    private int orientation;
    private ViewEventListener inspector;

    public ConfigChangeListener(int orientation) {
        this.orientation = orientation;
    }

    public void setInspector(ViewEventListener inspector) {
        this.inspector = inspector;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other configuration changes are ignored. The stored value is updated before notifying,
        // so a repeat of the same orientation is not forwarded again.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            // Without an inspector, the new orientation is still recorded.
            if (inspector != null) {
                inspector.onOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onLowMemory() {
    }
}
