/*
 * Receives the CM login result for one VerifyCall, records it as an AuthError and sends the result
 * code through the call. It first cancels the helper's pending 2005 timeout and then sets the
 * helper's cancelled flag, so no later cancel or timeout reports over this result. A call that has
 * already finished is left untouched.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.LoginViewInspector;
import cn.jiguang.verifysdk.auth.provider.AuthResultCallback;
import cn.jiguang.verifysdk.config.AuthError;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;

class CmLoginListener implements AuthResultCallback {
	final CmAuthHelper owner;
	final VerifyCall call;

	CmLoginListener(CmAuthHelper owner, VerifyCall call) {
		this.owner = owner;
		this.call = call;
	}

	@Override
	public void onResult(String backupChannel, String result,
				  int subCode,
				  String operator, int subSubCode,
				  String resultMsg, String resultData,
				  String extraInfo, String extraData, Bundle extras) {
		try {
			Logger.debug("UICmAuthHelper", "cm loginAuth channel=" + backupChannel + ",resultMsg=" + resultMsg);
			// The timeout was queued on the helper's handler, not on the call, so it is removed
			// there.
			owner.timeoutHandler.removeMessages(2005);
			if (this.call.finished) {
				Logger.info("UICmAuthHelper", "[loginAuth] is done. when got cm resp." + "  channel=" + backupChannel + ",resultMsg=" + resultMsg);
				return;
			}

			// Set before sending so setAuthStatus and dismissLoginPage do not report a cancel on
			// top of this result.
			owner.cancelled = true;
			AuthError authError = new AuthError("CM");
			authError.channel = backupChannel;
			String authType;
			if (extras != null) {
				authType = extras.getString("cm_authtype", "");
			} else {
				authType = "";
			}

			authError.init(subSubCode, resultData, operator, resultMsg, authType);
			this.call.record.tokenResponses.add(authError);
			this.call.record.detail = backupChannel;
			// 6000 is the success code, and the access code becomes the call's message. A 103902
			// clears the helper's cache before the code is sent.
			if (6000 == subCode) {
				this.call.message = authError.accessCode;
				this.call.data = authError.operator;
			} else {
				this.call.data = authError.operator;
				if (6003 == subCode) {
					this.call.message = "UI 资源加载异常";
				} else if (subCode == 103902) {
					owner.clearCache();
				}
			}

			this.call.sendMessage(subCode);
			if (this.call.autoFinish) {
				LoginViewInspector.dismiss(null, null);
			}

			// The loading indicator is hidden after every handled result, whether or not the page
			// was dismissed.
			LoginViewInspector.hideLoading();
		} catch (Throwable e) {
			Logger.error("UICmAuthHelper", "cmcc loginAuth e:" + e);
			// Any exception while handling the result ends the call with 6001.
			this.call.sendMessage(6001);
		}

	}
}
