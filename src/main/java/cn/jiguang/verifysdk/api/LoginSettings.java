/*
 * Holds the options a login call reads: whether the page closes itself, a timeout and a page event
 * listener. The fields start at true, 10000 and null, and change only through the setters.
 */
package cn.jiguang.verifysdk.api;

/**
 * Options of loginAuthWithSettings. The page closes itself after login unless autoFinish is false.
 */
public class LoginSettings {
    private boolean autoFinish = true;
    /**
     * Starts at 10000. The setter accepts any int, zero and negative values included, without a
     * check.
     */
    private int timeout = 10000;
    /**
     * Null until set, and nothing here requires it to be set.
     */
    private AuthPageEventListener authPageEventListener;

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public AuthPageEventListener getAuthPageEventListener() {
        return authPageEventListener;
    }

    public void setAuthPageEventListener(AuthPageEventListener authPageEventListener) {
        this.authPageEventListener = authPageEventListener;
    }
}
