/*
 * Holds the shared singleton around an AuthnHelper and turns its JSON callbacks into
 * AuthResultCallback results. getInstance builds the instance once through the registered
 * ImplFactory. After that, setConfig or setInitConfig supply the appId and appKey that getToken,
 * login and the subclass phone-info call pass to the helper. Each request registers a
 * CmTokenListener whose result goes to one of three handlers. These map resultCode to a code
 * family: 2000/2001 for tokens, 6000–6006 for login and 7000/7001 for phone info, with 2017 used
 * by both login and phone info. Every handler catches any Throwable and still invokes the callback
 * with a failure code.
 */
package cn.jiguang.verifysdk.cmcc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.util.StringUtil;
import cn.jiguang.verifysdk.util.Logger;

import com.cmic.sso.sdk.auth.AuthnHelper;

import org.json.JSONObject;

public abstract class CmAuthImplBase extends AuthProvider {

  protected static final String authTag = CHANNEL_CM;

  /**
   * This field is volatile so that the double-checked read in getInstance sees a fully assigned
   * instance.
   */
  protected static volatile AuthProvider instance;
  protected static Context appContext;
  protected AuthnHelper authnHelper;

  /**
   * Must be set through setImplFactory before the first getInstance. Otherwise create throws
   * inside the try, the Throwable branch logs it and null is returned, and a later call tries
   * again.
   */
  private static ImplFactory implFactory;

  protected String appId;
  protected String appKey;

  public static void setImplFactory(ImplFactory implFactory) {
    CmAuthImplBase.implFactory = implFactory;
  }

  public static AuthProvider getInstance(Context context) {
    if (instance == null) {
      synchronized (CmAuthImplBase.class) {
        if (instance == null) {
          try {
            AuthnHelper helper = AuthnHelper.getInstance(context);
            CmAuthImplBase impl = implFactory.create(context);
            impl.authnHelper = helper;
            appContext = context.getApplicationContext();
            instance = impl;
          } catch (NoClassDefFoundError err) {
            Logger.debug("CmAuthImplBase", "init Did not find cm sdk " + authTag);
          } catch (Throwable t) {
            Logger.verboseWithCause("CmAuthImplBase", "init cm sdk failed:", t);
          }
        }
      }
    }
    return instance;
  }

  @Override
  public Object dispatch(int action, Object params) {
    if (ACTION_SET_DEBUG_MODE == action) {
      AuthnHelper.setDebugMode((Boolean) params);
    } else if (ACTION_CLEAR_CACHE == action) {
      authnHelper.delScrip();
    } else if (ACTION_GET_NETWORK_TYPE == action) {
      return authnHelper.getNetworkType(((Context) params).getApplicationContext());
    }
    return super.dispatch(action, params);
  }

  @Override
  public boolean isAvailable() {
    // Always reports available; whether the SDK loaded is signalled instead by getInstance
    // returning null.
    return true;
  }

  @Override
  public String getTag() {
    return authTag;
  }

  @Override
  public void setConfig(String appId, String appKey, int timeout, Bundle args) {
    this.appId = appId;
    this.appKey = appKey;
  }

  @Override
  public void setInitConfig(String initAppId, String initAppKey, int timeout, Bundle args) {
    this.appId = initAppId;
    this.appKey = initAppKey;
  }

  @Override
  //请求取号
  public void getToken(final AuthResultCallback callback) {
    Logger.info("CmAuthImplBase", "getToken appId: " + appId);
    authnHelper.mobileAuth(appId, appKey, new CmTokenListener() {
      @Override
      public void onResult(boolean isUiSdk, int flag, final JSONObject jsonObject) {
        handleTokenResult(jsonObject, callback);
      }
    });
  }

  @Override
  //请求授权页授权
  public void login(final AuthResultCallback callback) {
    Logger.info("CmAuthImplBase", "login appId: " + appId);
    authnHelper.loginAuth(appId, appKey, new CmTokenListener() {
      @Override
      public void onResult(boolean isUiSdk, int flag, final JSONObject jsonObject) {
        handleLoginResult(jsonObject, callback);
      }
    });
  }

  /**
   * Only resultCode 103000 with a non-empty token yields 2000; everything else yields 2001. The
   * operator depends on the code: 103000 gives OPERATOR_CM, 105012 OPERATOR_CT, 105013
   * OPERATOR_CU, and any other code an empty string. For example, {resultCode:105012} reports 2001
   * with operator OPERATOR_CT.
   */
  final void handleTokenResult(JSONObject jsonObject, final AuthResultCallback callback) {
    try {
      // A missing resultCode reads as -1, which matches no case.
      int resultCode = jsonObject.optInt("resultCode", -1);
      String token = jsonObject.optString("token");
      String operator = "";
      boolean isSuccess = false;
      switch (resultCode) {
        case 103000:
          operator = OPERATOR_CM;
          if (!TextUtils.isEmpty(token)) {
            isSuccess = true;
          }
          break;
        case 105012:
          operator = OPERATOR_CT;
          break;
        case 105013:
          operator = OPERATOR_CU;
          break;
      }
      String errMsg = jsonObject.optString("resultDesc");
      String traceId = jsonObject.optString("traceId");
      String authType = jsonObject.optString("authType");
      Bundle bundle = new Bundle();
      bundle.putString("cm_authtype", authType);
      int finalCode = isSuccess ? 2000 : 2001;
      callback.onResult(authTag, jsonObject.toString(), finalCode, operator, resultCode, errMsg, token, "", traceId,
          bundle);
    } catch (Throwable t) {
      Logger.warn("CmAuthImplBase", "cmcc getToken e:" + t);
      String msg = t.getMessage();
      String response = jsonObject == null ? null : jsonObject.toString();
      callback.onResult(authTag, response, 2001, "", -1, msg, "", "", "", null);
    }
  }

