package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.config.ConfigManager;

/**
 * The config manager that VerifyApi registers.
 */
public class DefaultConfigManager extends ConfigManager {
    private static final DefaultConfigManager instance = new DefaultConfigManager();

    public static DefaultConfigManager getInstance() {
        return instance;
    }
}
