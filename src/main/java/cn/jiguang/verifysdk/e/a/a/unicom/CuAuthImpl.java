/*
 * Adapts a carrier account library, reached through UniAccountHelper, to AuthProvider. getInstance
 * builds the shared instance and keeps the helper, and setConfig or setInitConfig store the
 * credentials and timeout. getToken, preGetPhoneInfo and login each call initSdk first and then a
 * helper method whose JSON reply goes to parseResult. Each passes a ParseListener that holds its
 * own success and failure codes (2000/2001, 7000/7001, 6000/6001), so one parser serves all three
 * calls.
 */
package cn.jiguang.verifysdk.e.a.a.unicom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.util.Logger;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CuAuthImpl extends AuthProvider {

    private static volatile AuthProvider instance = null;
    protected static final String authType = CHANNEL_CU;

    private UniAccountHelper helper;
    private static Context appContext;
    private String appId, appSecret;
    private int timeout;
    /**
     * Set once per instance by initSdk, so credentials changed after the first request are not
     * passed to the library again.
     */
    private boolean initialized = false;

    /**
     * If construction throws, instance stays null and the method returns null, so a later call
     * tries again.
     */
    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CuAuthImpl.class) {
                if (instance == null) {
                    try {
                        UniAccountHelper helper = UniAccountHelper.getInstance();
                        CuAuthImpl cu = new CuAuthImpl();
                        cu.helper = helper;
                        CuAuthImpl.appContext = context.getApplicationContext();
                        instance = cu;
                    } catch (NoClassDefFoundError e2) {
                        Logger.debug("CuAuthImpl", "init Did not find cucc sdk " + authType);
                    } catch (Throwable e) {
                        Logger.debug("CuAuthImpl", "init cucc sdk failed:", e);
                    }

                }
            }
        }
        return instance;
    }

    @Override
    public Object dispatch(int type, Object value) {
        // Only ACTION_SET_DEBUG_MODE reaches the helper, and its value must be a Boolean for the cast.
        // Every option is still passed on to super.
        if (ACTION_SET_DEBUG_MODE==type){
            helper.setLogEnable((Boolean)value);
        }
        return super.dispatch(type, value);
    }

    @Override
    public void getToken(final AuthResultCallback callback) {
        Logger.info("CuAuthImpl", "getToken appId: " + appId);
        initSdk();
        // The helper gets the stored timeout, and its reply is mapped to 2000 or 2001 unless
        // parseResult's message rules apply.
        helper.mobileAuth(timeout, new ResultListener() {
            @Override
            public void onResult(String json) {
                parseResult(json, callback, new ParseListener() {
                    @Override
                    public void onRawResult(String data) {
                        Logger.info("CuAuthImpl", "cu getToken = " + data);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("CuAuthImpl", "cu getAccessCode e: " + e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public int successCode() {
                        return 2000;
                    }

                    @Override
                    public int failureCode() {
                        return 2001;
                    }
                });
            }
        });
    }

    @Override
    public void setConfig(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public String getTag() {
        return authType;
    }

    @Override
    public void preGetPhoneInfo(final AuthResultCallback callback) {
        Logger.info("CuAuthImpl", "preGetPhoneInfo appId: " + appId);
        initSdk();
        // Calls helper.login, as login does; only the result codes differ (7000/7001 instead of
        // 6000/6001).
        helper.login(timeout, new ResultListener() {
            @Override
            public void onResult(String json) {
                parseResult(json, callback, new ParseListener() {
                    @Override
                    public void onRawResult(String data) {
                        Logger.info("CuAuthImpl", "cu preGetPhoneInfo = " + data);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("CuAuthImpl", "cu getAccessCode e: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public int successCode() {
                        return 7000;
                    }

                    @Override
                    public int failureCode() {
                        return 7001;
                    }
                });
            }
        });
    }

    @Override
    public void setInitConfig(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public void login(final AuthResultCallback callback) {
        Logger.info("CuAuthImpl", "login appId: " + appId);
        initSdk();
        // Queries the library afresh each time instead of reusing a code cached by
        // preGetPhoneInfo.
        helper.login(timeout, new ResultListener() {
            @Override
            public void onResult(String resultStr) {

                parseResult(resultStr, callback, new ParseListener() {
                    @Override
                    public void onRawResult(String token) {
                        Logger.info("CuAuthImpl", "cu login getLoginToken result: " + token);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("CuAuthImpl", "cu loginAuth login e: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public int successCode() {
                        return 6000;
                    }

                    @Override
                    public int failureCode() {
                        return 6001;
                    }
                });
            }
        });
    }

    /**
     * With a null listener the method returns without calling the callback. Otherwise the raw
     * reply goes to onRawResult first and is also passed to the callback as its second argument.
     */
    final void parseResult(String result, AuthResultCallback callback, ParseListener listener) {
        if (listener == null) {
            Logger.warn("CuAuthImpl", "cu parseResult exception : ParseListener is null ");
            return;
        }
        listener.onRawResult(result);
        try {
            JSONObject resultObj = new JSONObject(result);
            // A missing resultCode becomes -1, which never counts as success.
            int resultCode = resultObj.optInt("resultCode", -1);
            String resultMsg = resultObj.optString("resultMsg");
            String uuid = resultObj.optString("traceId");
            JSONObject res = resultObj.optJSONObject("resultData");

            String accessCode = null;
            String number = null;
            // Without resultData, accessCode and number stay null and reach the callback as null.
            if (res != null) {
                accessCode = res.optString("accessCode");
                number = res.optString("mobile");
            }
            int code = 0;
            // Success needs both resultCode 0 and a non-empty accessCode. For example, resultCode
            // 0 without resultData falls through to the message checks.
            if (resultCode == 0 && !TextUtils.isEmpty(accessCode)) {
                code = listener.successCode();
            } else if (!TextUtils.isEmpty(resultMsg)) {
                // These message matches give 2017 or 6006 whichever call is running; any other
                // message gives the caller's failure code.
                if (resultMsg.contains("验签失败") || resultMsg.contains("应用无效")) {
                    code = 2017;
                } else if (resultMsg.contains("免费登陆失败,无法自动获取登陆凭据")) {
                    code = 6006;
                } else {
                    code = listener.failureCode();
                }
            } else {
                code = listener.failureCode();
            }
            callback.onResult(authType, result, code, null, resultCode, resultMsg, accessCode, number, uuid, null);
            // Runs only after a parsed result; the JSONException path skips it.
            listener.onComplete();

        } catch (JSONException e) {
            listener.onError(e);
            int code = listener.failureCode();
            // A reply that is not JSON gives the caller's failure code with status -1 and empty
            // strings.
            callback.onResult(authType,result, code, "", -1,e.getMessage(), "", "", "", null);
        }
    }

    private void initSdk() {
        Logger.info("CuAuthImpl", "init  cu sdk  == init: " + initialized);
        // Initialises through UniAccountHelper.getInstance with the credentials held at the first
        // request.
        if (!initialized) {
            UniAccountHelper.getInstance().init(appContext, appId, appSecret);
            Logger.debug("CuAuthImpl", "init  cu sdk  == appId: " + appId);
            initialized = true;
        }
    }
}
