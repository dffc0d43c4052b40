/*
 * Reports SDK initialisation with a result code and its duration in milliseconds, gated by the
 * config's configInfo switch.
 */
package cn.jiguang.verifysdk.core.report;

import android.content.Context;
import android.os.SystemClock;

import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.ReportSwitches;

import org.json.JSONException;
import org.json.JSONObject;

public class InitReport extends ReportEntity {

    /**
     * Stays 0 if stopTiming is never called or runs before startTiming.
     */
    private int lasts;
    private long startTime;
    private int code;


    public InitReport(long timestamp) {
        super(timestamp);
    }


    @Override
    public String getType() {
        return "verify_init";
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    protected boolean isReportEnabled(Context context) {
        // Enabled by default when no config or report switches exist.
        boolean switchStatus = true;
        if (ConfigManager.getInstance().hasLocalConfig()) {
            ReportSwitches reportInfo = ConfigManager.getInstance().getConfig().reportInfo;
            if (reportInfo != null) {
                switchStatus = reportInfo.configInfo == 1;
            }
        }
        return switchStatus;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("lasts", lasts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void startTiming() {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the measured span.
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopTiming() {
        if (startTime > 0) {
            // The span is narrowed to int; a start at 1000 and a stop at 1350 give 350.
            lasts = (int) Math.abs(SystemClock.elapsedRealtime() - startTime);
        }
    }
}
