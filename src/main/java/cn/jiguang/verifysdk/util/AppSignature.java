/*
 * Answers stateless questions through Context, PackageManager, ConnectivityManager and the file
 * system. Most methods return a neutral value (null, 0, false or "") instead of throwing when the
 * item is absent, and callers must branch on that value. getAppSign hashes the first signing
 * certificate with MD5 and renders it through HashUtil.toHex.
 */
package cn.jiguang.verifysdk.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;

/**
 * Facts about the host app and the device: process, permissions, resources, declared activities
 * and the signing certificate.
 */
public class AppSignature {

    public static String getProcessName(Context context) {
        // From API 28 the name comes straight from Application; below that, the running-process
        // list is scanned for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Reached when the service or its list is unavailable, or when no entry has this pid.
        return null;
    }

    public static boolean lacksPhoneStatePermission(Context context) {
        // true means the permission is missing; checkCallingOrSelfPermission also grants when an
        // IPC caller holds it.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A drawable from an existing file, or null so that the caller tries the name as a resource.
     */
    public static Drawable loadDrawable(String path) {
        // Empty paths, directories and missing files all return null before createFromPath is
        // tried.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return Drawable.createFromPath(path);
    }

    /**
     * The drawable's resource id, or 0 when the app has none by that name.
     */
    public static int getResourceId(Context context, String name) {
        // Looks only in the app's own package and in the drawable type; an unknown name gives 0,
        // which must be checked before the id is used.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getAnimationId(Context context, String name) {
        // The same lookup in the anim type, again 0 when no animation has that name.
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static boolean isMobileNetworkActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a connected network of TYPE_MOBILE counts, so an active Wi-Fi connection gives
        // false even with mobile data on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isActivityDeclared(Context context, Class cls) {
        try {
            // PackageManager throws NameNotFoundException when the manifest does not declare this
            // component.
            context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * MD5 hex of the first signing certificate, or "" when the package has none.
     */
    public static String getAppSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Covers all three empty shapes, so reading signatures[0] below cannot throw.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            // An MD5 digest is 16 bytes, so the result is 32 lower-case hex characters.
            return HashUtil.toHex(md5.digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            Logger.warn("AppSignature", "getAppSign failed:" + e);
            return "";
        }
    }

    public static Drawable getAppIcon(Context context) {
        // Reads the host app's own ApplicationInfo, so the icon is the icon declared for this
        // application.
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }
}
