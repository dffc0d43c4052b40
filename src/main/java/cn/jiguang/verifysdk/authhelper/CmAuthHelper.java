/*
 * Drives the CM carrier login and token requests through the shared sdk object inherited from
 * CmHelper. loginWithToken stores the pending VerifyCall in loginParams and starts the login,
 * whose result arrives in CmLoginListener; getToken goes straight to the sdk with a
 * CmTokenListener. loginParams and cancelled are shared with the listener and the timeout handler.
 * dispose arms a 2005 timeout for the pending call, and setAuthStatus, dismissLoginPage and cancel
 * clear loginParams so a late timeout is ignored. The cancel paths report only while cancelled is
 * false, which the login listener sets once a real result is in.
 */
package cn.jiguang.verifysdk.authhelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.verifysdk.AuthController;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.auth.CmHelper;
import cn.jiguang.verifysdk.auth.LoginViewInspector;
import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.AuthType;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.test.TestReporter;
import cn.jiguang.verifysdk.util.Logger;

public class CmAuthHelper extends CmHelper {
    private String logo;

    /**
     * The login call still waiting for a result, or null when none is pending; the timeout handler
     * reads it when the 2005 message fires.
     */
    VerifyCall loginParams;
    /**
     * Set true by the login listener after a result arrives and reset to false by loginWithToken;
     * while true, setAuthStatus and dismissLoginPage report nothing.
     */
    boolean cancelled = false;

    /**
     * Bound to the main looper, so the 2005 timeout is handled on the UI thread whichever thread
     * armed it.
     */
    Handler timeoutHandler = new CmTimeoutHandler(this, Looper.getMainLooper());

    private void startLoginAuth(VerifyCall call) {
        // Fails the call at once with 2016 when verification is not available; this check passes
        // false, while checkPreLoginAvailable passes true.
        boolean initResult = VerifyManager.getInstance().isVerifyAvailable(appContext, false);
        if (!initResult) {
            call.sendMessage(2016);
            return;
        }

        // Clears responses left from an earlier attempt on this call and drops any 2005 message
        // queued on the call itself before the login starts.
        call.record.tokenResponses.clear();
        call.removeMessages(2005);
        // When the sdk is not available, no login starts here and nothing is sent.
        if (sdk.isAvailable()) {
            sdk.login(new CmLoginListener(this, call));
        }
    }

    @Override
    public void setAuthStatus(int mode) {
        // Reports a cancel or UI error only for a pending call with no result yet, and loginParams
        // ends null in every case. For mode 6003 the message changes, but the recorded response
        // still carries 6010; other modes keep the call's existing message.
        if (loginParams != null && !cancelled) {
            if (mode == 6002) {
                loginParams.message = "用户取消登录";
            } else if (mode == 6003) {
                loginParams.message = "UI 资源加载异常";
            }

            loginParams.record.detail = "CM";
            loginParams.data = "CM";
            AuthError error = new AuthError("CM");
            error.init("CM", 6010, "用户取消登录", null);
            error.channel = "CM";
            loginParams.record.tokenResponses.add(error);
            loginParams.sendMessage(mode);
        }

        loginParams = null;
    }

    @Override
    public void setController(AuthController controller) {
    }

    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public void getToken(String appId, String secret, VerifyCall call) {
        TestReporter.report(4001, "getToken调用", "CM", "CM");
        call.appId = appId;
        // The call's delayMillis is narrowed to int for the sdk timeout, so 8000L becomes 8000.
        sdk.setInitConfig(appId, secret, (int)call.delayMillis, null);
        sdk.getToken(new CmTokenListener(this, call));
    }

    @Override
    public void dismissLoginPage(boolean anim, RequestCallback callback) {
        // Only a pending LoginAuth call with no result is failed with 6002; the page is dismissed
        // and the auth activity is quit either way.
        if (loginParams != null && loginParams.type == AuthType.LoginAuth && !cancelled) {
            loginParams.message = "用户取消登录";
            AuthError authError = new AuthError("CM");
            authError.init("CM", 6010, "用户取消登录", null);
            authError.channel = "CM";
            loginParams.record.tokenResponses.add(authError);
            loginParams.sendMessage(6002);
        }

        LoginViewInspector.dismiss(anim, callback);
        sdk.dispatch(AuthProvider.ACTION_QUIT_AUTH_ACTIVITY, null);
        loginParams = null;
    }

    @Override
    public boolean isAuthActivity(Activity activity) {
        return (Boolean) sdk.dispatch(AuthProvider.ACTION_IS_AUTH_ACTIVITY, activity);
    }

    @Override
    public void release() {
    }

    @Override
    public void setNumber(String number) {
        if (loginParams != null) {
            loginParams.number = number;
        }

    }

    @Override
    public void loginWithToken(String appId, String secret, VerifyCall call) {
        // Must be assigned before startLoginAuth, so the timeout handler and the cancel paths can
        // find this call, which has no result yet.
        loginParams = call;
        cancelled = false;
        sdk.setConfig(appId, secret, (int)call.delayMillis, null);
        startLoginAuth(call);
    }

    @Override
    public boolean isSupported(Context context) {
        try {
            // Returns true without asking the sdk while CmHelper is not initialized; otherwise the
            // sdk decides whether the auth activity resolves. Any exception, including a failed
            // Boolean cast, yields false.
            return !CmHelper.isInitialized() || (Boolean) sdk.dispatch(AuthProvider.ACTION_CHECK_AUTH_ACTIVITY, context);
        } catch (Throwable e) {
            Logger.exception("UICmAuthHelper", "hasActivityResolves", e);
            return false;
        }
    }

    @Override
    public void stop() {
        if (loginParams != null) {
            // Switches a pending call to mode 1; with no pending call, nothing happens.
            loginParams.setMode(1);
        }

    }

    @Override
    public void cancel() {
        // Drops the pending call without sending anything, so a later 2005 timeout finds
        // loginParams null and does nothing.
        if (loginParams != null) {
            loginParams = null;
        }

    }

    @Override
    public void dispose() {
        if (loginParams != null && loginParams.record != null) {
            // Runs only while a login is pending. It marks the call pending before arming the
            // timeout and starting the record's timing.
            loginParams.markPending();
            // Fails the pending login with 2005 if no response arrives in time
            timeoutHandler.sendEmptyMessageDelayed(2005, loginParams.delayMillis);
            loginParams.record.startTiming();
        }

    }
}
