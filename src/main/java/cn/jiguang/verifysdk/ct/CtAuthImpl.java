/*
 * Wraps the CtAuth SDK and the CtAuthor token helper behind the AuthProvider interface as a lazily
 * built singleton. Two credential sets are kept. setInitConfig feeds getToken, which initialises
 * CtAuthor and requests a token. setConfig feeds preGetPhoneInfo, which initialises CtAuth and
 * runs a prelogin. The prelogin stores accessCode, operatorType and gwAuth on the instance, and
 * login consumes these without a further request, so login depends on an earlier successful
 * preGetPhoneInfo. Results map to 2000/2001 for tokens, 7000/7001 for prelogin and 6000/6006 for
 * login, with configInvalidCodes giving 2017 and 30901 giving 6006.
 */
package cn.jiguang.verifysdk.ct;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;
import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.auth.provider.carrier.ct.net.TokenListener;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 中国电信认证 sdk 实现
 */
public class CtAuthImpl extends AuthProvider {

  protected static final String authTag = CHANNEL_CT2;

  private static AuthProvider instance;
  protected static Context appContext;
  private CtAuth ctAuth;
  public CtAuthor tokenHelper;

  protected int initTimeout;
  protected int timeout;

  private String appId;
  private String appSecret;

  private String initAppId;
  private String initAppSecret;

  /**
   * These fields are written by the prelogin callback, then read and cleared by login.
   */
  String accessCode;
  String operatorType;
  String gwAuth;

  /**
   * Result codes that both getToken and the prelogin report as 2017. The elements are boxed
   * Integers, so contains with an int argument matches after autoboxing.
   */
  public static final List configInvalidCodes = new ArrayList() {
    {
      int[] codes = new int[]{-6, -20005, -20006};
      for (int code : codes) {
        add(code);
      }
    }
  };

  public static AuthProvider getInstance(Context context) {
    if (instance == null) {
      synchronized (CtAuthImpl.class) {
        if (instance == null) {
          try {
            CtAuth api = CtAuth.getInstance();
            CtAuthor helper = CtAuthor.getInstance();
            CtAuthImpl impl = new CtAuthImpl();
            impl.tokenHelper = helper;
            impl.ctAuth = api;
            appContext = context.getApplicationContext();
            instance = impl;
          } catch (NoClassDefFoundError err) {
            Logger.debug("Ct2AuthImpl", "init Did not find ct sdk " + authTag);
          } catch (Throwable t) {
            Logger.verboseWithCause("Ct2AuthImpl", "init ct sdk failed:", t);
          }
        }
      }
    }
    return instance;
  }

  @Override
  public String getTag() {
    return authTag;
  }

  @Override
  public void setConfig(String appId, String appSecret, int timeout, Bundle args) {
    this.appId = appId;
    this.appSecret = appSecret;
    this.timeout = timeout;
  }

  @Override
  public void setInitConfig(String appId, String appSecret, int timeout, Bundle args) {
    this.initAppId = appId;
    this.initAppSecret = appSecret;
    this.initTimeout = timeout;
  }

  @Override
  //请求取号
  public void getToken(final AuthResultCallback callback) {
    Logger.debug("Ct2AuthImpl", "getToken appId: " + initAppId);
    // The helper is initialised on every token request with the init credentials, not the ones
    // from setConfig.
    tokenHelper.init(appContext, initAppId, initAppSecret);

    tokenHelper.requestToken(new TokenListener() {
      @Override
      public void onFail(int code, String msg) {
        Logger.debug("Ct2AuthImpl", "onFail code:" + code + ",msg:" + msg);
        // Failures reported by the helper go straight out as 2001, carrying the helper's code and
        // message.
        callback.onResult(authTag, "", 2001, "", code, msg, "", "", "", null);
      }

      @Override
      public void onResult(int stateCode, String tokenResponse, String traceId, String carrier) {
        Logger.debug("Ct2AuthImpl", "ct getToken code=" + stateCode + " message="
            + traceId + " operator=" + carrier);
        boolean isSuccess = stateCode == 0 && OPERATOR_CT.equals(carrier) && !TextUtils.isEmpty(tokenResponse);
        // Success needs state 0, carrier equal to OPERATOR_CT and a non-empty token. Otherwise -6,
        // -20005 or -20006 give 2017, 30901 gives 6006, and any other state gives 2001. For
        // example, state 0 with carrier OPERATOR_CM still yields 2001.
        int finalCode = isSuccess ? 2000 : configInvalidCodes.contains(stateCode) ? 2017 : stateCode == 30901 ? 6006 : 2001;
        callback.onResult(authTag, "", finalCode, carrier, stateCode, traceId, tokenResponse, "", "", null);
      }
    });
  }

