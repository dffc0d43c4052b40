/*
 * Turns push messages into notifications. onPushMessage hands the payload to a StyleCallback and
 * triggers it at once. sendNotification posts a SendTask to the main thread, and showNotification
 * then creates the channel on API 26+, sets the icon, title and text, applies the style and posts
 * under the target tag. For the picture style, downloadBigPic copies the image on its own thread
 * and reports through an adapter to an EMCallBack. The static atomic id counter is shared by all
 * instances and threads.
 */
package com.hyphenate.notification.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.notification.EMNotificationBuilder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Shows a message of the push service as a notification. The payload's "style" picks the style
 * (0 default, 1 big text with "big_txt", 2 big picture downloaded from the URL "big_picture"),
 * "title" and "content" give the notification's title and text. The target is the notification's
 * tag; each message gets a new id.
 */
public class NotificationSender {
    /**
     * One value serves as both the channel's id and its visible name.
     */
    static final String CHANNEL_ID = "push";
    /**
     * Starts at 0 and incrementAndGet gives 1 to the first message, so ids from all senders stay
     * distinct.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    /**
     * Held for the sender's lifetime and used for system services and the app's icon.
     */
    final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NotificationSender(Context context) {
        this.context = context;
    }

    /**
     * Entry for the push service: one message payload and its target.
     */
    public void onPushMessage(JSONObject json, String target) {
        // optInt gives 0 for a missing or non-numeric style, which is the default style; onSuccess
        // runs at once on the calling thread.
        new StyleCallback(this, json.optInt("style"), json, target).onSuccess();
    }

    void sendNotification(JSONObject json, EMNotificationBuilder.EMNotificationDefaultStyle style,
                          String target) {
        // Posting to the main looper means showNotification always runs on the main thread,
        // whatever thread finished building the style.
        handler.post(new SendTask(this, json, style, target));
    }

    void showNotification(JSONObject json, EMNotificationBuilder.EMNotificationDefaultStyle style,
                          String target) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating the channel on every call is harmless, because an existing channel with
            // this id is kept.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The app's own icon resource serves as the small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(json.optString("title"))
                .setContentText(json.optString("content"));
        style.apply(builder);
        // A fresh id per message means a new notification is added instead of replacing an earlier
        // one with the same tag.
        manager.notify(target, ids.incrementAndGet(), builder.build());
    }

    /**
     * Copies url to path on a new thread and reports the outcome to callback.
     */
    void downloadBigPic(final String url, final String path, EMCallBack callback) {
        // The adapter is built on the calling thread before the worker starts.
        final CloudCallbackAdapter adapter = new CloudCallbackAdapter(this, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream();
                     OutputStream out = new FileOutputStream(path)) {
                    byte[] buffer = new byte[8192];
                    // Copies in chunks of up to 8192 bytes until read returns -1.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    adapter.onError(e.toString());
                    // Returning early ensures that only one of onError and onSuccess is reported.
                    return;
                }
                // Reached only after try-with-resources has closed both streams, so the file is
                // fully written when it is reported.
                adapter.onSuccess(path);
            }
        }).start();
    }
}
