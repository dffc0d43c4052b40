/*
 * Drives one CU VerifyCall at a time. startLoginAuth binds the session and picks a config,
 * startLoginActivity opens the page, and setListener runs the provider login under a 2005 timer on
 * timeoutHandler. setAuthStatus or cancel end the flow. getToken is a separate path with no page
 * that reports only through session messages. The session, carrierConfig and verifyListener fields
 * are shared with the Cu* listener classes, each of which is given this helper.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.AuthController;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.auth.ActionProvider;
import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.CacheKeyUtil;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.test.TestReporter;

import java.lang.ref.WeakReference;

/**
 * Runs the CU login flow. A valid cached prefetch result is reused; otherwise a new access code is
 * fetched. Either way it ends by opening CtLoginActivity. Session and listener state is cleared
 * under lock in setAuthStatus and cancel.
 */
public class UiCuAuthHelper extends ActionProvider {

  /**
   * Optional; it is added as the "logo" extra only when it is non-null.
   */
  private String logoUrl;
  /**
   * The active call, or null when no flow is bound; isReady checks it, and setAuthStatus and
   * cancel clear it.
   */
  VerifyCall session;
  /**
   * The CU channel chosen in startLoginAuth. setListener uses it to find the provider, and
   * setAuthStatus tags the failure entry with its channel.
   */
  ChannelInfo carrierConfig;
  VerifyListener verifyListener;
  /**
   * Held weakly so this helper does not keep the controller alive; release clears it after a
   * dismiss.
   */
  private WeakReference controllerRef;
  /**
   * While true, setAuthStatus clears the state without reporting; startLoginAuth resets it to
   * false.
   */
  boolean isFinished = false;

  //处理超时的handler
  Handler timeoutHandler = new CuTimeoutHandler(this, Looper.getMainLooper());

  /**
   * Stores appId in session.appId and the number in session.number before launching. A failure ends
   * the session with 6003.
   */
  void startLoginActivity(String appId, String appKey, String number) {
    try {
      session.appId = appId;
      session.number = number;

      Intent it = new Intent();
      it.setClass(appContext, CtLoginActivity.class);
      // FLAG_ACTIVITY_NEW_TASK is required when an Activity is started from a non-Activity
      // context.
      it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      it.putExtra("mobile", number);
      it.putExtra("operator", "CU");
      it.putExtra("appId", appId);
      // Callers pass ChannelInfo.secret as appKey, so the page receives it as "appSecret".
      it.putExtra("appSecret", appKey);
      // Taken from session.autoFinish, so the page closes itself only when the session allows it.
      it.putExtra("autoFinish", session.autoFinish);

      if (logoUrl != null) {
        it.putExtra("logo", logoUrl);
      }
      appContext.startActivity(it);
    } catch (Throwable t) {
      Logger.error("UICuAuthHelper", "CU startLoginActivity failed:" + t);
      setAuthStatus(6003);
    }
  }

  @Override
  public void setAuthStatus(int code) {
    // Uses the same lock as cancel, so clearing the session here and there never overlaps.
    synchronized (lock) {
      // Reports only for a live, unfinished session. The fields are cleared either way, so a
      // second call does nothing.
      if (session != null && !isFinished) {
        // Codes other than 6002 and 6003 keep whatever session.message already holds.
        if (code == 6002) {
          session.message = "用户取消登录";
        } else if (code == 6003) {
          session.message = "UI 资源加载异常";
        }
      /*记录CU用户取消的失败日志*/
        session.record.detail = carrierConfig.channel;
        // A CU error entry with code 6010 and the channel is added to tokenResponses. The session
        // itself still reports the caller's code.
        String cu = "CU";
        session.data = cu;
        AuthError e = new AuthError(cu);
        e.setError(cu, 6010, "用户取消登录", null);
        e.channel = carrierConfig.channel;
        session.record.tokenResponses.add(e);
        session.sendMessage(code);

      }
      session = null;
      verifyListener = null;
    }
  }

  public UiCuAuthHelper(Context context) {
    super(context);
  }

  @Override
  public void setController(AuthController controller) {
    this.controllerRef = new WeakReference<AuthController>(controller);
  }

  /**
   * Requires startLoginAuth to have set session first. The 2005 timeout fires after
   * session.delayMillis unless CuLoginListener removes it when the login result arrives.
   */
  @Override
  public void setListener(final VerifyListener verifyListener) {

    session.markPending();
    // The 2005 timer uses the same delayMillis that the provider gets as its timeout below.
    timeoutHandler.sendEmptyMessageDelayed(2005, session.delayMillis);
    this.verifyListener = verifyListener;
    session.record.startTiming();


    // A null carrierConfig or an unknown channel gives no provider, and that ends in 6001.
    AuthProvider cuAuthProvider = carrierConfig == null ? null : (AuthProvider) providers.get(carrierConfig.channel);

    if (cuAuthProvider != null && carrierConfig != null) {

      // delayMillis is narrowed to int, so 5000 stays 5000 milliseconds for the provider.
      cuAuthProvider.setConfig(carrierConfig.appId, carrierConfig.secret, (int) session.delayMillis, null);
      // The listener gets this helper, so on the login result it can read the session and listener
      // fields and remove the timer.
      cuAuthProvider.login(new CuLoginListener(this));
    } else {
      Logger.warn("UICuAuthHelper", "cucc loginAuth no channel: " + (carrierConfig != null ? carrierConfig.channel : "CU"));
      if (session != null) {

        session.sendMessage(6001);
      }
    }
  }

