/*
 * Receives the CM token result for one VerifyCall, adds it to the call's record as an AuthError
 * and sends the result code. It first removes the call's own 2005 message, and it ignores a call
 * that has already finished. An exception while handling the result sends 2001.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

class CmTokenListener implements AuthResultCallback {
	final CmAuthHelper owner;
	final VerifyCall call;

	CmTokenListener(CmAuthHelper owner, VerifyCall call) {
		this.owner = owner;
		this.call = call;
	}

	@Override
	public void onResult(String channel, String result, int what,
				  String operator, int carrierCode, String resultMsg,
				  String resultData, String number, String traceId, Bundle extras) {
		try {
			this.call.removeMessages(2005);
			Logger.debug("UICmAuthHelper", "cm getToken= channel:" + channel + ",what:" + what + ",resultMsg:" + resultMsg);
			if (this.call.finished) {
				Logger.warn("UICmAuthHelper", "alreadyDone sendMsg，cm getToken= channel:" + channel + ",what:" + what + ",resultMsg:" + resultMsg);
				return;
			}

			AuthError authError = new AuthError("CM");
			authError.channel = channel;
			this.call.record.detail = channel;
			String authType = "";
			if (extras != null) {
				authType = extras.getString("cm_authtype", "");
			}

			authError.init(carrierCode, resultData, operator, resultMsg, traceId, authType);
			this.call.record.tokenResponses.add(authError);
			this.call.data = authError.operator;
			// Only 2000 puts the access code in the message, while the operator goes to data for
			// every code; for example, a 2003 keeps whatever message the call already had.
			if (2000 == what) {
				this.call.message = authError.accessCode;
			}

			this.call.sendMessage(what);
		} catch (Throwable e) {
			Logger.error("UICmAuthHelper", "cmcc getToken e:" + e);
			this.call.sendMessage(2001);
		}

	}
}
