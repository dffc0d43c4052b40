/*
 * Supplies the ConfigManager implementation that getInstance builds once, on first use.
 */
package cn.jiguang.verifysdk.config;

public interface ConfigFactory {

    ConfigManager create();
}
