/*
 * Stand-in for the CM carrier SDK's AuthThemeConfig (com.cmic.sso.sdk): the look of its login page.
 * The stand-in's page has one look, so the config only carries its default.
 */
package com.cmic.sso.sdk;

public class AuthThemeConfig {

    AuthThemeConfig() {
    }

    public static class Builder {
        public AuthThemeConfig build() {
            return new AuthThemeConfig();
        }
    }
}
