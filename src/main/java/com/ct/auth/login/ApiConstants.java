/*
 * Holds two endpoint URLs fixed when the class initialises; an unset property gives "", and later
 * property changes are not seen.
 */
package com.ct.auth.login;

/*
 * 接口地址 (HTTPS), read once from the system properties com.ct.auth.authUrl and com.ct.auth.reportUrl
 */
public class ApiConstants {
    public static final String AUTH_URL = System.getProperty("com.ct.auth.authUrl", "");
    public static final String REPORT_URL = System.getProperty("com.ct.auth.reportUrl", "");
}
