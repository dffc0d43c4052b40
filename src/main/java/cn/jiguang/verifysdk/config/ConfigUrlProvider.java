/*
 * Returns the JVM system property as it is, or null when it is unset.
 */
package cn.jiguang.verifysdk.config;

/**
 * Address of the config server, from the setting verify.config.url.
 */
class ConfigUrlProvider {

    static String getUrl() {
        return System.getProperty("verify.config.url");
    }
}
