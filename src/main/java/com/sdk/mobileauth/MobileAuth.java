/*
 * Builds a BaseAuth from the context and listener with a new MobileConfig; the static block reads
 * SdkFlags.enabled once, when this class initializes.
 */
package com.sdk.mobileauth;

import android.content.Context;

import com.sdk.auth.BaseAuth;
import com.sdk.config.SdkFlags;
import com.sdk.listener.AuthListener;
import com.sdk.mobile.config.MobileConfig;

public class MobileAuth extends BaseAuth {
    static {
        // 读取标志以提前加载其所在类
        boolean flag = SdkFlags.enabled;
    }

    public MobileAuth(Context context, AuthListener listener) {
        super(context, listener, new MobileConfig());
    }
}
