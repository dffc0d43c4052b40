/*
 * Creates the concrete CM helper; CmHelper.getInstance then sets its context and provider.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

public interface CmHelperFactory {
    CmHelper create(Context context);
}
