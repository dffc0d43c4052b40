/*
 * Holds the host's portrait and landscape JVerifyUIConfig in volatile fields of one shared
 * instance. The page reads them by orientation and frees them through release when it closes.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.res.Configuration;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;

/**
 * The login page's UI configs set by the host, one for portrait and one for landscape. Never
 * answers null: without a host config the page uses the defaults.
 */
public class UiConfigManager {
    private static final UiConfigManager instance = new UiConfigManager();
    private volatile JVerifyUIConfig portrait;
    private volatile JVerifyUIConfig landscape;
    private volatile long timeout;

    public static UiConfigManager getInstance() {
        return instance;
    }

    public void setUiConfigs(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    /**
     * The landscape config in landscape orientation when one is set, else the portrait config.
     */
    public JVerifyUIConfig getUiConfig(int orientation) {
        // A landscape request falls back to portrait when no landscape config is set. For example,
        // ORIENTATION_LANDSCAPE with only portrait set returns portrait.
        JVerifyUIConfig config = orientation == Configuration.ORIENTATION_LANDSCAPE && landscape != null ? landscape : portrait;
        if (config == null) {
            // A new default config is built on each such call and is not stored.
            config = new JVerifyUIConfig.Builder().build();
        }
        return config;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Frees the config created at createTime, once its page has closed.
     */
    public void release(long createTime) {
        // Only a config whose getCreateTime equals createTime is cleared. A replacement set
        // meanwhile with another time stays in place.
        if (portrait != null && portrait.getCreateTime() == createTime) {
            portrait = null;
        }
        if (landscape != null && landscape.getCreateTime() == createTime) {
            landscape = null;
        }
    }
}
