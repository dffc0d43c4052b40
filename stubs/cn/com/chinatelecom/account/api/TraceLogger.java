/*
 * Stand-in for the CT SDK's TraceLogger (cn.com.chinatelecom.account.api): where the SDK logs.
 */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message, Throwable throwable);
}
