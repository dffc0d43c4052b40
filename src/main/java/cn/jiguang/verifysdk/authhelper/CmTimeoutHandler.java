package cn.jiguang.verifysdk.authhelper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.verifysdk.auth.LoginViewInspector;

/**
 * Runs on the main looper and reacts only to the 2005 message posted by CmAuthHelper.dispose.
 */
class CmTimeoutHandler extends Handler {
	final CmAuthHelper owner;

	CmTimeoutHandler(CmAuthHelper owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 2005) {
			// loginParams is null after setAuthStatus, dismissLoginPage or cancel, so a late
			// timeout then does nothing.
			if (owner.loginParams != null) {
				LoginViewInspector.hideLoading();
				owner.loginParams.sendMessage(2005);
				if (owner.loginParams.autoFinish) {
					LoginViewInspector.dismiss(null, null);
				}
			}
		}
	}
}
