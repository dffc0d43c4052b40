/*
 * Fallback supplier that reports no support and fails every request at once, on the caller's own
 * thread, with an UnsupportedOperationException.
 */
package app.device.id.oaid.provider;

import oaid.IdCallback;
import oaid.IdSupplier;

/**
 * Picked on a device whose vendor has no known id service; every request fails.
 */
public final class UnsupportedIdProvider implements IdSupplier {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void requestId(IdCallback callback) {
        callback.onIdError(new UnsupportedOperationException("No advertising id service on this device"));
    }
}
