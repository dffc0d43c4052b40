/*
 * Builds the environment report, whose payload is a single integer of bit flags, sent when the
 * server config's networkInfo switch is 1 or when no config or report switches can be loaded.
 */
package cn.jiguang.verifysdk.core.report;

import android.content.Context;

import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.ReportSwitches;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录环境相关信息
 */
public class EnvReport extends ReportEntity {

    /**
     * 环境标志位：1、2、4 由开关方法单独设置，8、16、32、128 由 addLevelBit 按级别设置
     */
    private int flags;


    public EnvReport(long timestamp) {
        super(timestamp);
    }


    @Override
    public String getType() {
        return "verify_env";
    }

    /**
     * Level bits only accumulate and are never cleared: level 2 sets 8, 3 sets 16, 4 sets 32, and
     * any other level sets 128. For example setBitOne(true), setBitFour(true) and addLevelBit(3)
     * give 1 + 4 + 16 = 21.
     */
    public void addLevelBit(int level){
        switch (level){
            case 2:
                flags = flags | (1 << 3);
                break;
            case 3:
                flags = flags | (1 << 4);
                break;
            case 4:
                flags = flags | (1 << 5);
                break;
            default:
                flags = flags | (1 << 7);
                break;
        }
    }

    /**
     * Unlike the level bits, the three switch bits can be turned off again, leaving all other bits
     * untouched.
     */
    public void setBitOne(boolean b) {
        if(b){
            flags = flags | 1;
        }else {
            flags = flags & ~1;
        }

    }

    public void setBitTwo(boolean b) {
        if(b){
            flags = flags | (1 << 1);
        }else {
            flags = flags & ~(1 << 1);
        }

    }

    public void setBitFour(boolean b) {
        if(b){
            flags = flags | (1 << 2);
        }else {
            flags = flags & ~(1 << 2);
        }
    }

    @Override
    protected boolean isReportEnabled(Context context) {
        // Defaults to enabled; hasLocalConfig runs first because it loads the cached config that
        // getConfig then returns.
        boolean switchStatus = true;
        if (ConfigManager.getInstance().hasLocalConfig()) {
            ReportSwitches reportInfo = ConfigManager.getInstance().getConfig().reportInfo;
            if (reportInfo != null) {
                switchStatus = reportInfo.networkInfo == 1;
            }
        }
        return switchStatus;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("env",flags);
            Logger.info("EnvReport","env code = " + flags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
