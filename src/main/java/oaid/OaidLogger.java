package oaid;

import android.util.Log;

/**
 * Logs under one tag only when the debug flag is set; throwables go to warning level with their
 * trace, other messages to debug.
 */
public final class OaidLogger {
    private static boolean debugEnabled;

    public static void log(Object message) {
        if (!debugEnabled) {
            return;
        }
        if (message instanceof Throwable) {
            Log.w("OAID", (Throwable) message);
        } else {
            Log.d("OAID", message.toString());
        }
    }
}
