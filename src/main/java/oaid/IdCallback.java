/*
 * Receives the asynchronous outcome of an id request: the id string or the failure.
 */
package oaid;

public interface IdCallback {
    void onIdSuccess(String oaid);

    void onIdError(Throwable exception);
}
