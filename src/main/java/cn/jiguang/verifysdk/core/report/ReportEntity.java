/*
 * Template for reports: subclasses supply the type, the on/off check and the payload, and
 * reportIfEnabled decides whether to send. sendReport adds the timestamp through buildJson, lets
 * JCoreInterface fill the base fields for the type and submits the result; any throwable there is
 * logged, not thrown.
 */
package cn.jiguang.verifysdk.core.report;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.test.TestReporter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportEntity {

    /**
     * Written into the payload as "time" by buildJson and returned by getTime.
     */
    protected long timestamp;

    public abstract String getType();

    protected abstract boolean isReportEnabled(Context context);

    protected abstract JSONObject buildPayload();

    public ReportEntity(long timestamp) {
        this.timestamp = timestamp;
    }

    public void reportIfEnabled(Context context) {
        if (isReportEnabled(context)) {
            sendReport(context);
        } else {
            Logger.debug("ReportEntity","report disabled . type = " + getType());
        }
    }

    protected void sendReport(Context context) {
        try {
            String type = getType();
            JSONObject report = buildJson();
            JSONObject fillBaseReport = JCoreInterface.fillBaseReport(report, type);
            TestReporter.traceReport(10001,"数据上报",type,fillBaseReport);
            JCoreInterface.report(context, fillBaseReport, true);
            Logger.debug("ReportEntity", "report=" + fillBaseReport.toString() + " hash = " + hashCode());
        } catch (Throwable throwable) {
            Logger.error("ReportEntity", "reportErrorInfo error:" + throwable);
        }
    }

    public long getTime() {
        return timestamp;
    }

    /**
     * A null payload is returned as null, with no time field added.
     */
    public JSONObject buildJson() {
        JSONObject json = buildPayload();
        if (json != null) {
            try {
                json.put("time", timestamp);
            } catch (JSONException e) {
            }

        }
        return json;
    }
}
