/*
 * Lazily creates one shared DefaultConfigManager. getInstance is synchronized, so concurrent first
 * calls still yield a single instance.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.config.ConfigManager;

/**
 * The config manager that VerifyApi registers.
 */
public class DefaultConfigManager extends ConfigManager {
    private static DefaultConfigManager instance;

    public static synchronized DefaultConfigManager getInstance() {
        if (instance == null) {
            instance = new DefaultConfigManager();
        }
        return instance;
    }
}
