/*
 * Report entity for one authentication attempt of a given AuthType. It times the attempt and a
 * separate config interval, collects AuthError token responses and turns them into a JSON payload.
 * startTiming and stopTiming bound the whole attempt; pauseConfigTiming opens the config interval,
 * and resumeConfigTiming or stopTiming closes it. isReportEnabled reads the switches in
 * ConfigManager's current config, and getType names the report kind.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.jiguang.verifysdk.core.report.ReportEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRecord extends ReportEntity {

    /**
     * networkStart goes to ReportEntity; the long configTiming argument is stored as
     * fallbackLasts, not in the boolean field of the same name.
     */
    public AuthRecord(AuthType type, int authStart, long networkStart, long configTiming) {
        super(networkStart);
        this.authStart = authStart;
        this.type = type;
        fallbackLasts = configTiming;
    }

    /**
     * Cleared while this record's config fetch is paused, so only this record reports fallbackLasts.
     */
    private boolean configTiming = true;

    private AuthType type;
    private long startTime, configStartTime;
    private int lasts;
    private int configLasts;
    private long fallbackLasts;
    private int authStart;

    public String detail;
    public String message;
    public int code;
    public String tid = "";
    /**
     * Holds AuthError entries, and buildPayload, isLastTokenValid and getTokenText cast each
     * element, so any other type throws ClassCastException. The copy-on-write list can be iterated
     * while another thread appends.
     */
    public List tokenResponses = new CopyOnWriteArrayList();


    /**
     * Reporting stays on when there is no local config or no report switches. Otherwise only a
     * switch equal to exactly 1 enables it, so preloginInfo 0 silences PreLogin records.
     */
    @Override
    protected boolean isReportEnabled(Context context) {
        boolean reportEnabled = true;
        if (ConfigManager.getInstance().hasLocalConfig()) {
            Configs config = ConfigManager.getInstance().getConfig();
            if (config.reportInfo != null) {
                switch (type) {
                    case GetToken:
                        reportEnabled = config.reportInfo.verifyInfo == 1;
                        break;
                    case PreLogin:
                        reportEnabled = config.reportInfo.preloginInfo == 1;
                        break;
                    case LoginAuth:
                        reportEnabled = config.reportInfo.loginInfo == 1;
                        break;
                }
            }
        }
        return reportEnabled;
    }

    /**
     * Optional keys are tid for GetToken and LoginAuth, config_lasts only when positive, message
     * only when non-empty, and auth_start only for LoginAuth. token_response is always present,
     * possibly as an empty array. A JSONException keeps the keys added before it.
     */
    @Override
    protected JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("code", code);
            payload.put("lasts", lasts);
            if (type == AuthType.GetToken || type == AuthType.LoginAuth) {
                payload.put("tid", tid);
            }
            if (configLasts > 0) {
                payload.put("config_lasts", configLasts);
            }
            if (!TextUtils.isEmpty(message)) {
                payload.put("message", message);
            }
            if (type == AuthType.LoginAuth) {
                payload.put("auth_start", authStart);
            }
            JSONArray tokenArray = new JSONArray();
            // toJson gets the list index, so null entries leave gaps: entries e0, null, e2 become
            // toJson(0) and toJson(2).
            for (int i = 0; i < tokenResponses.size(); i++) {
                AuthError authError = (AuthError) tokenResponses.get(i);
                if (authError != null) {
                    JSONObject json = authError.toJson(i);
                    tokenArray.put(json);
                }
            }
            payload.put("token_response", tokenArray);
        } catch (JSONException e) {
        }
        return payload;
    }

    /**
     * Judges only the newest entry; an empty list or a null last entry gives false.
     */
    public boolean isLastTokenValid() {
        if (tokenResponses.size() > 0) {
            AuthError authError = (AuthError) tokenResponses.get(tokenResponses.size() - 1);
            if (authError != null) {
                return authError.isValid();
            }
        }
        return false;
    }

    /**
     * Joins the text of every non-null entry in list order with no separator.
     */
    public String getTokenText() {
        StringBuilder builder = new StringBuilder();
        for (AuthError response : (List<AuthError>) tokenResponses) {
            if (response != null) {
                builder.append(response.getText());
            }
        }
        return builder.toString();
    }

    /**
     * GetToken and LoginAuth map to the same strings that Configs.hasInfo and Configs.isAllInvalid
     * compare against.
     */
    @Override
    public String getType() {
        String type = "";
        switch (this.type) {
            case GetToken:
                type = "verify_info";
                break;
            case PreLogin:
                type = "prelogin_info";
                break;
            case LoginAuth:
                type = "logintoken_info";
                break;
        }
        return type;
    }

    /**
     * elapsedRealtime counts from boot and does not follow wall-clock changes.
     */
    public void startTiming() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopTiming() {
        // A start at 1000 and a stop at 1350 give lasts 350; without startTiming, lasts stays 0.
        if (startTime > 0) {
            lasts = (int) Math.abs(SystemClock.elapsedRealtime() - startTime);
        }
        updateConfigLasts();
    }

    /**
     * Also clears this record's configTiming flag.
     */
    public void pauseConfigTiming() {
        configTiming = false;
        configStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Restores configTiming before measuring, so updateConfigLasts keeps the measured interval
     * instead of fallbackLasts.
     */
    public void resumeConfigTiming() {
        configTiming = true;
        updateConfigLasts();
    }

    /**
     * The measured value is taken once, only while configLasts is 0. While configTiming is
     * false, it is overwritten with fallbackLasts: with fallbackLasts 250, config_lasts reports
     * 250.
     */
    private void updateConfigLasts() {
        if (configStartTime > 0 && configLasts == 0) {
            configLasts = (int) Math.abs(SystemClock.elapsedRealtime() - configStartTime);
        }
        if (!configTiming) {
            configLasts = (int) fallbackLasts;
        }
    }

    /**
     * Replaces the constructor value, which reaches the payload only for LoginAuth records.
     */
    public void setAuthStart(int authStart) {
        this.authStart = authStart;
    }
}
