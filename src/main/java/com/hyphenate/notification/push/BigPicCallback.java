/*
 * Completion callback for a big-picture download. On success it decodes the cached image file and
 * passes a big-picture notification to the owning StyleCallback's sender, reusing that callback's
 * JSON payload and target.
 */
package com.hyphenate.notification.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hyphenate.EMCallBack;
import com.hyphenate.notification.EMNotificationBuilder;

import java.io.File;

class BigPicCallback implements EMCallBack {
    final File file;
    final StyleCallback owner;

    BigPicCallback(StyleCallback owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onSuccess() {
        // Reads the image from the same cache path the download was told to write to, so the
        // bitmap reflects the file as it was when the download reported success.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        owner.sender.sendNotification(owner.json,
                new EMNotificationBuilder.EMNotificationBigPicStyle().setBigPic(bitmap), owner.target);
    }

    /**
     * Failed downloads are dropped here, so no notification is sent for them.
     */
    @Override
    public void onError(int error, String errorMsg) {

    }

    @Override
    public void onProgress(int progress, String status) {

    }
}
