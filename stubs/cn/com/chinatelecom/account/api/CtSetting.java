/*
 * Stand-in for the CT SDK's CtSetting (cn.com.chinatelecom.account.api): connect, read and total
 * timeouts of a request, in milliseconds.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
    final int connectTimeout;
    final int readTimeout;
    final int totalTimeout;

    public CtSetting(int connectTimeout, int readTimeout, int totalTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
