/*
 * Factory that hands out a new CmAuthHelper on each create call; the context argument is not used.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;

import cn.jiguang.verifysdk.auth.CmHelper;
import cn.jiguang.verifysdk.auth.CmHelperFactory;

final class CmProviderFactory implements CmHelperFactory {
	@Override
	public CmHelper create(Context context) {
		return new CmAuthHelper();
	}
}
