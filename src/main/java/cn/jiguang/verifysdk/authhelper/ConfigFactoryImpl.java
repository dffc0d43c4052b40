/*
 * Supplies the shared DefaultConfigManager instance rather than building a new config manager on
 * each create.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.config.ConfigFactory;
import cn.jiguang.verifysdk.config.ConfigManager;

final class ConfigFactoryImpl implements ConfigFactory {
    @Override
    public ConfigManager create() {
        return DefaultConfigManager.getInstance();
    }
}
