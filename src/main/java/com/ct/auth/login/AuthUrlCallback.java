/*
 * Handles the reply to the auth-URL request. On success it takes the auth URL from the JSON and
 * asks LoginManager to bring up cellular data for it. On any failure it tells the listener and
 * reports the failure against the auth-URL endpoint.
 */
package com.ct.auth.login;

import com.ct.auth.http.ResponseCallback;

import org.json.JSONObject;

// 请求鉴权url回调
public class AuthUrlCallback implements ResponseCallback {
    public final LoginManager loginManager;

    public AuthUrlCallback(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void onSuccess(Object response) {
        try {
            // Expects responseData.data.authUrl. optJSONObject gives null for a missing level, so
            // the next call throws and lands in the catch below; a response that is not a String
            // lands there as well.
            JSONObject dataObject = new JSONObject((String) response).optJSONObject("responseData").optJSONObject("data");
            String authUrl = dataObject.getString("authUrl");
            AuthLogger.log(loginManager.tag, "Get the URL successfully and proceed to the next step");
            loginManager.requestDataNetwork(loginManager.context, authUrl);
        } catch (Exception e) {
            e.printStackTrace();
            AuthLogger.log(loginManager.tag, "Parsing the url Exception:" + ThrowableUtil.stackTraceOf(e));
            loginManager.listener.onGetAccessCodeFail();
            loginManager.reportAccessCodeFailure("获取URL接口请求异常Exception:" + ThrowableUtil.stackTraceOf(e), ApiConstants.AUTH_URL);
        }
    }

    @Override
    public void onFailure(String message) {
        AuthLogger.log(loginManager.tag, "get the url fail");
        loginManager.listener.onGetAccessCodeFail();
        loginManager.reportAccessCodeFailure("获取URL接口调用失败:" + message, ApiConstants.AUTH_URL);
    }
}
