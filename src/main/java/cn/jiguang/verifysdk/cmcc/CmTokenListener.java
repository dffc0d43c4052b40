package cn.jiguang.verifysdk.cmcc;

import com.cmic.sso.sdk.auth.TokenListener;

/**
 * The CM SDK's result listener, as the CM providers use it.
 */
public interface CmTokenListener extends TokenListener {
}
