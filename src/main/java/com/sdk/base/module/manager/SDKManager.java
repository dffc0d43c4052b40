/*
 * Static settings that every request reads. init stores the application context, app id and
 * secret; setDebugHead turns logging on in both Config and RequestManager; setTestHost sets the
 * host that BaseAuth puts before the API path. The host and credentials stay null until set, so
 * init and setTestHost must run before any request.
 */
package com.sdk.base.module.manager;

import android.content.Context;

import com.sdk.config.Config;
import com.sdk.service.RequestManager;

/**
 * Settings shared by every request: the app, the API host and the log switch.
 */
public class SDKManager {
    public static Context appContext;
    public static String appId;
    public static String appSecret;
    public static boolean useCache;
    // Base URL of the oauth API, without a trailing slash.
    public static String host;

    public static void init(Context context, String appId, String appSecret) {
        SDKManager.appContext = context.getApplicationContext();
        SDKManager.appId = appId;
        SDKManager.appSecret = appSecret;
    }

    public static void setUseCache(boolean useCache) {
        SDKManager.useCache = useCache;
    }

    public static void setDebugHead(boolean debug) {
        Config.debug = Boolean.valueOf(debug);
        RequestManager.debug = debug;
    }

    public static void setTestHost(String host) {
        SDKManager.host = host;
    }
}
