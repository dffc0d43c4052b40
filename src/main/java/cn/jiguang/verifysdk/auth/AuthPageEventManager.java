/*
 * Acts as a static gate for login page events. It holds a listener wrapped in a ListenerDispatcher
 * and two flags, all volatile so that a setter on one thread is seen by the notifying thread.
 * Events pass only while the gate is enabled and the page is not closed. setPageClosed(true) mutes
 * the current page, and reset opens the gate for the next one.
 */
package cn.jiguang.verifysdk.auth;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.callback.ListenerDispatcher;

/**
 * Hands login page events to the host's listener while events are enabled and the page is open.
 */
public class AuthPageEventManager {
    private static volatile ListenerDispatcher listener;
    private static volatile boolean enabled = true;
    private static volatile boolean pageClosed = false;

    public static void setListener(AuthPageEventListener eventListener) {
        // A null listener clears the target, which silences all events.
        listener = eventListener == null ? null : new ListenerDispatcher(eventListener, ListenerDispatcher.ListenerType.AUTHPAGEEVENTLISTENER);
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void setPageClosed(boolean closed) {
        pageClosed = closed;
    }

    /**
     * A new page opens: its events are delivered again.
     */
    public static void reset() {
        pageClosed = false;
    }

    public static void notifyEvent(int code, String content) {
        // Read once into a local, so a concurrent setListener(null) cannot null it between the
        // check and the dispatch.
        ListenerDispatcher target = listener;
        if (enabled && target != null && !pageClosed) {
            target.dispatch(code, content);
        }
    }
}
