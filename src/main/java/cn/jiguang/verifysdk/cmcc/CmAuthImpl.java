/*
 * Plugs the concrete CM provider into CmAuthImplBase. create registers a factory that builds this
 * class and then returns the shared singleton, so this subclass is used only if registration
 * happens before the first getInstance call. It adds handling for the authorization-activity
 * actions, a phone-info prefetch whose result goes through handlePhoneInfoResult, and a login that
 * installs a default theme before delegating to the base login.
 */
package cn.jiguang.verifysdk.cmcc;

import android.content.Context;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.Logger;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.activity.LoginAuthActivity;

import org.json.JSONObject;

public class CmAuthImpl extends CmAuthImplBase {

  /**
   * If the singleton already exists, the new factory is stored but never consulted, and the
   * existing instance is returned.
   */
  public static AuthProvider create(Context context) {
    setImplFactory(new ImplFactory() {
      @Override
      public CmAuthImplBase create(Context context) {
        return new CmAuthImpl();
      }
    });
    return getInstance(context);
  }

  @Override
  public Object dispatch(int action, Object params) {
    // The quit action does not return early, so it also falls through to the base dispatch.
    if (ACTION_QUIT_AUTH_ACTIVITY == action) {
      authnHelper.quitAuthActivity();
    } else if (ACTION_CHECK_AUTH_ACTIVITY == action) {
      return hasLoginActivity((Context) params);
    } else if (ACTION_IS_AUTH_ACTIVITY == action) {
      return params instanceof LoginAuthActivity;
    }
    return super.dispatch(action, params);
  }

  @Override
  public void preGetPhoneInfo(final AuthResultCallback callback) {
    Logger.detail("CmAuthImpl", "preGetPhoneInfo appId: " + appId);
    authnHelper.getPhoneInfo(appId, appKey, new CmTokenListener() {
      @Override
      public void onResult(boolean isUiSdk, int flag, final JSONObject jsonObject) {
        handlePhoneInfoResult(isUiSdk, jsonObject, callback);
      }
    });
  }

  public boolean hasLoginActivity(Context context) {
    try {
      // Any exception thrown by the manifest check is also reported as false, so callers only ever
      // get a yes or no answer.
      if (!(AppSignature.isActivityDeclared(context, LoginAuthActivity.class))) {
        Logger.severe("CmAuthImpl",
            "AndroidManifest.xml missing required activity: " + LoginAuthActivity.class.getCanonicalName());
        return false;
      }
    } catch (Throwable throwable) {
      Logger.detailWithCause("CmAuthImpl", "hasActivityResolves", throwable);
      return false;
    }
    return true;
  }

  @Override
  public void login(final AuthResultCallback callback) {
    Logger.detail("CmAuthImpl", "login appId: " + appId);
    // A theme built from builder defaults is set on the shared helper before each login, replacing
    // any earlier theme.
    AuthThemeConfig cfg = new AuthThemeConfig.Builder().build();
    authnHelper.setAuthThemeConfig(cfg);
    super.login(callback);
  }

}
