/*
 * Reads an id from a vendor content provider for the OAID helper. isSupported checks that the
 * uri's authority resolves to a provider. requestId queries the uri with the given selection
 * arguments and takes the "value" column of the first row. Subclasses pass the uri and arguments,
 * and may replace requestId while reusing context and uri.
 */
package app.device.id.oaid.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import oaid.IdCallback;
import oaid.IdSupplier;

/**
 * Asks a vendor's id content provider: queries its uri and reads the id from the "value" column.
 */
class ProviderIdProvider implements IdSupplier {
    final Context context;
    final Uri uri;
    private final String[] selectionArgs;

    /**
     * selectionArgs is an empty array when none are given; query receives them with a null
     * selection.
     */
    ProviderIdProvider(Context context, String uri, String... selectionArgs) {
        this.context = context.getApplicationContext();
        this.uri = Uri.parse(uri);
        this.selectionArgs = selectionArgs;
    }

    @Override
    public boolean isSupported() {
        return context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
    }

    @Override
    public void requestId(IdCallback callback) {
        // try-with-resources closes the cursor on every path and skips a null one, which then
        // yields no id.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null)) {
            // Only the first row is read; a missing "value" column throws, and the catch turns
            // that into onIdError.
            String id = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("value")) : null;
            // Null and empty ids both count as failure, so onIdSuccess only ever gets a non-empty
            // string.
            if (id == null || id.isEmpty()) {
                callback.onIdError(new IllegalStateException("No id from " + uri));
            } else {
                callback.onIdSuccess(id);
            }
        } catch (Exception e) {
            callback.onIdError(e);
        }
    }
}
