/*
 * Feeds NotificationSender three push payloads, with style 0, 1 and 2, carrying plain text, a big
 * text and a big picture URL. It then prints what the notification manager shadow holds. The
 * picture is a 64×32 PNG published first, so the third payload has a URL to fetch. Posting may
 * finish after the calls return, so the main looper is idled until three notifications are posted.
 */
package com.hyphenate.notification.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.PictureHost;

/** Plays the push service: hands three payloads to NotificationSender and prints what is posted. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSenderExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager posted =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 64 by 32 size makes the printed bigPicture easy to check as 64x32; PNG is lossless,
        // so quality 100 changes nothing.
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = PictureHost.publish("banner.png", png.toByteArray());

        NotificationSender sender = new NotificationSender(app);
        sender.onPushMessage(new JSONObject().put("style", 0)
                .put("title", "New message").put("content", "Hi there"), "alice");
        sender.onPushMessage(new JSONObject().put("style", 1).put("title", "News")
                .put("content", "Tap to read").put("big_txt", "The whole story, several lines long."), "alice");
        sender.onPushMessage(new JSONObject().put("style", 2).put("title", "Photo")
                .put("content", "From bob").put("big_picture", url), "alice");
        // Up to 250 polls 20 ms apart, about 5 seconds, stopping as soon as three are posted.
        for (int i = 0; i < 250 && posted.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (Notification n : posted.getAllNotifications()) {
            ShadowNotification s = shadowOf(n);
            // getBigPicture is null for the text styles, and the print then shows null instead of
            // a size.
            Bitmap picture = s.getBigPicture();
            System.out.println("notification: title=" + s.getContentTitle() + " text=" + s.getContentText()
                    + " bigText=" + s.getBigText()
                    + " bigPicture=" + (picture == null ? null : picture.getWidth() + "x" + picture.getHeight()));
        }
    }
}
