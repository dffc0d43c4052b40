/*
 * Reports integer progress, then a result string on success or an error message on failure.
 */
package com.hyphenate.cloud;

/**
 * Outcome of a file transfer to or from a remote store.
 */
public interface EMCloudOperationCallback {
    void onSuccess(String result);

    void onError(String errorMsg);

    void onProgress(int progress);
}
