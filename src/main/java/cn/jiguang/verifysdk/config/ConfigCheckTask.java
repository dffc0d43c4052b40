/*
 * Background task that refreshes the configuration only when the stored fetch time is more than a
 * day old, and reports whether a usable config resulted. A fetch that returns no config, or any
 * throwable, gives false; a fresh cache gives true without any network call.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.util.Pair;

import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.test.TestReporter;

import java.util.concurrent.Callable;

class ConfigCheckTask implements Callable<Boolean> {
    final ConfigManager manager;
    final Context context;

    ConfigCheckTask(ConfigManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public Boolean call() {
        return checkConfig();
    }

    public Boolean checkConfig() {
        boolean result = true;
        try {
            if (!manager.isConfigFresh()) {
                TestReporter.trace(5005,"检测到需要获取配置");
                Logger.info("VerifyConfig", "config expired . refresh config");
                // No listener is passed, so no call's timing is paused; the fetch goes through the
                // singleton rather than the stored manager.
                Pair<?, Configs> configsPair = ConfigManager.getInstance().fetchRemoteConfig(context, null);
                if (configsPair.second == null) {
                    result = false;
                }
            }else {
                TestReporter.trace(5006,"检测到不需要获取配置");
            }
        } catch (Throwable throwable) {
            Logger.warnFailure("VerifyConfig", "fetch config failed. e = " + throwable.getMessage());
            result = false;
        }
        TestReporter.trace(5007,"获取配置结果",result);
        return result;
    }
}
