/*
 * Handles the CU getToken answer for one VerifyCall. Success (2000) records the AuthError and
 * stores the operator as the call's data and the access code as its message. A failure marks the
 * channel in verifyInfo and, with autoChannel 1, calls helper.getToken on the next channel. The
 * 2005 message is removed only once no retry follows. A call that has already finished receives
 * nothing.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.StringUtil;
import cn.jiguang.verifysdk.util.Logger;

    /**
     * getToken result for CU. what 2000 is success. A failure may retry on another CU channel
     * before it is reported.
     */
    class CuTokenListener implements AuthResultCallback {
        /**
         * The channel this request was sent on. The retry check compares the next channel against
         * it.
         */
        final ChannelInfo channelInfo;
        final VerifyCall verifyCall;
        final UiCuAuthHelper helper;

        CuTokenListener(UiCuAuthHelper uiCuAuthHelper, VerifyCall verifyCall, ChannelInfo channelInfo) {
            helper = uiCuAuthHelper;
            this.verifyCall = verifyCall;
            this.channelInfo = channelInfo;
        }

        @Override
        public void onResult(String channel, String resultData, int what, String operator, int resultCode, String resultMsg,
                String accessCode, String number, String traceId, Bundle bundle) {
            String msg;
            String type;
            try {
                Logger.debug("UICuAuthHelper", "cu getToken channel=" + channel + " ,what=" + what + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                AuthError aE = new AuthError("CU");
                aE.channel = channel;
                // The five-argument setResult is used, so traceId becomes the token, number is
                // dropped, and the reported operator is stored rather than "CU".
                aE.setResult(operator, resultCode, resultMsg, accessCode, traceId);
                // A failure marks the channel failed in verifyConfigs, and 6006 also clears the
                // cache.
                if (2000 != what) {
                    if (6006 == what) {
                        helper.clearCache();
                    }
                    verifyCall.config.verifyInfo.markFailed(channel);
                    // Logged only when no retry happens. It is replaced when getCuInfo finds no
                    // different channel.
                    String note = "cu getToken autoChannel != 1";
                    // With automatic channel switching, retry on the next CU channel
                    if (1 == verifyCall.config.verifyInfo.autoChannel) {
                        // The fully qualified name refers to the same ChannelInfo imported above.
                        cn.jiguang.verifysdk.config.ChannelInfo ninfo = verifyCall.config.verifyInfo.getCuInfo(false);
                        // Compared against the channel this callback was built for, not the
                        // reported one. If there is no other channel, or only the same one, there
                        // is no retry and the failure is reported.
                        if (ninfo == null || channelInfo.channel.equals(ninfo.channel)) {
                            note = "cu getToken cuInfo no!";
                        } else if (verifyCall.finished) {
                            Logger.notice("UICuAuthHelper", "alreadyDone sendMsg1，cu getToken=" + resultData);
                            return;
                        } else {
                            // The failed attempt is recorded before getToken retries on the
                            // next channel.
                            verifyCall.record.tokenResponses.add(aE);
                            verifyCall.record.detail = channel;
                            // Returns without removing 2005, so the pending message still bounds
                            // the whole retry chain.
                            helper.getToken(ninfo, verifyCall);
                            return;
                        }
                    }
                    Logger.debug("UICuAuthHelper", note);
                }
                // Reached on success, on a failure without autoChannel, or when no other channel
                // exists.
                verifyCall.removeMessages(2005);
                if (verifyCall.finished) {
                    Logger.notice("UICuAuthHelper", "alreadyDone sendMsg，cu getToken=" + resultData);
                    return;
                }
                // Both outcomes record the answering channel and this AuthError before the message
                // goes out.
                verifyCall.record.detail = channel;
                verifyCall.record.tokenResponses.add(aE);
                // The type falls back to "CU" when the result carries no operator. The message is
                // the access code.
                if (2000 == what) {
                    // For example, an AuthError whose operator is "CT" sets data to "CT", while an
                    // empty operator leaves "CU".
                    type = "CU";
                    if (!StringUtil.isEmpty(aE.operator)) {
                        type = aE.operator;
                    }
                    verifyCall.data = type;
                    msg = aE.accessCode;
                } else {
                    // Failure codes are sent unchanged, with the detail as the message.
                    msg = aE.detail;
                }
                verifyCall.message = msg;
                // The call receives what as reported, for example 2000 on success.
                verifyCall.sendMessage(what);
            } catch (Throwable th) {
                Logger.debug("UICuAuthHelper", "cucc getAccessCode5 e: ", th);
                // Exceptions become 2001 on the reported channel.
                verifyCall.record.detail = channel;
                verifyCall.sendMessage(2001);
            }
        }
    }
