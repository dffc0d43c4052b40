/*
 * Carries the state of one verify or login request: its context, config, result fields and an
 * AuthRecord for reporting. Results reach the app as handler messages whose obj is the call
 * itself; once markDone sets finished, further sends are dropped and logged until markPending
 * clears it. The finish methods report the record and then replace it with a fresh one, so each
 * record is reported once.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.util.StringUtil;
import cn.jiguang.verifysdk.util.Logger;

/**
 * VerifyCall 发起
 */
public class VerifyCall {

    /**
     * Must be non-null before notifyResult or the warning path of either send method, which read
     * it without a check.
     */
    public AuthRecord record;

    //===================config
    public Configs config;
    //是否来源于网络
    public boolean fromNetwork = false;

    //===================listener
    public boolean finished = false;
    public boolean autoFinish = true;
    public int mode = 0;
    public long startTime;
    public long delayMillis;
    public Context context;
    public String number;
    public String detail;
    public String appId;
    public String message;
    public String data;
    private VerifyListener listener;
    public AuthType type;
    private final Handler handler;

    public VerifyCall(Context context, Handler handler, AuthType type, long startTime, long delayMillis) {
        if (context != null) {
            // Only the application context is stored; a null context leaves this field null.
            this.context = context.getApplicationContext();
        }
        this.handler = handler;
        this.type = type;
        this.delayMillis = delayMillis;
        this.startTime = startTime;
    }

    public void markPending() {
        finished = false;
    }

    public void notifyResult(int code) {
        Logger.info("VerifyCall", "code=" + code + " msg=" + message + " detail=" + record.getTokenText());
        if (listener != null) {
            String finalMsg = message;
            //仅这两个返回码拼接detail信息
            if (code == 2001 || code == 6001) {
                finalMsg = message + ":" + record.getTokenText();
            }
            listener.onResult(code, finalMsg, data);
        }
    }

    public void sendDelayed(int what, long delayed) {
        if (!finished) {
            Message m = Message.obtain();
            m.what = what;
            // Using the call as obj lets removeMessages clear only this call's pending messages
            // for a code.
            m.obj = this;
            handler.sendMessageDelayed(m, delayed);
        } else {
            Logger.warn("VerifyCall", "alreadyDone sendMsgDelayed， what=" + what + " token=" + record.buildJson());
        }
    }

    public void sendMessage(int what) {
        if (!finished) {
            Message m = Message.obtain();
            m.what = what;
            m.obj = this;
            handler.sendMessage(m);
        } else {
            Logger.warn("VerifyCall", "alreadyDone sendMsg， what=" + what + " token=" + record.buildJson());
        }
    }


    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void markDone() {
        finished = true;
    }

    public void removeMessages(int what) {
        if (handler != null) {
            handler.removeMessages(what, this);
        }
    }

    public void finishVerify() {
        // Only records with a positive timestamp are reported.
        if (record != null && record.getTime() > 0) {
            String tokenStr = "";
            // On success (2000) the message holds the token, so only its SHA-256 hash goes into
            // tid; on other codes the message is copied into the record and tid stays empty.
            if (record.code != 2000) {
                record.message = message;
            } else {
                tokenStr = StringUtil.sha256(message);
            }
            record.stopTiming();
            record.tid = tokenStr;
            record.reportIfEnabled(context);
            //重置record
            record = new AuthRecord(type, mode, startTime, delayMillis);
        }
    }

    public void finishLogin() {
        if (record != null && record.getTime() > 0) {
            String tokenStr = "";
            // Same steps as finishVerify, with 6000 as the success code.
            if (record.code != 6000) {
                record.message = message;
            } else {
                tokenStr = StringUtil.sha256(message);
            }
            record.stopTiming();
            record.tid = tokenStr;
            record.reportIfEnabled(context);
            //重置record
            record = new AuthRecord(type, mode, startTime, delayMillis);
        }
    }

    public void finishSession() {
        if (record != null && record.getTime() > 0) {
            // Session results carry no token; the message is copied into the record for every code
            // except 7001.
            if (record.code != 7001) {
                record.message = message;
            }
            record.stopTiming();
            record.reportIfEnabled(context);
            //重置record
            record = new AuthRecord(type, mode, startTime, delayMillis);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The record is optional here; the new mode is forwarded only when one exists.
        if (record != null) {
            record.setAuthStart(mode);
        }
    }
}