  /**
   * A null channelInfo is reported as 2017, with a 2006 entry in the record. A missing provider
   * gives 6001, and any thrown error gives 2001. On success, appId and message hold the appId and
   * carrier token that AuthHandler reads for code 2000.
   */
  @Override
  public void getToken(final ChannelInfo channelInfo, final VerifyCall session) {

    try {
      Logger.info("UICuAuthHelper", "start cu getAccessCode");
      if (channelInfo == null) {

        AuthError authError = new AuthError("CU");
        authError.code = 2006;
        authError.detail = "fetch config failed";
        session.record.tokenResponses.add(authError);
        session.sendMessage(2017);
      } else {

        session.appId = channelInfo.appId;
        TestReporter.reportCall(4001, "getToken调用", channelInfo.channel);

        AuthProvider cuAuthProvider = (AuthProvider) providers.get(channelInfo.channel);
        if (cuAuthProvider != null) {

          cuAuthProvider.setInitConfig(channelInfo.appId, channelInfo.secret, (int) session.delayMillis, null);
          cuAuthProvider.getToken(new CuTokenListener(this, session, channelInfo));
        } else {

          Logger.warn("UICuAuthHelper", "cucc getAccessCode no channel: " + channelInfo.channel);
          session.sendMessage(6001);
        }
      }
    } catch (Throwable t) {

      Logger.debugWithCause("UICuAuthHelper", "cucc getAccessCode2 e:", t);
      session.sendMessage(2001);
    }
  }

  @Override
  public void startLoginAuth(final VerifyCall session) {
    Logger.info("UICuAuthHelper", "start cu loginAuth");
    // A new run resets isFinished and binds the session, so setAuthStatus can report for it.
    isFinished = false;
    this.session = session;
    // The same key looks up the cached prefetch entry and is handed to CuPreLoginListener on the
    // fetch path.
    String phone_key = CacheKeyUtil.getKey(appContext);

    AuthError errorRes = (AuthError) cachePolicy.getCached(phone_key);
    if (errorRes != null && cachePolicy.isValid(errorRes)) {

      // A valid cache entry means no fetch, so any pending 2005 on the session is removed first.
      session.removeMessages(2005);
      // If the session has already finished, the cache is cleared and 2005 is sent, instead of
      // opening the page.
      if (session.finished) {

        cachePolicy.clear();
        session.sendMessage(2005);
      } else if (!TextUtils.isEmpty(errorRes.channel)) {

        // The cached entry must name a channel whose CU config has an appId. Otherwise the entry
        // is cleared and 2021 is sent.
        String channel = errorRes.channel;
        TestReporter.reportStep(3002, "预取号使用的是缓存", "CU", channel);
        ChannelInfo cI = session.config.loginInfo.getCuInfo(channel, true);
        if (cI != null && !TextUtils.isEmpty(cI.appId)) {
          carrierConfig = cI;
          // The cached mobile becomes the number shown on the login page.
          startLoginActivity(cI.appId, cI.secret, errorRes.mobile);

        } else {
          cachePolicy.clear();
          session.sendMessage(2021);
        }
      } else {
        cachePolicy.clear();
        session.sendMessage(2021);
      }
    } else {
      // A null channel asks getCuInfo for the default CU config; without an appId the call is
      // reported as 2017.
      ChannelInfo channelInfo = session.config.loginInfo.getCuInfo(null, true);
      if (channelInfo != null && !TextUtils.isEmpty(channelInfo.appId)) {
        carrierConfig = channelInfo;

        // fetchAccessCode does the prefetch, and CuPreLoginListener carries on from its result
        // with this session and cache key.
        fetchAccessCode(channelInfo, session, new CuPreLoginListener(this, session, phone_key));
      } else {

        AuthError failed = new AuthError("CU");
        failed.code = 2006;
        failed.detail = "fetch config failed";
        session.record.tokenResponses.add(failed);
        session.sendMessage(2017);
      }
    }
  }

  @Override
  public void setLogo(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  @Override
  public void dismissLoginPage(boolean anim, RequestCallback callback) {
    // The page is dismissed and the reference released only while the controller is still
    // reachable.
    if (controllerRef != null && controllerRef.get() != null) {
      ((AuthController) controllerRef.get()).dismissLoginPage(anim, callback);
      release();
    }
  }

  @Override
  public void release() {
    if (controllerRef != null) {
      controllerRef.clear();
      controllerRef = null;
    }
  }

  @Override
  public boolean isSupported(Context application) {
    try {
      // The manifest check is needed only when the flow opens CtLoginActivity.
      if (!usesLoginActivity()) {
        return true;
      } else {
        if (!AppSignature.isActivityDeclared(application, CtLoginActivity.class)) {
          Logger.error("UICuAuthHelper", "AndroidManifest.xml missing required activity: " + CtLoginActivity.class.getCanonicalName());
          return false;
        } else {
          return true;
        }
      }
    } catch (Throwable t) {
      Logger.errorWithCause("UICuAuthHelper", "hasActivityResolves", t);
      return false;
    }
  }

  @Override
  public void stop() {

    if (session != null) {
      // Only a bound session is switched to mode 1; with no session this does nothing.
      session.setMode(1);
    }
  }

  @Override
  public boolean isReady() {
    return session != null;
  }

  @Override
  public void dispose() {

  }

  /**
   * Clears the session and listener under the same lock as setAuthStatus, so the two never
   * interleave.
   */
  @Override
  public void cancel() {
    synchronized (lock) {
      if (session != null) {
        session = null;
      }
      verifyListener = null;
    }
  }
}
