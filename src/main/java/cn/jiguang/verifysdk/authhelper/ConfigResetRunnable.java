/*
 * Refetches the remote config for the manager's context, passing null as the second argument;
 * AuthHandler queues it when it gets code 2017.
 */
package cn.jiguang.verifysdk.authhelper;

import cn.jiguang.verifysdk.config.ConfigManager;

class ConfigResetRunnable implements Runnable {
    final AuthHandler handler;

    ConfigResetRunnable(AuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ConfigManager.getInstance().fetchRemoteConfig(this.handler.manager.context, null);
    }
}