  /**
   * finalCode starts at 6001 and is narrowed in order. Success (103000 plus a non-empty token)
   * gives 6000, 200020 gives 6002, 200040 gives 6003, 103119 gives 2017 and 103902 gives 6006. For
   * example, {resultCode:200040} gives 6003 with type OPERATOR_CM, while 103000 with an empty
   * token falls back to 6001.
   */
  protected void handleLoginResult(JSONObject jsonObject, final AuthResultCallback callback) {
    String token = "";
    try {
      Logger.verbose("CmAuthImplBase", "cm loginAuth=" + jsonObject);
      String type;
      boolean isSuccess = false;
      String response = jsonObject.toString();
      int resultCode = jsonObject.optInt("resultCode", -1);
      token = jsonObject.optString("token");
      switch (resultCode) {
        case 200020:
        case 200040:
          type = OPERATOR_CM;
          break;
        case 103000:
          type = OPERATOR_CM;
          if (!TextUtils.isEmpty(token)) {
            isSuccess = true;
          }
          break;
        default:
          type = "";
      }
      String errMsg = jsonObject.optString("resultDesc");
      // The message falls back to "desc" when "resultDesc" is absent or blank.
      if (StringUtil.isBlank(errMsg)) {
        errMsg = jsonObject.optString("desc");
      }
      String authType = jsonObject.optString("authType");
      Bundle bundle = new Bundle();
      bundle.putString("cm_authtype", authType);
      int finalCode = 6001;
      if (isSuccess) {
        finalCode = 6000;
      } else if (resultCode == 200020) {
        finalCode = 6002;
      } else if (resultCode == 200040) {
        finalCode = 6003;
      } else if (resultCode == 103119) {
        finalCode = 2017;
      } else if (resultCode == 103902) {
        finalCode = 6006;
      }
      callback.onResult(authTag, response, finalCode, type, resultCode, errMsg, token, "", "", bundle);
    } catch (Throwable t) {
      Logger.verboseWithCause("CmAuthImplBase", "cmcc loginAuth e:", t);
      // token is declared outside the try so it can be read here. When jsonObject is null, token
      // is still empty, so the response becomes an empty string.
      String response = jsonObject != null ? jsonObject.toString() : token;
      String msg = t.getMessage();
      callback.onResult(authTag, response, 6001, "", -1, msg, "", "", "", null);
    }
  }

  /**
   * In both branches, success needs resultCode 103000. The UI variant also needs a true boolean
   * under "desc" and returns no securityphone. The other variant uses "desc" as the message and
   * returns "securityphone". Any failure other than 103119, which maps to 2017, replaces the
   * message with a fixed text. A null jsonObject reports 7001 with resultCode -1 and an empty
   * message.
   */
  protected void handlePhoneInfoResult(boolean isUiSdk, JSONObject jsonObject, final AuthResultCallback callback) {
    String securityphone = "";
    try {
      int resultCode;
      String errMsg = "";
      int finalCode = 7001;
      boolean isSuccess;

      Logger.verbose("CmAuthImplBase", "CM getPhoneInfo jsonObject: " + jsonObject);
      Logger.verbose("CmAuthImplBase", "CM getPhoneInfo isUiSdk: " + isUiSdk);

      if (jsonObject != null) {
        resultCode = jsonObject.optInt("resultCode", -1);
        if (isUiSdk) {
          // the UI SDK reports success as a boolean under "desc"
          securityphone = "";
          isSuccess = (resultCode == 103000) && jsonObject.optBoolean("desc");
        } else {
          errMsg = jsonObject.optString("desc");
          securityphone = jsonObject.optString("securityphone");
          isSuccess = resultCode == 103000;
        }

        if (isSuccess) {
          finalCode = 7000;
        } else if (resultCode == 103119) {
          finalCode = 2017;
        } else {
          errMsg = "getPhoneInfo result failed";
        }
      } else {
        resultCode = -1;
        Logger.severe("CmAuthImplBase", "CM getPhoneInfo result error, result is null");
      }
      callback.onResult(authTag, jsonObject != null ? jsonObject.toString() : "", finalCode, "", resultCode,
          errMsg, "", securityphone, "", null);
    } catch (Throwable t) {
      Logger.verboseWithCause("CmAuthImplBase", "CM getPhoneInfo result error." + t.getMessage(), t);
      String msg = t.getMessage();
      String response = jsonObject != null ? jsonObject.toString() : "";
      callback.onResult(authTag, response, 7001, "", -1, msg, "", "", "", null);
    }
  }
}
