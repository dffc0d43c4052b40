/*
 * Turns each result code posted for a VerifyCall into the session's final record and message. It
 * then forwards the session to VerifyManager's resultHandler as message 11, with the chosen code
 * in arg1. Code 2000 replaces the carrier token in session.message with an encrypted token. Code
 * 2001 can restart the request through requestToken with isCheck false. Code 2017 also starts a
 * remote config refresh in the background. It runs on the looper that VerifyManager.getHandler
 * supplies, and it changes session.record and session.message in place.
 */
package cn.jiguang.verifysdk.authhelper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.config.AuthRecord;
import cn.jiguang.verifysdk.config.AuthStateStore;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.CryptoUtil;
import cn.jiguang.verifysdk.util.HashUtil;

import org.json.JSONObject;

class AuthHandler extends Handler {
    final VerifyManager manager;

    AuthHandler(VerifyManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug("UIVerifySDK", "auth handler got msg:" + msg.what);
        VerifyCall session = (VerifyCall) msg.obj;
        // Messages for a session already marked finished are only logged; none of them reaches the
        // result handler.
        if (session.finished) {
            Logger.debug("UIVerifySDK", "alreadyDone auth not send:" + msg.what);
        } else {

            // These two flags pick arg1 at the end. encode wins with 2014, then a false permission
            // gives 2010, and otherwise the incoming msg.what is kept.
            boolean permission = true;
            boolean encode = false;
            AuthRecord record = session.record;
            int code = msg.what;
            // The incoming code is stored first, and the branches below may overwrite it with
            // 2014, 2010 or 2006.
            record.code = code;
            String content;
            // For 2000, the JSON packs the appId, the carrier token from message and the
            // channel from record.detail. The JSON is encrypted when an app key exists.
            if (code == 2000) {

                AuthStateStore.getInstance().update(this.manager.context, true);
                String appKey = JCoreInterface.getAppKey();
                long uid = JCoreInterface.getUid();

                // token stays empty when the app key is empty or encryption throws, and both cases
                // become 2014 below. For example, an empty appKey skips encryption, so encode is
                // true and arg1 is 2014.
                String token = "";
                if (!TextUtils.isEmpty(appKey)) {

                    try {

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("uid", uid);
                        dataJson.put("version", 6);
                        dataJson.put("appId", session.appId);
                        dataJson.put("token", session.message);
                        dataJson.put("carrier", session.record.detail);
                        dataJson.put("platform", "a");
                        dataJson.put("type", "verify");
                        dataJson.put("sdk_ver", "2.7.4");
                        Logger.debug("UIVerifySDK", "code_get_token_succeed");
                        // the encryption key is a slice of the app key's hash
                        String key = HashUtil.md5(appKey).substring(8, 24);
                        token = CryptoUtil.encrypt(dataJson.toString(), key);
                    } catch (Throwable e) {

                        content = "token encrypt error:";
                        Logger.debug("UIVerifySDK", content + e.getMessage());
                    }
                } else {

                    content = "token not encrypted , appKey is:  " + appKey + " , uid is :  " + uid;
                    Logger.debug("UIVerifySDK", content);
                }
                if (TextUtils.isEmpty(token)) {

                    encode = true;
                    record = session.record;
                    record.code = 2014;
                    record.message = "internal error while requesting token";
                } else {
                    // The encrypted token replaces the raw carrier token in session.message.
                    session.message = token;
                }
            } else if (code == 2001) {
                // Without READ_PHONE_STATE the record gets 2010, and arg1 becomes 2010 instead of
                // 2001.
                if (AppSignature.lacksPhoneStatePermission(session.context)) {
                    permission = false;
                    session.record.code = 2010;
                    session.message = "don't have READ_PHONE_STATE permission";
                } else {
                    session.message = "fetch token failed";
                    // When the config did not come from the network and the last token is still
                    // valid, the session is finished and given a fresh AuthRecord, and the request
                    // runs again without the server config check. The return skips the timeout
                    // removal and the result forwarding below, so only the new request reports.
                    if (!session.fromNetwork && session.record.isLastTokenValid()) {

                        session.record.code = 2006;
                        session.message = "fetch config failed";
                        session.finishVerify();
                        session.record = new AuthRecord(session.type, session.mode, session.startTime, session.delayMillis);
                        this.manager.requestToken(false, session);
                        return;
                    }
                }
            } else if (code != 2005) {

                if (code == 2006) {

                    session.message = "fetch config failed";
                } else if (code == 2017) {

                    session.message = "carrier config invalid.";
                    // Besides setting the message, 2017 queues a remote config refetch on the
                    // manager's async runner.
                    this.manager.runAsync(new ConfigResetRunnable(this));
                } else if (code == 6006) {

                    session.message = "prelogin scrip expired.";
                }
            } else {
                session.message = "request timeout";
            }

            // Removes any queued 2005 timeout that carries this session, so the timeout cannot
            // report again after this result.
            this.removeMessages(2005, session);
            session.markDone();
            // The result goes on as what 11, with the session as obj and the code chosen below in
            // arg1.
            Message msg1 = VerifyManager.getInstance().resultHandler.obtainMessage();
            msg1.what = 11;
            msg1.obj = session;
            if (encode) {
                msg1.arg1 = 2014;
            } else if (permission) {
                msg1.arg1 = msg.what;
            } else {
                msg1.arg1 = 2010;
            }

            VerifyManager.getInstance().resultHandler.sendMessage(msg1);
        }
    }
}
