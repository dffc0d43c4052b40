/*
 * Turns an Android Context into a CtHelper; implementations choose how.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

public interface CtHelperFactory {
    CtHelper create(Context context);
}
