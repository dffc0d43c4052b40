/*
 * Derives an SSLSocketFactory from a given SSLContext, such as the one from SslConfig.
 */
package com.ct.auth.http;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslUtil {
    public static SSLSocketFactory createSocketFactory(SSLContext context) {
        return context.getSocketFactory();
    }
}
