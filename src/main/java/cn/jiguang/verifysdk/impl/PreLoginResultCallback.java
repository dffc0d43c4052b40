/*
 * Receives each carrier answer for a prelogin started by preLoginByOperator and decides whether to
 * retry or finish. Every answer is wrapped in an AuthError and added to the call record's
 * tokenResponses, so the record lists each channel tried. A failure can call preGetPhoneInfo again
 * with this same callback on another channel, so one call may get several answers. Only the final
 * answer removes the pending 2005 message and sends a code.
 */
package cn.jiguang.verifysdk.impl;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.AuthHelper;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.LoginConfigs;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

/**
 * Prelogin result: 7000 caches the access code under the SIM's key for the next login page. A
 * failure marks the channel failed and, when the config allows, tries the carrier's next channel.
 */
class PreLoginResultCallback implements AuthResultCallback {
    private final AuthHelper helper;
    private final VerifyCall call;
    private final String carrier;
    private final String key;

    PreLoginResultCallback(AuthHelper helper, VerifyCall call, String carrier, String key) {
        this.helper = helper;
        this.call = call;
        this.carrier = carrier;
        this.key = key;
    }

    @Override
    public void onResult(String channel, String raw, int code, String operator, int carrierCode, String msg,
                         String accessCode, String number, String traceId, Bundle extras) {
        try {
            Logger.debug("PreLogin", "prelogin channel=" + channel + " code=" + code + " msg=" + msg);
            // A call already marked finished ignores late answers, so it never gets a second code
            // from here.
            if (call.finished) {
                return;
            }
            AuthError result = new AuthError(carrier);
            result.channel = channel;
            // When extras exist, their ct2_gwAuth entry is used as the trace id, with traceId as
            // its default.
            result.init(carrier, carrierCode, msg, accessCode, number, operator, extras == null ? traceId : extras.getString("ct2_gwAuth", traceId));
            call.record.detail = channel;
            if (code != 7000) {
                if (code == 6006) {
                    // Code 6006 clears the helper's cache before the channel is marked failed.
                    helper.clearCache();
                }
                LoginConfigs configs = call.config.loginInfo;
                configs.markFailed(channel);
                ChannelInfo next = null;
                // A retry happens only with autoChannel 1 and a CT or CU carrier. Getting back the
                // channel that just failed stops the retries: if channel A fails and the lookup
                // returns A again, A's code is sent.
                if (configs.autoChannel == 1) {
                    next = "CT".equals(carrier) ? configs.getCtInfo(null, false) : "CU".equals(carrier) ? configs.getCuInfo(null, false) : null;
                }
                if (next != null && !next.channel.equals(channel)) {
                    call.record.tokenResponses.add(result);
                    helper.preGetPhoneInfo(call.context, next, call, this);
                    return;
                }
            }
            // The timeout message is removed before the final code is sent, so 2005 cannot follow
            // the real result.
            call.removeMessages(2005);
            call.record.tokenResponses.add(result);
            if (code == 7000) {
                // Only code 7000 caches the answer, under the key fixed when the prelogin started.
                helper.cachePolicy.record(key, result);
                call.data = carrier;
                call.message = "pre login success";
            } else {
                call.message = msg;
            }
            call.sendMessage(code);
        } catch (Throwable t) {
            Logger.error("PreLogin", "prelogin e:" + t);
            // Any throwable while handling an answer ends the call with 7001.
            call.sendMessage(7001);
        }
    }
}
