/*
 * Answers yes/no questions about which vendor made the device or its ROM. Each check matches the
 * manufacturer or brand case-insensitively, and some vendors also accept a non-empty system
 * property or text in Build.DISPLAY. The checks are independent, so several can be true on one
 * device, and the caller decides which order to test them in. A property that cannot be read
 * counts as unset.
 */
package oaid;

import android.os.Build;

/**
 * Tells the device's vendor from Build.MANUFACTURER, Build.BRAND and the vendor ROMs' system properties.
 * The property keys are the ROM version keys the vendors are known to set; check them against a device.
 */
final class RomChecker {
    // Assumption: a device certified for Google's services carries the GMS version property.
    static boolean isGms() { return prop("ro.com.google.gmsversion"); }
    // Assumption: the maker of the Google services package ships them on its own devices.
    static boolean isGmsVariant() { return brand("google"); }
    /**
     * Either signal is enough: a brand match, or a ROM version property that is set.
     */
    static boolean isHuawei() { return brand("huawei") || prop("ro.build.version.emui"); }
    static boolean isVivo() { return brand("vivo") || prop("ro.vivo.os.version"); }
    static boolean isMeizu() { return brand("meizu"); }
    static boolean isMeizuVariant() { return brand("mblu") || Build.DISPLAY.toLowerCase().contains("flyme"); }
    static boolean isSamsung() { return brand("samsung"); }
    /**
     * Any of the listed names passes, so a device reporting either brand counts.
     */
    static boolean isLenovo() { return brand("lenovo", "zuk"); }
    static boolean isAsus() { return brand("asus"); }
    static boolean isNubia() { return brand("nubia"); }
    static boolean isXiaomi() { return brand("xiaomi"); }
    static boolean isXiaomiVariant() { return brand("redmi") || prop("ro.miui.ui.version.name"); }
    static boolean isOppo() { return brand("oppo"); }
    static boolean isOppoVariant() { return prop("ro.build.version.opporom"); }
    static boolean isOppoSubBrand() { return brand("oneplus", "realme"); }

    private static boolean brand(String... names) {
        for (String name : names) {
            // Both MANUFACTURER and BRAND are compared ignoring case, so a match in either field
            // is enough; for example, "Xiaomi" in BRAND matches "xiaomi".
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    // android.os.SystemProperties is hidden from apps, so it is called by reflection.
    private static boolean prop(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            // A null or empty result counts as unset, and any non-empty text counts as set.
            return value != null && !value.toString().isEmpty();
        } catch (Exception e) {
            // Any reflection failure is logged and reported as the property being unset, so the
            // vendor checks never throw from here.
            OaidLogger.log(e);
            return false;
        }
    }
}
