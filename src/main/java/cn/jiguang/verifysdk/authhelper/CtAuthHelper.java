/*
 * Runs the CT carrier one-tap login on top of CtHelper. startLoginAuth either reuses a valid
 * cached pre-login result or pre-fetches phone info with a chosen CT channel, then opens
 * CtLoginActivity with the mobile number and access code. The current VerifyCall is held in a
 * field that every method shares; setAuthStatus and cancel end or drop it under one lock.
 * setListener completes the login from the cached pre-login result, sending 6000 or 6006, and then
 * clears the cache. fetchToken is a separate path that configures the SDK and requests a token
 * through CtTokenListener.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jiguang.verifysdk.AuthController;
import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.auth.CtHelper;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.test.TestReporter;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.CacheKeyUtil;
import cn.jiguang.verifysdk.util.Logger;

import java.lang.ref.WeakReference;

public class CtAuthHelper extends CtHelper {
    /**
     * Guards verifyCall and verifyListener only in setAuthStatus and cancel; the other methods
     * read and write verifyCall without it.
     */
    private final Object lock = new Object();
    private VerifyCall verifyCall;
    /**
     * setAuthStatus reports only while this is false; startLoginAuth resets it for each new call.
     */
    private boolean cancelled = false;
    private VerifyListener verifyListener;
    private WeakReference controllerRef;
    private String logo;
    /**
     * Channel config chosen by startLoginAuth. setAuthStatus copies its channel into the record,
     * so it must be set before any status is reported.
     */
    ChannelInfo prefetched;

    /**
     * Copies appId, mobile and channel onto the current call, then opens CtLoginActivity. NEW_TASK
     * is needed because context need not be an Activity. A failure here ends the call with 6003;
     * with a null verifyCall there is nothing to end.
     */
    private void startLoginActivity(Context context, final String appId, final String appSecret, AuthError result) {
        try {
            VerifyCall verifyCall = this.verifyCall;
            verifyCall.appId = appId;
            verifyCall.number = result.mobile;
            verifyCall.record.detail = result.channel;
            Intent intent = new Intent();
            intent.setClass(context, CtLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mobile", result.mobile);
            intent.putExtra("operator", result.operator);
            intent.putExtra("appId", appId);
            intent.putExtra("accessCode",result.accessCode);
            intent.putExtra("appSecret", appSecret);
            intent.putExtra("autoFinish", verifyCall.autoFinish);
            // Present only after setLogo has stored a logo.
            if (this.logo != null) {
                intent.putExtra("logo", this.logo);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.warn("UICtAuthHelper", "CT startLoginActivity failed:" + e);
            setAuthStatus(6003);
        }
    }

    // Lets the callback classes open the login page.
    static void startLoginActivity(CtAuthHelper helper, Context context, String appId, String appSecret, AuthError result) {
        helper.startLoginActivity(context, appId, appSecret, result);
    }

    /**
     * Reports at most one outcome for the current call, then drops the call and listener, so a
     * repeat call finds verifyCall null and sends nothing. Only 6002 and 6003 set a message; other
     * codes keep the call's existing message. The recorded token response is always 6010 on the
     * prefetched channel, whatever code is sent.
     */
    @Override
    public void setAuthStatus(int code) {
        synchronized (this.lock) {
            if (this.verifyCall != null && !this.cancelled) {
                String msg = "";
                if(code == 6002){
                    msg = "用户取消登录";
                    this.verifyCall.message = msg;
                }else if(code==6003){
                    msg = "UI 资源加载异常";
                    this.verifyCall.message = msg;
                }

                // Depends on prefetched, which startLoginAuth sets before either path can open the
                // login page.
                this.verifyCall.record.detail = this.prefetched.channel;
                this.verifyCall.data = "CT";
                AuthError aE = new AuthError("CT");
                aE.setResult("CT", 6010, "用户取消登录", null);
                aE.channel=this.prefetched.channel;

                this.verifyCall.record.tokenResponses.add(aE);
                this.verifyCall.sendMessage(code);
            }

            this.verifyCall = null;
            this.verifyListener = null;
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Each call resets cancelled and takes over verifyCall. The cache entry is looked up under
     * CacheKeyUtil.getKey(context) and is used only when cachePolicy.isValid accepts it.
     */
    @Override
    public void startLoginAuth(Context context, VerifyCall verifyCall) {
        Logger.info("UICtAuthHelper", "CT start loginAuth");

        this.cancelled = false;
        this.verifyCall = verifyCall;
        String key = CacheKeyUtil.getKey(context);
        AuthError result = (AuthError) cachePolicy.getCached(key);
        if (result != null && cachePolicy.isValid(result)) {
            // A pending 2005 is removed before deciding. If the call has already finished, the
            // cache is cleared and 2005 is sent instead of opening the page.
            verifyCall.removeMessages(2005);
            if (verifyCall.finished) {
                cachePolicy.clear();
                verifyCall.sendMessage(2005);
                return;
            }

            String ctChannel = result.channel;
            // A cached result with no channel, or whose channel has no config with an appId, is
            // discarded and reported as 2021.
            if (TextUtils.isEmpty(ctChannel)) {
                cachePolicy.clear();
                verifyCall.sendMessage(2021);
                return;
            }

            ChannelInfo ctInfo = verifyCall.config.loginInfo.getCtInfo(ctChannel, true);
            if (ctInfo == null || TextUtils.isEmpty(ctInfo.appId)) {
                cachePolicy.clear();
                verifyCall.sendMessage(2021);
                return;
            }

            this.prefetched = ctInfo;
            TestReporter.report(3002, "预取号使用的是缓存", "CT", ctChannel);
            // A still valid cached pre-login result opens the login page directly
            this.startLoginActivity(context, ctInfo.appId, ctInfo.secret, result);
        } else {
            // With no usable cache, any CT channel is chosen. CtLoginListener receives key so it
            // can store the new result.
            ChannelInfo ctInfo = verifyCall.config.loginInfo.getCtInfo(null, true);
            if (ctInfo != null && !TextUtils.isEmpty(ctInfo.appId)) {
                this.prefetched = ctInfo;
                this.preGetPhoneInfo(context, ctInfo, verifyCall, new CtLoginListener(this, verifyCall, context, key));
            } else {
                // With no CT config that has an appId, 2006 is recorded and 2017 is sent; unlike
                // fetchToken's config failure, no channel is set.
                AuthError error = new AuthError("CT");
                error.code = 2006;
                error.detail = "fetch config failed";
                verifyCall.record.tokenResponses.add(error);
                verifyCall.sendMessage(2017);
            }
        }
    }

    /**
     * verifyCall.delayMillis, cast to int, becomes the SDK init timeout, and the result arrives
     * through CtTokenListener. Any exception is recorded on channel CT2 with its text as detail
     * and reported as 2001.
     */
    @Override
    public void fetchToken(Context context, String appId, String secret, VerifyCall verifyCall) {
        try {
            // A missing appId or secret is reported as a config failure: 2006 is recorded on
            // channel CT2 and 2017 is sent.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret)) {
                AuthError error = new AuthError("CT");
                error.channel = "CT2";
                error.code = 2006;
                error.detail = "fetch config failed";
                verifyCall.record.detail = "CT2";
                verifyCall.record.tokenResponses.add(error);
                verifyCall.sendMessage(2017);
            } else {
                Logger.info("UICtAuthHelper", "start ct getToken");
                TestReporter.reportCall(4001, "getToken调用", "CT", "CT2");
                verifyCall.appId = appId;
                sdk.setInitConfig(appId, secret, (int) verifyCall.delayMillis, null);
                sdk.getToken(new CtTokenListener(this, verifyCall));
            }
        } catch (Throwable e) {
            Logger.error("UICtAuthHelper", "ct getToken e:" + e);
            AuthError error = new AuthError("CT");
            error.channel = "CT2";
            error.detail = e.toString();
            verifyCall.record.detail = "CT2";
            verifyCall.record.tokenResponses.add(error);
            verifyCall.sendMessage(2001);
        }

    }


    @Override
    public void setController(AuthController controller) {
        // Held weakly so this helper does not keep the controller alive. dismissLoginPage does
        // nothing once the controller is collected.
        this.controllerRef = new WeakReference(controller);
    }

    /**
     * With an access code in the cached result, that result is added to the record, and its
     * accessCode, token and operator become message, detail and data before 6000 is sent.
     * Otherwise 6006 is sent. The listener is then stored and called with 0 and empty strings,
     * even when verifyCall was null.
     */
    @Override
    public void setListener(final VerifyListener listener) {
        try {
            String preKey = CacheKeyUtil.getKey(appContext);
            if(verifyCall!=null){
                verifyCall.markPending();
                AuthError auth = (AuthError)cachePolicy.getCached(preKey);
                verifyCall.record.startTiming();

                if (auth != null && !TextUtils.isEmpty(auth.accessCode)) {
                    verifyCall.record.tokenResponses.add(auth);
                    verifyCall.message = auth.accessCode;
                    verifyCall.detail = auth.token;
                    verifyCall.data = auth.operator;
                    verifyCall.record.detail = auth.channel;
                    verifyCall.sendMessage(6000);
                }else{
                    Logger.error("UICtAuthHelper", "ct login e . prelogin result invalid . " + auth);
                    verifyCall.sendMessage(6006);
                }
            }else{
                Logger.warn("UICtAuthHelper","ct login . verifyCall is null . give up to login");
            }

            verifyListener=listener;
            if(listener!=null){
                listener.onResult(0,"","");
            }
            // Runs only after the listener is notified; an exception earlier skips it and sends
            // 6001 instead.
            clearCache();
        } catch (Throwable e) {
            Logger.error("UICtAuthHelper", "ct login e: " + e);
            if (verifyCall != null) {
                verifyCall.sendMessage(6001);
            }
        }

    }

    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Acts only while the controller is still reachable. After delegating, release drops the
     * reference, so later calls do nothing and their callback is never invoked.
     */
    @Override
    public void dismissLoginPage(boolean anim, RequestCallback callback) {
        if (this.controllerRef != null && controllerRef.get()!=null) {
            ((AuthController) controllerRef.get()).dismissLoginPage(anim, callback);
            release();
        }
    }


    /**
     * Clears the weak reference and then nulls the field; a repeat call finds it null and does
     * nothing.
     */
    @Override
    public void release() {
        if (this.controllerRef != null) {
            this.controllerRef.clear();
            this.controllerRef = null;
        }

    }

    /**
     * Only switches the current call to mode 1. verifyCall stays set, so isReady still returns
     * true.
     */
    @Override
    public void stop() {
        if (verifyCall != null) {
            verifyCall.setMode(1);
        }
    }


    /**
     * Unlike setAuthStatus, this drops the call without sending any message or recording a
     * response.
     */
    @Override
    public void cancel() {
        synchronized (this.lock) {
            if (this.verifyCall != null) {
                this.verifyCall = null;
            }

            this.verifyListener = null;
        }
    }

    /**
     * True from startLoginAuth until setAuthStatus or cancel clears verifyCall.
     */
    @Override
    public boolean isReady() {
        return this.verifyCall != null;
    }

    /**
     * Before initialization this returns true without any check. Once initialized, it requires
     * CtLoginActivity to be declared in the manifest, and any exception during the check counts as
     * unsupported.
     */
    @Override
    public boolean isSupported(Context context) {
        try {
            if (!isInitialized()) {
                return true;
            } else {
                boolean hasCt = AppSignature.isActivityDeclared(context, CtLoginActivity.class);
                if (!hasCt) {
                    Logger.warn("UICtAuthHelper", "AndroidManifest.xml missing required activity: " + CtLoginActivity.class.getCanonicalName());
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error("UICtAuthHelper", "hasActivityResolves", e);
            return false;
        }
    }
}
