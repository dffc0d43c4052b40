package oaid;

/**
 * Contract for an id source: a support check plus a callback-based request.
 */
public interface IdSupplier {
    boolean isSupported();

    void requestId(IdCallback callback);
}
