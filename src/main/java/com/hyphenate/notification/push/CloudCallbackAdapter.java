/*
 * Adapts a cloud-operation callback to an EMCallBack. Success drops the result string and calls
 * onSuccess, errors are forwarded with the fixed code 403 and the message, and progress is
 * ignored.
 */
package com.hyphenate.notification.push;

import com.hyphenate.EMCallBack;
import com.hyphenate.cloud.EMCloudOperationCallback;

class CloudCallbackAdapter implements EMCloudOperationCallback {
    final EMCallBack callback;
    final NotificationSender sender;

    CloudCallbackAdapter(NotificationSender sender, EMCallBack callback) {
        this.sender = sender;
        this.callback = callback;
    }

    @Override
    public void onError(String errorMsg) {
        // A null callback is accepted, and outcomes are then simply discarded.
        if (callback != null) {
            callback.onError(403, errorMsg);
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess(String result) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
