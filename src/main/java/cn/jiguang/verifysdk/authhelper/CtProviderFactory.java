/*
 * Factory returning a new CtAuthHelper on each create call; the context argument is not used.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;

import cn.jiguang.verifysdk.auth.CtHelper;
import cn.jiguang.verifysdk.auth.CtHelperFactory;

final class CtProviderFactory implements CtHelperFactory {
	@Override
	public CtHelper create(Context context) {
		return new CtAuthHelper();
	}
}
