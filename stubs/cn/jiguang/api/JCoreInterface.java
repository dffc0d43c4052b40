/*
 * Stand-in for the core SDK that the login SDK runs on (cn.jiguang.api.JCoreInterface): the app key
 * from the manifest meta-data "cn.jiguang.api.APP_KEY", a device uid kept in the app's preferences,
 * and reports posted to the report server (setting verify.report.url, see standin.ReportServer) on the
 * executor named by putSingleExecutor.
 */
package cn.jiguang.api;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class JCoreInterface {
    public static final String APP_KEY = "cn.jiguang.api.APP_KEY";
    private static final Map<String, ExecutorService> executors = new ConcurrentHashMap<>();
    private static final Map<String, Class> actions = new ConcurrentHashMap<>();
    private static volatile String reportExecutor = "CORE";
    private static volatile boolean debug;

    public static void putSingleExecutor(String name) {
        executors.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor());
        reportExecutor = name;
    }

    public static void initAction(String sdkType, Class action) {
        actions.put(sdkType, action);
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    private static Application app() {
        return ActivityThread.currentApplication();
    }

    public static String getAppKey() {
        Application app = app();
        if (app == null) {
            return null;
        }
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(APP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's id with the core service, made once per install. */
    public static synchronized long getUid() {
        Application app = app();
        if (app == null) {
            return 0;
        }
        SharedPreferences prefs = app.getSharedPreferences("core", Context.MODE_PRIVATE);
        long uid = prefs.getLong("uid", 0);
        if (uid == 0) {
            uid = 1 + (new SecureRandom().nextLong() >>> 1) % 999999999999L;
            prefs.edit().putLong("uid", uid).apply();
        }
        return uid;
    }

    public static JSONObject fillBaseReport(JSONObject report, String type) throws Exception {
        report.put("type", type);
        report.put("appkey", getAppKey());
        report.put("uid", getUid());
        report.put("platform", "a");
        report.put("itime", System.currentTimeMillis() / 1000);
        return report;
    }

    /** Sends the report in the background; the answer is only logged. */
    public static void report(Context context, JSONObject report, boolean now) {
        String url = System.getProperty("verify.report.url");
        ExecutorService executor = executors.computeIfAbsent(reportExecutor, n -> Executors.newSingleThreadExecutor());
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(report.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                if (debug) {
                    Log.d("JCore", "report " + report.optString("type") + " -> " + status);
                }
                connection.disconnect();
            } catch (Exception e) {
                Log.w("JCore", "report failed: " + e);
            }
        });
    }
}
