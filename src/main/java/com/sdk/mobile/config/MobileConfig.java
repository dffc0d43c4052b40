/*
 * Request defaults: BaseAuth joins the path to SDKManager's host to build the URL and uses the
 * timeout when none is given.
 */
package com.sdk.mobile.config;

public class MobileConfig {
    // Path of the oauth API below SDKManager's host.
    public String path = "/oauth/code";
    // Connect and read timeout in milliseconds when the caller gives none.
    public int timeout = 10000;
}
