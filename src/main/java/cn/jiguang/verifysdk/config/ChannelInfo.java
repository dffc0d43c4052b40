package cn.jiguang.verifysdk.config;

/**
 * weight is used when a channel is picked at random among equal levels.
 */
public class ChannelInfo {
    public String channel;
    public String appId;
    public String secret;
    public int level;
    public int weight;
    public boolean failed = false;

    public static String TYPE_VERIFY = "type_verify";
    public static String TYPE_LOGIN = "type_login";

    @Override
    public String toString() {
        // The secret is shown as *** when set, and as null when absent.
        return "Info{channel='" + channel + '\'' + ", appid='" + appId + '\'' + ", secret='" + (secret == null ? null : "***") + '\'' + ", level=" + level + ", than=" + weight + ", isFail=" + failed + '}';
    }
}
