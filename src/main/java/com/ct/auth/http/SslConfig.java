/*
 * Supplies the default SSLContext; NoSuchAlgorithmException propagates to the caller.
 */
package com.ct.auth.http;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SslConfig {
    // The platform's default trust.
    public static SSLContext getContext() throws NoSuchAlgorithmException {
        return SSLContext.getDefault();
    }
}
