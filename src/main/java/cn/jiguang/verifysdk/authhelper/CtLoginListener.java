/*
 * Handles the CT prelogin result for one VerifyCall. A 7000 caches the AuthError under key and
 * opens the login activity with the appId and secret of helper.prefetched. Any other state marks
 * the channel failed. When automatic switching is on and a different channel is offered, prelogin
 * restarts there with this same listener, so the retry's result comes back through onResult.
 * Without a retry, the error is recorded and the code is sent, with 7001 mapped to 6001.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.ChannelInfo;
import cn.jiguang.verifysdk.config.LoginConfigs;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

/**
 * Handles the CT prelogin result. 7000 opens the login page. Other states may retry on
 * another channel before failing.
 */
class CtLoginListener implements AuthResultCallback {
	final CtAuthHelper helper;
	final VerifyCall call;
	final Context context;
	/**
	 * Cache key given by the helper; a 7000 result is stored under it.
	 */
	final String key;

	CtLoginListener(CtAuthHelper helper, VerifyCall call, Context context, String key) {
		this.helper = helper;
		this.call = call;
		this.context = context;
		this.key = key;
	}

	@Override
	public void onResult(String channel, String result, int resultState,
				  String operator, int carrierCode, String resultMsg, String resultData,
				  String number, String traceId, Bundle extras) {
		try {
			this.call.removeMessages(2005);
			Logger.debug("UICtAuthHelper", "ct loginAuth prelogin get result:" + result);
			Logger.debug("UICtAuthHelper", "ct loginAuth prelogin get channel:" + channel);
			if (this.call.finished) {
				Logger.warn("UICtAuthHelper", "alreadyDone sendMsg，ct loginAuth prelogin get result:" + result + ",resultMsg:" + resultMsg);
				return;
			}

			this.call.record.detail = channel;
			AuthError authError = new AuthError("CT");
			authError.channel = channel;
			String auth2Data = null;
			if (extras != null) {
				auth2Data = extras.getString("ct2_gwAuth");
			}

			authError.init("CT", carrierCode, resultMsg, resultData, number, operator, auth2Data);
			// A 6006 clears the helper's cache first, then goes on like any other failure.
			if (7000 != resultState) {
				if (6006 == resultState) {
					this.helper.clearCache();
				}

				Logger.debug("UICtAuthHelper", "ct loginAuth fail:");
				this.call.config.loginInfo.markFailed(channel);
				LoginConfigs loginConfigs = this.call.config.loginInfo;
				if (1 == loginConfigs.autoChannel) {
					// Retry with another CT channel when automatic switching is on
					ChannelInfo nextCt = loginConfigs.getCtInfo(null, false);
					Logger.debug("UICtAuthHelper", "ct loginAuth autoChange :" + nextCt);
					// A retry happens only when a channel comes back and it differs from the one
					// that just failed; otherwise the failure is sent. The second finished check
					// covers a call that finished while this result was being handled.
					if (nextCt != null && !channel.equals(nextCt.channel)) {
						if (this.call.finished) {
							Logger.warn("UICtAuthHelper", "alreadyDone sendMsg1，ct preGetPhoneInfo channel=" + channel + " ,what=" + resultState + " ,resultMsg=" + resultMsg + " ,resultData=" + result);
							return;
						}

						this.helper.prefetched = nextCt;
						// The failed attempt goes into the record here, because the retry returns
						// before the failure branch below would add it.
						this.call.record.tokenResponses.add(authError);
						this.helper.preGetPhoneInfo(this.context, nextCt, this.call, this);
						return;
					}
				}
			}

			// On success the result is cached under key. helper.prefetched must be set by this
			// point; a retry sets it above.
			if (7000 == resultState) {
				this.helper.cachePolicy.record(this.key, authError);
				this.call.data = authError.operator;
				CtAuthHelper.startLoginActivity(this.helper, this.context, this.helper.prefetched.appId, this.helper.prefetched.secret, authError);
			} else {
				this.call.record.tokenResponses.add(authError);
				this.call.message = resultMsg;
				// Example: state 7001 is sent as 6001, and a 6006 with no retry is sent as 6006
				// after the cache is cleared.
				this.call.sendMessage(7001 == resultState ? 6001 : resultState);
			}
		} catch (Throwable e) {
			Logger.error("UICtAuthHelper", "ct loginAuth prelogin e: " + e);
			this.call.sendMessage(6001);
		}

	}

}
