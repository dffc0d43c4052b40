/*
 * Runs the SDK's own login page. onCreate finds the operator's AuthHelper from the intent,
 * registers itself as its controller and builds the page through LoginUIHelper, then rebuilds it
 * on rotation. The privacy checkbox state lives in this activity and gates the login button. Back,
 * the return button, a closing custom view and dismissLoginPage all set the same status, 6002, on
 * the helper before finishing. onDestroy releases the helper and clears the shared page-showing
 * flags.
 */
package cn.jiguang.verifysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.auth.AuthHelper;
import cn.jiguang.verifysdk.auth.AuthHelperManager;
import cn.jiguang.verifysdk.auth.AuthPageEventManager;
import cn.jiguang.verifysdk.auth.LoginUIHelper;
import cn.jiguang.verifysdk.auth.LoginViewInspector;
import cn.jiguang.verifysdk.auth.Operator;
import cn.jiguang.verifysdk.authhelper.VerifyManager;
import cn.jiguang.verifysdk.config.CustomViewItem;
import cn.jiguang.verifysdk.config.UiCallback;

/**
 * The SDK's own login page for CT and CU numbers, started by their helpers with the masked number.
 * The login button hands over to the helper, which answers the call.
 */
public class CtLoginActivity extends Activity implements AuthController, View.OnClickListener, CompoundButton.OnCheckedChangeListener, UiCallback {
    /**
     * This is null only when no helper matched the operator; onCreate then finishes at once, and
     * onDestroy still runs and checks for null.
     */
    private AuthHelper helper;
    private LoginUIHelper page;
    /**
     * Read from the intent, default true. When false, the page stays open after the helper reports
     * a result, and only the loading view is hidden.
     */
    private boolean autoFinish;
    /**
     * Seeded once from the config's privacyState and then follows the checkbox; it survives
     * rotation because showPage hands it to the rebuilt page.
     */
    private boolean privacyChecked;
    /**
     * The orientation the current page was built for, so that onConfigurationChanged rebuilds only
     * when it really changes.
     */
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String operator = intent.getStringExtra("operator");
        autoFinish = intent.getBooleanExtra("autoFinish", true);
        helper = AuthHelperManager.getHelper(this, operator);
        if (helper == null) {
            finish();
            return;
        }
        helper.setController(this);
        orientation = getResources().getConfiguration().orientation;
        JVerifyUIConfig config = VerifyManager.getInstance().getUiConfig(orientation);
        privacyChecked = config.privacyState();
        showPage();
    }

    /**
     * Builds the page with the config of the current orientation; the checkbox keeps its state.
     */
    private void showPage() {
        Intent intent = getIntent();
        // Any operator extra other than exactly "CU", including a missing one, builds the
        // OPERATOR_CT page.
        page = new LoginUIHelper("CU".equals(intent.getStringExtra("operator")) ? Operator.OPERATOR_CU : Operator.OPERATOR_CT,
                intent.getStringExtra("mobile"), privacyChecked, orientation, false, this, this);
        page.setUiCallback(this);
        // A page that fails to build ends the login with 6003, a status distinct from the 6002
        // that a cancel reports.
        if (!page.setupLoginView(this)) {
            helper.setAuthStatus(6003);
            finish();
        }
    }

    /**
     * The manifest keeps the activity across a rotation; the page is rebuilt for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            showPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == LoginUIHelper.WIDGET_ID_LOGIN_BTN) {
            // Without consent, the click only shows the hint and nothing reaches the helper.
            if (!privacyChecked) {
                page.showHintToast(this);
                return;
            }
            page.showLoading();
            // Code 8 is the login-button event listed in AuthPageEventListener.
            AuthPageEventManager.notifyEvent(8, "login button clicked.");
            helper.setListener(new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator) {
                    // The listener is not assumed to run on the main thread, so the view work is
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            page.hideLoading();
                            if (autoFinish) {
                                finish();
                            }
                        }
                    });
                }
            });
        } else if (v.getId() == LoginUIHelper.WIDGET_ID_RETURN) {
            cancel();
        }
    }

    /**
     * A custom view in the page body: its callback runs, and a close-on-click view cancels the login.
     */
    @Override
    public void onCustomViewClicked(CustomViewItem item) {
        if (item.clickCallback != null) {
            item.clickCallback.onClicked(this, item.view);
        }
        // The click callback runs before the cancel, so it still sees a live activity.
        if (item.closeOnClick) {
            cancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        privacyChecked = isChecked;
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Shared by back, the return button and closing custom views: report 6002 to the helper, then
     * finish, and leave the cleanup to onDestroy.
     */
    private void cancel() {
        helper.setAuthStatus(6002);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.release();
        }
        // Reached after every finish, including the early one in onCreate when no helper was
        // found, so these flags are reset on every way out.
        LoginViewInspector.loginActive.set(false);
        VerifyManager.getInstance().authPageShowing.set(false);
        // Code 1 is the closed event listed in AuthPageEventListener.
        AuthPageEventManager.notifyEvent(1, "login activity closed.");
        AuthPageEventManager.setPageClosed(true);
    }

    @Override
    public void dismissLoginPage(final boolean anim, final RequestCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A login still waiting on this page ends as cancelled, as on the CM page.
                helper.setAuthStatus(6002);
                finish();
                // Zero resources turn off the exit animation; the call has to follow finish() to
                // take effect.
                if (!anim) {
                    overridePendingTransition(0, 0);
                }
                // A null callback is allowed, and the page still closes.
                if (callback != null) {
                    callback.onResult(0, "dismiss finished.");
                }
            }
        });
    }
}
