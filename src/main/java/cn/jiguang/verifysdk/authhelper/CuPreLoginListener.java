/*
 * Handles the CU pre-login answer for one VerifyCall. On success the AuthError is cached under
 * cacheKey, and the helper opens the login page with the returned mobile. On failure the channel
 * is marked failed. With autoChannel 1, fetchAccessCode is then called again on the next CU
 * channel, reusing this same listener. Only when no retry happens is the pending 2005 message
 * removed and the outcome sent to the call. A call that has already finished gets nothing.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

    /**
     * Pre-login result for CU. what 7000 is success and opens the login page. A failure may switch
     * to another channel before it is reported.
     */
    class CuPreLoginListener implements AuthResultCallback {
        /**
         * Key under which a successful AuthError is stored in the helper's cachePolicy. It is
         * supplied by whoever started the fetch.
         */
        final String cacheKey;
        final VerifyCall verifyCall;
        final UiCuAuthHelper helper;

        CuPreLoginListener(UiCuAuthHelper uiCuAuthHelper, VerifyCall verifyCall, String cacheKey) {
            helper = uiCuAuthHelper;
            this.verifyCall = verifyCall;
            this.cacheKey = cacheKey;
        }

        @Override
        public void onResult(String channel, String resultData, int what, String operator, int resultCode, String resultMsg,
                String accessCode, String number, String traceId, Bundle bundle) {
            try {
                Logger.debug("UICuAuthHelper", "cu loginAuth preGetPhoneInfo=" + resultData);
                verifyCall.record.detail = channel;
                AuthError aE = new AuthError("CU");
                aE.channel = channel;
                // Unlike the login result, this keeps the number as mobile, which
                // startLoginActivity receives on success. traceId goes into the token field.
                aE.setResult("CU", resultCode, resultMsg, accessCode, number, traceId);
                // On failure the channel is marked failed, and 6006 also clears the cache.
                if (7000 != what) {
                    if (6006 == what) {
                        helper.clearCache();
                    }
                    // Marked before getCuInfo runs below, so that lookup happens after this
                    // channel is recorded as failed.
                    verifyCall.config.loginInfo.markFailed(channel);
                    // With automatic channel switching, retry on the next CU channel
                    if (1 == verifyCall.config.loginInfo.autoChannel) {
                        // The next channel is compared with the failed one by name.
                        ChannelInfo ninfo = verifyCall.config.loginInfo.getCuInfo(null, false);
                        // Retries only when a different channel is available. The failed attempt
                        // is recorded and this same callback is reused, so retries continue until
                        // channels run out. A null channel throws and ends as 6001.
                        if (ninfo != null && !channel.equals(ninfo.channel)) {
                            // A finished call stops the chain without recording this attempt or
                            // sending anything.
                            if (verifyCall.finished) {
                                Logger.notice("UICuAuthHelper", "alreadyDone sendMsg1，cu loginAuth preGetPhoneInfo=" + resultData);
                                return;
                            } else {
                                verifyCall.record.tokenResponses.add(aE);
                                // Switched so the login page below uses the channel that finally
                                // succeeded.
                                helper.carrierConfig = ninfo;
                                // Returns without removing 2005, so the pending message still
                                // covers the whole retry chain.
                                helper.fetchAccessCode(ninfo, verifyCall, this);
                                return;
                            }
                        }
                    }
                }
                // Reached on success or when no retry happened. A call that is already finished
                // gets nothing.
                verifyCall.removeMessages(2005);
                if (verifyCall.finished) {
                    Logger.notice("UICuAuthHelper", "alreadyDone sendMsg，cu loginAuth preGetPhoneInfo=" + resultData);
                    return;
                }
                if (7000 == what) {
                    // The successful AuthError is cached under cacheKey before the login page
                    // opens.
                    helper.cachePolicy.record(cacheKey, aE);
                    verifyCall.data = "CU";
                    // Uses helper.carrierConfig, which the retry branch may have switched to a
                    // later channel.
                    helper.startLoginActivity(helper.carrierConfig.appId, helper.carrierConfig.secret, aE.mobile);
                } else {
                    // The carrier's detail becomes the call's message. The failed AuthError is
                    // added after any entries from earlier retries in tokenResponses.
                    verifyCall.message = aE.detail;
                    verifyCall.record.tokenResponses.add(aE);
                    // 7001 is reported as 6001; other failure codes pass through unchanged.
                    if (7001 == what) {
                        what = 6001;
                    }
                    verifyCall.sendMessage(what);
                }
            } catch (Throwable th) {
                Logger.debug("UICuAuthHelper", "cucc getAccesscode3 e: ", th);
                // Sent without the finished check that the normal path makes.
                verifyCall.sendMessage(6001);
            }
        }
    }
