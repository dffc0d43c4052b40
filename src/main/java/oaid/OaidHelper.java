/*
 * Picks one id provider for the running device and caches it in a static field; both public
 * methods create it lazily on first use and then delegate to it. Selection runs a fixed chain of
 * ROM checks where the first match wins, falling back to a provider that needs no Context.
 */
package oaid;

import android.content.Context;

import app.device.id.oaid.provider.AsusIdProvider;
import app.device.id.oaid.provider.GmsIdProvider;
import app.device.id.oaid.provider.HuaweiIdProvider;
import app.device.id.oaid.provider.LenovoIdProvider;
import app.device.id.oaid.provider.MeizuIdProvider;
import app.device.id.oaid.provider.NubiaIdProvider;
import app.device.id.oaid.provider.OppoIdProvider;
import app.device.id.oaid.provider.SamsungIdProvider;
import app.device.id.oaid.provider.UnsupportedIdProvider;
import app.device.id.oaid.provider.VivoIdProvider;
import app.device.id.oaid.provider.XiaomiIdProvider;

public final class OaidHelper {
    /**
     * Shared by both entry points; once set, later calls ignore the Context they pass.
     */
    private static IdSupplier instance;

    private static IdSupplier createProvider(Context context) {
        // This test precedes every vendor test, so a device matching it gets GmsIdProvider even if
        // a later check would also match.
        if (!RomChecker.isGms() && !RomChecker.isGmsVariant()) {
            if (RomChecker.isHuawei()) {
                return new HuaweiIdProvider(context);
            }
            if (RomChecker.isVivo()) {
                return new VivoIdProvider(context);
            }
            if (RomChecker.isMeizu() || RomChecker.isMeizuVariant()) {
                return new MeizuIdProvider(context);
            }
            if (RomChecker.isSamsung()) {
                return new SamsungIdProvider(context);
            }
            if (RomChecker.isLenovo()) {
                return new LenovoIdProvider(context);
            }
            if (RomChecker.isAsus()) {
                return new AsusIdProvider(context);
            }
            if (RomChecker.isNubia()) {
                return new NubiaIdProvider(context);
            }
            // The negated test sends matching devices to the provider returned below; only
            // non-matches reach the final check, whose failure yields UnsupportedIdProvider.
            if (!RomChecker.isXiaomi() && !RomChecker.isXiaomiVariant()) {
                return (RomChecker.isOppo() || RomChecker.isOppoVariant() || RomChecker.isOppoSubBrand()) ? new OppoIdProvider(context) : new UnsupportedIdProvider();
            }
            return new XiaomiIdProvider(context);
        }
        return new GmsIdProvider(context);
    }

    public static void requestIds(Context context, IdCallback callback) {
        if (instance == null) {
            instance = createProvider(context);
        }
        instance.requestId(callback);
    }

    public static boolean isSupported(Context context) {
        if (instance == null) {
            instance = createProvider(context);
        }
        return instance.isSupported();
    }
}
