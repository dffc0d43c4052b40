/*
 * Looks up the vendor's id class by reflection on every call. isSupported only checks that the
 * class loads, and requestId makes an instance and invokes its getOAID(Context), passing the
 * string or any failure to the callback.
 */
package app.device.id.oaid.provider;

import android.content.Context;

import oaid.IdCallback;
import oaid.IdSupplier;

/**
 * Xiaomi's OAID, read from the id class that its ROM puts on every app's class path.
 */
public final class XiaomiIdProvider implements IdSupplier {
    private static final String ID_CLASS = "com.android.id.impl.IdProviderImpl";
    private final Context context;

    public XiaomiIdProvider(Context context) {
        // The application context is kept so that this provider never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isSupported() {
        try {
            Class.forName(ID_CLASS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void requestId(IdCallback callback) {
        try {
            Class<?> idClass = Class.forName(ID_CLASS);
            // A return value that is not a String fails the cast, and that exception reaches
            // onIdError like any other.
            callback.onIdSuccess((String) idClass.getMethod("getOAID", Context.class).invoke(idClass.newInstance(), context));
        } catch (Exception e) {
            callback.onIdError(e);
        }
    }
}
