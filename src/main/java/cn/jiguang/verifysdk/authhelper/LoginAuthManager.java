/*
 * Picks the carrier from the network operator of the session's context and hands the session to
 * that carrier's helper, which then posts the result. Each helper comes from getInstance(context)
 * and may be null. A null helper falls through to one shared 2018 report.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;

import cn.jiguang.verifysdk.auth.ActionProvider;
import cn.jiguang.verifysdk.auth.CmHelper;
import cn.jiguang.verifysdk.auth.CtHelper;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtil;

/**
 * Starts the login page of the data SIM's carrier. A missing helper sends 2018 naming the
 * operator, any other operator 2001.
 */
class LoginAuthManager {
    private static final LoginAuthManager instance = new LoginAuthManager();

    static LoginAuthManager getInstance() {
        return instance;
    }

    void startLoginAuth(Context context, VerifyCall session) {
        // Reads session.context; the context argument is only passed on to the helpers.
        String operator = OperatorUtil.getNetOperator(session.context);
        Logger.debug("LoginAuthManager", "login operator=" + operator);
        if ("CM".equals(operator)) {
            CmHelper helper = CmHelper.getInstance(context);
            if (helper != null) {
                // CM login takes the app id and secret from the session's loginInfo, while the CT
                // and CU helpers receive the session alone.
                helper.loginWithToken(session.config.loginInfo.cmAppId, session.config.loginInfo.cmSecret, session);
                return;
            }
        } else if ("CT".equals(operator)) {
            CtHelper helper = CtHelper.getInstance(context);
            if (helper != null) {
                helper.startLoginAuth(context, session);
                return;
            }
        } else if ("CU".equals(operator)) {
            ActionProvider helper = ActionProvider.getInstance(context);
            if (helper != null) {
                helper.startLoginAuth(session);
                return;
            }
        } else {
            // Any other operator, including null, gets 2001 with no message set.
            session.sendMessage(2001);
            return;
        }
        // For example, a CT SIM with no CtHelper gets the message "Local unsupported CT" and code
        // 2018.
        session.message = "Local unsupported " + operator;
        session.sendMessage(2018);
    }
}
