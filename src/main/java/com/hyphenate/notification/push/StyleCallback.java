/*
 * Runs after a preceding operation succeeds and turns the JSON payload into a notification whose
 * style depends on type: 0 for default, 1 for big text from "big_txt", and 2 for big picture from
 * "big_picture". For type 2 the image is first downloaded into the cache directory, and a
 * BigPicCallback sends the notification once that finishes.
 */
package com.hyphenate.notification.push;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.notification.EMNotificationBuilder;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

class StyleCallback implements EMCallBack {
    final JSONObject json;
    final int type;
    final String target;
    final NotificationSender sender;

    StyleCallback(NotificationSender sender, int type, JSONObject json, String target) {
        this.sender = sender;
        this.type = type;
        this.json = json;
        this.target = target;
    }

    @Override
    public void onSuccess() {
        // Any type other than 0, 1 or 2 sends nothing.
        if (type == 0) {
            sender.sendNotification(json,
                    new EMNotificationBuilder.EMNotificationDefaultStyle(), target);
        } else if (type == 1) {

            // A missing "big_txt" key yields empty big text and still sends the notification.
            String bigTxt = json.optString("big_txt", "");
            sender.sendNotification(json,
                    new EMNotificationBuilder.EMNotificationBigTextStyle().setBigTxt(bigTxt), target);
        } else if (type == 2) {

            String bigPic = json.optString("big_picture", "");

            // The picture is downloaded into the cache first; the notification is sent once it is there.
            if (!TextUtils.isEmpty(bigPic)) {
                // A random UUID file name gives each download its own cache file.
                File file = new File(sender.context.getCacheDir(),
                        UUID.randomUUID().toString() + ".png");
                sender.downloadBigPic(bigPic, file.getPath(), new BigPicCallback(this, file));
            }
        }
    }

    /**
     * If the preceding step fails, no notification is sent.
     */
    @Override
    public void onError(int error, String errorMsg) {

    }

    @Override
    public void onProgress(int progress, String status) {

    }
}
