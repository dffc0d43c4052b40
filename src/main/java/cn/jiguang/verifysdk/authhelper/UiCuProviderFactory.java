/*
 * Factory that builds a UiCuAuthHelper from the given context on each create call.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;

import cn.jiguang.verifysdk.auth.ActionProvider;
import cn.jiguang.verifysdk.auth.ActionProviderFactory;

final class UiCuProviderFactory implements ActionProviderFactory {
	@Override
	public ActionProvider create(Context context) {
		return new UiCuAuthHelper(context);
	}
}
