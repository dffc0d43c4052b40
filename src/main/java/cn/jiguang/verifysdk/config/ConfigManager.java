/*
 * Keeps the server configuration for a lazily built singleton, loading it from the local cache or
 * fetching it over the network. checkServerConfig is the main path: it may queue a background
 * refresh, fetches synchronously when the held config is missing or all invalid for the requested
 * type, then attaches the config to the call or sends the call an error code through its handler.
 * fetchRemoteConfig posts app key, signature, channels and SDK version; on success it updates the
 * fetch time, the in-memory config and the cached text. Freshness is judged against a 24-hour
 * window on the stored fetch time.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.util.Pair;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.auth.AuthHelperManager;
import cn.jiguang.verifysdk.cache.ConfigCache;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.ConfigRequest;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.authhelper.VerifyManager;
import cn.jiguang.verifysdk.test.TestReporter;

import java.util.Set;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config管理类
 */
public abstract class ConfigManager {
    /**
     * Built once by the factory under the lock; volatile so the double-checked read sees a fully
     * published instance.
     */
    private static volatile ConfigManager instance;
    private static final Object lock = new Object();
    /**
     * Must be set through setFactory before the first getInstance call, which dereferences it.
     */
    private static ConfigFactory factory;
    /**
     * Shared state written by fetches, cache loading and checkServerConfig, and read by the report
     * classes through getConfig.
     */
    private Configs serverConfig;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = factory.create();
                }
            }
        }
        return instance;
    }

    public static void setFactory(ConfigFactory factory) {
        ConfigManager.factory = factory;
    }

    private JSONArray buildChannels(Context context) {
        JSONArray array = new JSONArray();
        // Channel names are taken from AuthHelperManager in the set's iteration order.
        Set<String> channelList = AuthHelperManager.getChannelList();
        for (String channel : channelList) {
            array.put(channel);
        }
        return array;
    }

    boolean isConfigFresh() {
        // A missing fetch time reads as -1, so the difference is huge and the config counts as
        // stale.
        long saveTime = ConfigCache.getFetchTime(-1L);
        long current = System.currentTimeMillis();
        // The absolute value makes a clock moved far backwards count as stale too; a fetch 25
        // hours ago gives 90,000,000 ms, over the 86,400,000 limit.
        return Math.abs(current - saveTime) < 24 * 60 * 60 * 1000;//24h
    }

    /**
     * Returns (null, config) on success and ((errCode, message), null) on failure; the listener,
     * if any, is handed to the request so a caller can bracket the network wait.
     */
    public Pair fetchRemoteConfig(Context context, FetchStateListener fetchStateListener) {
        long now = System.currentTimeMillis();
        Logger.info("VerifyConfig", "[fetch] fetch remote config start .");
        String url = ConfigUrlProvider.getUrl();
        ConfigRequest request = new ConfigRequest(url);
        int responseCode;
        String responseBody;
        try {
            String appKey = JCoreInterface.getAppKey();
            JSONObject userInfo = new JSONObject();
            userInfo.put("appKey", appKey);
            userInfo.put("appSign", AppSignature.getAppSign(context));
            userInfo.put("channels", buildChannels(context));
            userInfo.put("sdkVer", "2.7.4");
            Logger.debug("VerifyConfig", "fetch configs from " + url);
            TestReporter.trace(5001,"获取配置url",url);
            Pair<Integer, String> pair = request.execute(userInfo.toString(), appKey, true, fetchStateListener);
            responseCode = pair.first;
            responseBody = pair.second;
            if (responseCode == 0) {
                // The fetch time is marked before parsing, so a body that fails to parse still
                // counts as fresh for 24 hours while neither the memory nor the cached copy
                // changes; the throwable then becomes code 2011.
                ConfigCache.markFetched();
                serverConfig = Configs.parse(responseBody);
                ConfigCache.saveConfig(responseBody);
            }
        } catch (Throwable throwable) {
            // Any failure in building or sending the request, or in parsing the reply, becomes
            // code 2011 with the exception text as message.
            responseCode = 2011;
            responseBody = throwable.toString();
        }
        if (responseCode == 0) {
            TestReporter.trace(5003,"获取配置成功",responseBody);
            Logger.debug("VerifyConfig", "fetch succeed, configs=" + responseBody);
            long timeMillis = System.currentTimeMillis() - now;
            Logger.info("VerifyConfig", "[fetch] fetch remote config finished. lasts = " + timeMillis);
            return new Pair<>(null, serverConfig);
        } else {
            Logger.warnFailure("VerifyConfig", "fetch failed, msg=" + responseBody);
            long timeMillis = System.currentTimeMillis() - now;
            Logger.info("VerifyConfig", "[fetch] fetch remote config failed. lasts = " + timeMillis);
            final int errCode;
            // These four codes map to 2013 with the body kept as is; any other code maps to 2011
            // with a prefix, e.g. response 500 with body "x" yields (2011, "500:x"), and a thrown
            // error yields (2011, "2011:" plus the exception text).
            if (responseCode == 2998
                    || responseCode == 3001
                    || responseCode == 3003
                    || responseCode == 3004) {
                errCode = 2013;
            } else {
                errCode = 2011;
                responseBody = responseCode + ":" + responseBody;
            }
            TestReporter.trace(5004,"获取配置失败",responseBody);
            return new Pair<>(new Pair<>(errCode, responseBody), null);
        }
    }

    public FutureTask fetchConfigAsync(Context context) {
        return new FutureTask<>(new ConfigCheckTask(this, context));
    }

    /**
     * Synchronized so concurrent checks do not fetch or replace serverConfig at the same time.
     * Returns true only when a config valid for type is attached to the call; most false paths
     * first send a code to the call, but an exception or an unrecognised type without info sends
     * nothing.
     */
    public synchronized boolean checkServerConfig(boolean force, String type, VerifyCall call) {
        try {
            TestReporter.trace(5009,"是否使用缓存的配置数据",force);
            //如果本地有配置文件，先异步更新一次
            if (force && (getInstance().hasLocalConfig())) {
                VerifyManager.getInstance().submitTask(fetchConfigAsync(call.context));
            }

            if (serverConfig == null || serverConfig.isAllInvalid(type)) {
                // The bridge pauses the call's config timing for the network wait.
                Pair<Pair<Integer, String>, Configs> pair = fetchRemoteConfig(call.context, new CallStateBridge(this, call));
                // The error pair carries the mapped code (2011 or 2013) and its message for the
                // call's handler.
                if (pair.first != null) {
                    call.message = pair.first.second;
                    call.sendMessage(pair.first.first);
                    return false;
                } else {
                    serverConfig = pair.second;
                    call.fromNetwork = true;
                }
            } else {
                call.config = serverConfig;
                call.fromNetwork = false;
            }

            // A config with no section for the type means the app key lacks that feature: verify
            // gets 4031, login gets 4033, and any other type returns false silently.
            if (serverConfig != null && !serverConfig.hasInfo(type)) {
                if ("verify_info".equals(type)) {
                    call.message = "appkey is not support verify";
                    call.sendMessage(4031);
                } else if ("logintoken_info".equals(type)) {
                    call.message = "appkey is not support login";
                    call.sendMessage(4033);
                }
                return false;
            }

            // Reached when the config fetched above is still all invalid for the type; one more
            // fetch is tried, this time without the timing bridge.
            if (serverConfig != null && serverConfig.isAllInvalid(type)) {
                Pair<Pair<Integer, String>, Configs> pair = fetchRemoteConfig(call.context, null);
                if (pair.first != null) {
                    call.message = pair.first.second;
                    call.sendMessage(pair.first.first);
                    return false;
                } else {
                    serverConfig = pair.second;
                    call.fromNetwork = true;
                }
            }
            // After both attempts, a config that is still missing or invalid ends with code 2006.
            if (serverConfig == null || serverConfig.isAllInvalid(type)) {
                call.sendMessage(2006);
                return false;
            } else {
                call.config = serverConfig;
                // Signals VerifyManager that a usable config is now attached.
                VerifyManager.getInstance().configReady.set(true);
            }

        } catch (Throwable e) {
            Logger.error("VerifyConfig", "getServerConfig error:" + e);
            return false;
        }
        return true;
    }
    public Configs getConfig() {
        return serverConfig;
    }

    /**
     * Prefers the in-memory config; otherwise parses the cached text and keeps it. A parse failure
     * leaves serverConfig null, so the result is false and the next call tries the cache again.
     */
    public boolean hasLocalConfig() {
        if (serverConfig != null) {
            TestReporter.trace(5008,"本地是否有配置缓存",true);
            return true;
        }

        String configStr = ConfigCache.getConfig(null);
        if (configStr != null) {
            try {
                TestReporter.trace(5011,"本地缓存的配置数据",configStr);
                serverConfig = Configs.parse(configStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        boolean result = serverConfig != null;
        TestReporter.trace(5008,"本地是否有配置缓存",result);
        return result;
    }

}
