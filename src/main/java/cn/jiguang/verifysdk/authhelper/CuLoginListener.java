/*
 * Handles the CU login response for a UiCuAuthHelper. It reads and changes the helper's session,
 * isFinished flag, cache policy and verifyListener, and posts the carrier's code to the session.
 * CuTimeoutHandler shares this state. The pending 2005 message is therefore removed first, and
 * isFinished is set before the session is told, so a later timeout run does nothing.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.util.CacheKeyUtil;
import cn.jiguang.verifysdk.util.Logger;

    /**
     * Login result for CU. It cancels the 2005 timeout first. The result is ignored when there is
     * no session or the session has already finished.
     */
    class CuLoginListener implements AuthResultCallback {
        /**
         * The owning helper, whose session, flags and listener this callback reads and changes.
         * CuTimeoutHandler works on the same helper.
         */
        final UiCuAuthHelper helper;

        CuLoginListener(UiCuAuthHelper uiCuAuthHelper) {
            helper = uiCuAuthHelper;
        }

        @Override
        public void onResult(String channel, String resultData, int what, String operator, int resultCode, String resultMsg,
                String accessCode, String number, String traceId, Bundle bundle) {
            AuthError aE;
            String msg;
            // Stays "CU" on success. On failure it is replaced by the reported operator, then
            // stored as session.data.
            String type = "CU";
            try {
                Logger.debug("UICuAuthHelper", "cu login channel=" + channel + " ,what=" + what + " ,resultMsg=" + resultMsg
                        + " ,resultData=" + resultData);
                // Removed before the checks below, so even an ignored late answer cancels the
                // pending message.
                helper.timeoutHandler.removeMessages(2005);
                // With no session, the response is only logged and no state changes.
                if (helper.session == null) {
                    Logger.info("UICuAuthHelper", "[loginAuth] mVerifyCall == null. when got cu resp. channel=" + channel + " ,what="
                            + what + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                } else if (helper.session.finished) {
                    Logger.info("UICuAuthHelper", "[loginAuth] is done. when got cu resp. channel=" + channel + " ,what=" + what
                            + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                } else {
                    // First set to the answering channel, then overwritten below with
                    // carrierConfig.channel before the message goes out.
                    helper.session.record.detail = channel;
                    helper.isFinished = true;
                    aE = new AuthError("CU");
                    aE.channel = channel;
                    // traceId is stored in the token field of the AuthError.
                    aE.setLoginResult("CU", resultCode, resultMsg, accessCode, traceId);
                    // 6000 takes the success path, where the session message becomes the access
                    // code. Any other value sends the carrier's detail text instead.
                    if (6000 == what) {
                        msg = aE.accessCode;
                        // For this channel the cached pre-login entry is overwritten with null, so
                        // its access code is not reused.
                        if (AuthProvider.CU_CHANNEL.equals(helper.carrierConfig.channel)) {
                            helper.cachePolicy.record(CacheKeyUtil.getKey(helper.appContext), null);
                        }
                    } else {
                        msg = aE.detail;
                        if (6006 == what) {
                            // 6006 also drops the helper's cached data before the failure is
                            // posted.
                            helper.clearCache();
                        }
                        // Failures are tagged with the reported operator instead of "CU".
                        type = operator;
                    }
                    // session is read again before each use.
                    if (helper.session != null) {
                        helper.session.message = msg;
                        helper.session.record.detail = helper.carrierConfig.channel;
                        helper.session.data = type;
                        helper.session.record.tokenResponses.add(aE);
                        // The session receives the carrier's what value unchanged, for example
                        // 6000 after a successful login.
                        helper.session.sendMessage(what);
                    }
                    // The listener gets 0 on success and on failure alike, and is not cleared
                    // here.
                    if (helper.verifyListener != null) {
                        helper.verifyListener.onResult(0, "", "");
                    }
                }
            } catch (Throwable th) {
                Logger.error("UICuAuthHelper", "cucc loginAuth e: " + th);
                // Exceptions become 6001 if a session remains.
                if (helper.session != null) {
                    helper.session.sendMessage(6001);
                }
            }
        }
    }
