/*
 * Receives the CT token result for one VerifyCall, adds it to the record as an AuthError and sends
 * the carrier's code. A call that has already finished is ignored, and an exception while handling
 * sends 2001.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

class CtTokenListener implements AuthResultCallback {
	final CtAuthHelper helper;
	final VerifyCall call;

	CtTokenListener(CtAuthHelper helper, VerifyCall call) {
		this.helper = helper;
		this.call = call;
	}

	@Override
	public void onResult(String channel, String result, int what,
				  String operator, int carrierCode, String msg,
				  String token, String number, String traceId, Bundle extras) {
		try {
			this.call.removeMessages(2005);
			Logger.info("UICtAuthHelper", "ct getToken what=" + what + " message=" + msg + " op=" + operator);
			if (this.call.finished) {
				Logger.error("UICtAuthHelper", "alreadyDone sendMsg，ct getToken what=" + what + " message=" + msg + " op=" + operator);
				return;
			}

			this.call.record.detail = channel;
			AuthError authError = new AuthError("CT");
			authError.channel = channel;
			authError.init(carrierCode, token, msg, operator);
			this.call.record.tokenResponses.add(authError);
			// On 2000 the access code becomes the message. On 6006 the helper's cache is cleared
			// and message and data stay as they were. Any other code sets the operator as data and
			// the carrier text as message.
			if (2000 == what) {
				this.call.message = authError.accessCode;
				this.call.data = authError.operator;
			} else if (6006 == what) {
				this.helper.clearCache();
			} else {
				this.call.data = authError.operator;
				this.call.message = msg;
			}

			this.call.sendMessage(what);
		} catch (Throwable e) {
			Logger.error("UICtAuthHelper", "ct getToken e:" + e + " what=" + what);
			this.call.sendMessage(2001);
		}
	}
}
