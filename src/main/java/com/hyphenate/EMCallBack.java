/*
 * Reports the end of a call as success or as an error with code and message, with progress updates
 * in between; NotificationSender passes one to downloadBigPic.
 */
package com.hyphenate;

/**
 * Outcome of an asynchronous call.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int error, String errorMsg);

    void onProgress(int progress, String status);
}
