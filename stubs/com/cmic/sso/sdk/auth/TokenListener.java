/*
 * Stand-in for the CM carrier SDK's TokenListener (com.cmic.sso.sdk.auth): receives each answer.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onResult(boolean isUiSdk, int flag, JSONObject result);
}