  @Override
  public void preGetPhoneInfo(final AuthResultCallback callback) {
    Logger.debug("Ct2AuthImpl", "preGetPhoneInfo appId: " + appId);

    //Prelogin, authorization settings
    ctAuth.init(appContext, appId, appSecret, new TraceLogger() {
      @Override
      public void debug(String tag, String message) {
        Logger.debug(tag, message);
      }

      @Override
      public void info(String tag, String message) {
        Logger.info(tag, message);
      }

      @Override
      public void warn(String tag, String message, Throwable throwable) {
        Logger.warn(tag, message + " throwable = " + throwable.getMessage());
      }
    });

    CtSetting ctSetting = new CtSetting(10000, 10000, 20000);
    //prelogin callback
    ResultListener listener = new ResultListener() {
      @Override
      public void onResult(String response) {
        try {
          Logger.debug("Ct2AuthImpl", "onResult:" + response);
          JSONObject jsonObject = new JSONObject(response);
          String operator = null;
          String accessCode = null;
          String number = null;
          int resultCode = jsonObject.optInt("result");
          String errMsg = jsonObject.optString("msg");
          JSONObject data = jsonObject.optJSONObject("data");
          // The fields are overwritten only when "data" is present; without it they keep values
          // from an earlier prelogin, and the bundle's gwAuth does too. When "data" is present,
          // accessCode and operatorType are stored even if the result is a failure.
          if (data != null) {
            accessCode = data.optString("accessCode");
            CtAuthImpl.this.accessCode = accessCode;
            number = data.optString("number");
            operator = data.optString("operatorType");
            CtAuthImpl.this.operatorType = operator;
            gwAuth = data.optString("gwAuth");
            Logger.info("Ct2AuthImpl", "[parseLoginAccessCodeFromCt] ct prelogin expire time = " + data.optInt("expiredTime"));
          }
          boolean isSuccess =
              resultCode == 0 && OPERATOR_CT.equals(operator) && !TextUtils.isEmpty(accessCode);
          int finalCode = isSuccess ? 7000 : configInvalidCodes.contains(resultCode) ? 2017 : resultCode == 30901 ? 6006 : 7001;
          Bundle args = new Bundle();
          args.putString("ct2_gwAuth", gwAuth);
          // accessCode goes out in the token position and number in the phone position of the
          // callback.
          callback.onResult(authTag, response, finalCode, operator, resultCode, errMsg, accessCode, number, null, args);
        } catch (Throwable throwable) {
          // A response that is not valid JSON lands here and is reported as 7001 with resultCode
          // -1.
          Logger.warn("Ct2AuthImpl", "ct prelogin e: " + throwable);
          String msg = throwable.getMessage();
          callback.onResult(authTag, response, 7001, "", -1, msg, "", "", "", null);
        }
      }
    };
    //requestPreLogin
    ctAuth.requestPreLogin(ctSetting, listener);
  }

  @Override
  public void login(AuthResultCallback callback) {
    // The cached prelogin values are copied and then cleared, so each prelogin serves one login. A
    // second login without a new prelogin reports 6006.
    String accessCode = this.accessCode;
    String gwAuth = this.gwAuth;
    String operatorType = this.operatorType;
    this.accessCode = null;
    this.gwAuth = null;
    this.operatorType = null;
    Logger.debug("Ct2AuthImpl", "login appId: " + initAppId);
    int finalCode;
    Bundle args = null;
    // Success needs both accessCode and gwAuth. operatorType is passed through unchecked, and
    // accessCode goes out in the token position.
    if (!TextUtils.isEmpty(accessCode) && !TextUtils.isEmpty(gwAuth)) {
      finalCode = 6000;
      args = new Bundle();
      args.putString("ct2_gwAuth", gwAuth);
    } else {
      Logger.warn("Ct2AuthImpl", "ct login e . prelogin result invalid . ");
      finalCode = 6006;
    }
    callback.onResult(authTag, "", finalCode, operatorType, 0, "", accessCode, "", "", args);
  }

}
