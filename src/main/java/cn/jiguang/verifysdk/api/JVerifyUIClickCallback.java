/*
 * CtLoginActivity passes itself as the context, along with the clicked view.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/**
 * Click on a view the host added to the login page.
 */
public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
