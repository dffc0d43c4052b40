/*
 * Bridges a carrier one-tap sign-in library to the AuthProvider contract through one shared
 * instance. getInstance configures SDKManager and builds that instance. setConfig or setInitConfig
 * then store the credentials in static fields and the timeout on the instance, and this must
 * happen before getToken or preGetPhoneInfo. Each of those two calls re-runs SDKManager.init and
 * then calls the library asynchronously. Both callbacks map the library's code and status onto SDK
 * result codes and store any access code on the instance, and login hands that stored code out
 * once and then clears it.
 */
package cn.jiguang.verifysdk.e.a.a.mobile;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.util.Logger;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;

import org.json.JSONObject;

public class Cu2AuthImpl extends AuthProvider {

    /**
     * Volatile with double-checked locking, so a thread that reads a non-null value sees a fully
     * built object.
     */
    private static volatile AuthProvider instance = null;
    protected static final String authType = CHANNEL_CU2;

    public String accessCode;
    /**
     * Static, so every instance shares the credentials last set; SDKManager.init reads them on
     * each request.
     */
    public static String appId, appSecret;
    protected int timeout;
    protected static Context appContext;

    /**
     * Returns null when OauthManager yields null or when creation throws, for example
     * NoClassDefFoundError when the library is absent. Nothing is cached in those cases, so a
     * later call tries again.
     */
    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (Cu2AuthImpl.class) {
                if (instance == null) {
                    OauthManager oauthManager = OauthManager.getInstance(context);
                    if (oauthManager == null) {
                        return null;
                    }

                    try {
                        SDKManager.setUseCache(false);
                        SDKManager.setDebugHead(true);
                        SDKManager.setTestHost("https://auth.wosms.cn");

                        Cu2AuthImpl cu = new Cu2AuthImpl();
                        // The application context is set before the volatile write of instance, so
                        // a thread that sees the instance also sees this context.
                        appContext = context.getApplicationContext();
                        instance = cu;
                    } catch (NoClassDefFoundError e2) {
                        Logger.info("Cu2AuthImpl", "init Did not find cucc sdk " + authType);
                    } catch (Throwable e) {
                        Logger.debug("Cu2AuthImpl", "init cucc sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public void getToken(final AuthResultCallback callback) {
        // Init runs on every request with the current static credentials, so a later setConfig
        // takes effect on the next call.
        SDKManager.init(appContext, appId, appSecret);
        OauthManager oauthManager = OauthManager.getInstance(appContext);
        oauthManager.getAuthoriseCode(this.timeout, new CallBack() {

            @Override
            public void onSuccess(int code, String msg, int status, Object result, String sequence) {
                try {
                    Logger.info("Cu2AuthImpl", "cucc getToken onSuccess:" + "code: " + code + " status:" + status + " msg:" + msg + " response:" + result + " seq:" + sequence);
                    String accessCode = "";
                    int resultCode = -1;
                    // Code 0 gives 2000 with accessCode read from the JSON result. Any other code
                    // gives 2001, or 2017 when status is 101006; for example code 1 with status
                    // 101006 gives 2017.
                    if (code == 0) {
                        resultCode = 2000;
                        // If result is not JSON text or is null, the exception goes to the catch,
                        // which reports 2001 with status -1.
                        JSONObject resultContent = new JSONObject(result.toString());
                        accessCode = resultContent.optString("accessCode");
                    } else {
                        resultCode = 2001;
                        if (101006 == status) {
                            resultCode = 2017;
                        }
                    }

                    // Written on failure too, as an empty string, so login cannot hand out a code
                    // left over from an earlier request.
                    Cu2AuthImpl.this.accessCode = accessCode;
                    callback.onResult(Cu2AuthImpl.authType, "", resultCode, null,status,msg, accessCode, "", sequence, null);
                } catch (Throwable e) {
                    Logger.debug("Cu2AuthImpl", "cucc getToken e: ", e);
                    callback.onResult(Cu2AuthImpl.authType, "", 2001, "",-1,e.getMessage(), "", "", "", null);
                }
            }

            @Override
            public void onFailed(int code, int status, String msg, String sequence) {
                try {
                    Logger.info("Cu2AuthImpl", "cucc getToken onFailed:" + "code: " + code + " status:" + status + " msg:" + msg + " seq:" + sequence);

                    // Uses the same mapping as a non-zero code in onSuccess: 2001, or 2017 for
                    // status 101006.
                    int resultCode = 2001;
                    if (101006 == status) {
                        resultCode = 2017;
                    }
                    String number = "";
                    callback.onResult(Cu2AuthImpl.authType, "", resultCode,null, status,msg, "",number, sequence, null);

                } catch (Throwable e) {
                    Logger.debug("Cu2AuthImpl", "cucc getToken onFailed: ", e);
                    callback.onResult(Cu2AuthImpl.authType, "", 2001,"",-1,e.getMessage(), "", "", "", null);
                }
            }
        });
    }

    @Override
    public void setConfig(String appId, String appSecret, int timeout, Bundle extra) {

        Cu2AuthImpl.appId = appId;
        Cu2AuthImpl.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public String getTag() {
        return authType;
    }

    @Override
    public void preGetPhoneInfo(final AuthResultCallback callback) {
        SDKManager.init(appContext, appId, appSecret);

        UiOauthManager uiOauthManager = UiOauthManager.getInstance(appContext);
        // Uses UiOauthManager instead of OauthManager. On success it yields 7000 and also passes
        // the fakeMobile field as the number argument.
        uiOauthManager.login(this.timeout, new CallBack() {
            @Override
            public void onSuccess(int code, String msg, int status, Object result, String sequence) {
                try {
                    Logger.info("Cu2AuthImpl", "cucc preGetPhoneInfo onSuccess:" + "code: " + code + " status:" + status + " msg:" + msg + " response:" + result + " seq:" + sequence);

                    int resultCode = -1;
                    String accessCode = "";
                    String number = "";
                    if (code == 0) {
                        JSONObject resultContent = new JSONObject(result.toString());
                        resultCode = 7000;
                        accessCode = resultContent.optString("accessCode");
                        number = resultContent.optString("fakeMobile");
                    } else {
                        // Status 101006 gives 2017, as in getToken; every other failure gives
                        // 7001.
                        if (101006 == status) {
                            resultCode = 2017;
                        } else {
                            resultCode = 7001;
                        }
                    }
                    // Replaces the stored code whatever the outcome, as getToken does.
                    Cu2AuthImpl.this.accessCode = accessCode;
                    callback.onResult(Cu2AuthImpl.authType, "", resultCode,null, status,msg, accessCode,number, sequence, null);
                } catch (Throwable e) {
                    Logger.debug("Cu2AuthImpl", "cucc preGetPhoneInfo e: ", e);
                    callback.onResult(Cu2AuthImpl.authType, "", 7001, "",-1,e.getMessage(), "", "", "", null);
                }
            }

            @Override
            public void onFailed(int code, int status, String msg, String sequence) {
                try {
                    Logger.info("Cu2AuthImpl", "cucc preGetPhoneInfo onFailed:" + "code: " + code + " status:" + status + " msg:" + msg + " seq:" + sequence);
                    int resultCode = 7001;
                    if (101006 == status) {
                        resultCode = 2017;
                    }
                    String number = "";
                    callback.onResult(Cu2AuthImpl.authType, "", resultCode, null,status,msg, "", number, sequence, null);
                } catch (Throwable e) {
                    Logger.debug("Cu2AuthImpl", "cucc preGetPhoneInfo onFailed: ", e);
                    callback.onResult(Cu2AuthImpl.authType, "", 7001,"",-1,e.getMessage(), "", "", "", null);
                }
            }
        });

    }

    @Override
    public void setInitConfig(String appId, String appSecret, int timeout, Bundle extra) {

        // Same effect as setConfig, and extra is ignored here too.
        Cu2AuthImpl.appId = appId;
        Cu2AuthImpl.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public void login(final AuthResultCallback callback) {

        // login makes no library call. It spends the code saved by the latest getToken or
        // preGetPhoneInfo, and a null or empty code gives 6006 with status 100 and a fixed
        // message.
        if (null == accessCode || "".equals(accessCode)) {
            callback.onResult(Cu2AuthImpl.authType, "",6006,null,100,"预取号过期", "", "", "", null);
        } else {
            String token = accessCode;
            // Cleared before the callback, so a second login without a new request gets 6006.
            accessCode = null;
            callback.onResult(Cu2AuthImpl.authType, "", 6000,null,100,"成功", token, "", "", null);
        }
    }
}
