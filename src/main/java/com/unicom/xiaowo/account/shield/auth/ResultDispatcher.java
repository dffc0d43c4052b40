/*
 * Turns a request outcome into one JSON string and gives it to a callback at most once. Every
 * success or failure builds an object with resultCode, resultMsg, resultData and operatorType,
 * calls onResult, and then clears the callback. Failures also carry a traceId. A success parses
 * non-empty data as a JSON object and adds a msgId to it.
 */
package com.unicom.xiaowo.account.shield.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.account.shield.util.CryptoUtil;

import org.json.JSONObject;

/**
 * 数据派发器
 */
class ResultDispatcher {
    /**
     * Null after the first result has been delivered; both methods check it and return early, so
     * any later fail or succeed call does nothing.
     */
    private ShieldRequest.ResultCallback callback = null;

    public ResultDispatcher(ShieldRequest.ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 失败
     */
    public void fail(int errCode, String errMsg) {
        failWithTrace(errCode, errMsg, "");
    }

    /**
     * 失败
     */
    public void failWithTrace(int errCode, String errMsg, String traceId) {
        try {
            if (this.callback == null) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("resultCode", errCode);
            json.put("resultMsg", errMsg);
            json.put("resultData", "");
            json.put("traceId", traceId);
            json.put("operatorType", "CU");
            this.callback.onResult(json.toString());
            this.callback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 成功
     */
    public void succeed(String msg, String resultData) {
        try {
            if (this.callback == null) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("resultCode", 0);
            json.put("resultMsg", msg);
            JSONObject dataJson;
            // Non-empty data must be a JSON object. If parsing throws, the failure is reported as
            // 10002 with the data as the trace id.
            if (!TextUtils.isEmpty(resultData)) {
                dataJson = new JSONObject(resultData);
                // 添加msgId
                String msgId = CryptoUtil.hash("" + System.currentTimeMillis());
                dataJson.put("msgId", msgId);
                // On org.json, put with a null value removes the key, so any operatorType inside
                // the data is dropped; the top-level operatorType is set below.
                dataJson.put("operatorType", null);
                json.put("resultData", dataJson);
            } else {
                json.put("resultData", "");
            }

            json.put("operatorType", "CU");
            this.callback.onResult(json.toString());
            this.callback = null;
        } catch (Exception e) {
            e.printStackTrace();
            // The callback is cleared only after onResult returns, so an exception thrown before
            // that point still finds the callback set, and failWithTrace can deliver the error.
            failWithTrace(10002, "异常" + e.getMessage(), resultData);
        }
    }
}
