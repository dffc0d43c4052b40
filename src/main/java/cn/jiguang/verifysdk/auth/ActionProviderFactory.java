/*
 * Creates the concrete CU helper, which ActionProvider.getInstance then fills with providers.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

public interface ActionProviderFactory {
    ActionProvider create(Context context);
}
