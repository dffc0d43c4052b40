/*
 * Reads an id string from a vendor's bound service for the OAID helper. The constructor builds one
 * intent per provider from the action and package, adding an explicit class when given.
 * isSupported only checks that the package is installed. requestId binds, makes one blocking
 * transaction inside onServiceConnected, and unbinds there. Subclasses fix the intent, descriptor
 * and code, and may override writeArgs to add arguments after the token.
 */
package app.device.id.oaid.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import oaid.IdCallback;
import oaid.IdSupplier;

/**
 * Asks a vendor's bound id service: binds it, sends one transaction with the interface token and reads
 * the id string it answers, then unbinds. The subclasses' actions, components, descriptors and codes follow
 * the vendors' interfaces as far as known here; check them on a device.
 */
class BinderIdProvider implements IdSupplier {
    final Context context;
    private final String packageName;
    private final Intent intent;
    private final String descriptor;
    private final int code;

    /** className may be null: then the action is resolved inside packageName. */
    BinderIdProvider(Context context, String action, String packageName, String className, String descriptor, int code) {
        // Keeps the application context rather than the caller's, so the bind is not tied to an
        // activity.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.intent = new Intent(action).setPackage(packageName);
        // With a class name the intent is explicit; without one, only the action and package
        // select the service.
        if (className != null) {
            intent.setClassName(packageName, className);
        }
        this.descriptor = descriptor;
        this.code = code;
    }

    @Override
    public boolean isSupported() {
        try {
            // Any failure, such as the package not being installed, counts as unsupported.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void requestId(final IdCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token comes first and subclass arguments follow it, the layout
                    // the remote stub reads.
                    data.writeInterfaceToken(descriptor);
                    writeArgs(data);
                    // Flag 0 makes a blocking two-way call; readException rethrows any exception
                    // the service wrote back, so only a clean reply reaches readString.
                    service.transact(code, data, reply, 0);
                    reply.readException();
                    callback.onIdSuccess(reply.readString());
                } catch (Exception e) {
                    callback.onIdError(e);
                } finally {
                    data.recycle();
                    reply.recycle();
                    // Unbinding here means each request binds once and releases the service after
                    // its one transaction, whatever the outcome.
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // False means no connection will be made, so the callback is answered here; otherwise
            // it is answered from onServiceConnected.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                callback.onIdError(new IllegalStateException("Cannot bind " + intent));
            }
        } catch (Exception e) {
            // An exception thrown by bindService also reaches the callback instead of the caller.
            callback.onIdError(e);
        }
    }

    /** Writes the call's arguments after the interface token; none by default. */
    void writeArgs(Parcel data) {
    }
}
