/*
 * Installs fake id sources into the Robolectric device for OaidHelper to find. bindService
 * installs the intent's package and routes the intent to a Binder. That Binder answers one
 * transaction code, after checking the interface descriptor, by writing "no exception" and then
 * the id string: the reply layout that generated AIDL proxies read back with readException and
 * readString. registerProvider creates an IdProvider holding the id and makes it resolvable under
 * an authority for both ContentResolver queries and calls.
 */
package oaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-ins for the vendors' id services on a device, for the tests and the example (never shipped):
 * a bound service answering over its binder, and a content provider answering query and call.
 */
public final class VendorServices {
    /** Installs the service's package and lets bindService(intent) reach a binder that holds the id. */
    public static void bindService(Intent intent, final String descriptor, final int code, final String id) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = intent.getPackage();
        shadowOf(app.getPackageManager()).installPackage(info);
        // An explicit component on the intent is kept, as in the heytap case; otherwise the
        // binding is reported as the package's "IdService".
        ComponentName name = intent.getComponent() != null ? intent.getComponent() : new ComponentName(info.packageName, "IdService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (c != code) {
                    // Any other transaction code goes to Binder's default handling, so only the
                    // given code yields the id.
                    return super.onTransact(c, data, reply, flags);
                }
                // The check throws SecurityException when the client writes a different interface
                // token, so a caller using the wrong descriptor gets no id.
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        });
    }

    /** Registers a provider under the authority that answers a query (column "value") and a call with the id. */
    public static void registerProvider(String authority, String id) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.name = IdProvider.class.getName();
        info.packageName = authority;
        // create(info) attaches the provider under info.authority so ContentResolver calls reach
        // it; the id is set directly on that instance.
        Robolectric.buildContentProvider(IdProvider.class).create(info).get().id = id;
        // Also adds the provider to the PackageManager, so code that resolves the authority before
        // querying finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
    }

    public static final class IdProvider extends ContentProvider {
        /**
         * A null id gives a query row whose value is null, and a call with code -1.
         */
        String id;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            cursor.addRow(new Object[] {id});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Code is 0 only when the method is "getOAID" and an id is set; a call of "getOAID" on
            // the provider set up with "nubia-oaid" gives code 0 and that id.
            result.putInt("code", "getOAID".equals(method) && id != null ? 0 : -1);
            result.putString("id", id);
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
