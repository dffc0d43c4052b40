/*
 * Tests NotificationSender.onPushMessage under Robolectric and reads what it posts from the shadow
 * NotificationManager. The style field in the payload selects the result: 0 shows title and
 * content, 1 adds the big_txt text, 2 downloads big_picture and shows it, and other styles post
 * nothing. The notification is posted through the main looper, so the tests idle that looper
 * before they look. push() keeps polling for the cases where a picture download has to finish
 * first.
 */
package com.hyphenate.notification.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Gateway;
import standin.PictureHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Idles the main looper every 20 ms until a notification appears or waitMillis has passed.
     * With 0, end is already reached, so it idles once and returns whatever has been posted.
     */
    private List<Notification> push(String payload, long waitMillis) throws Exception {
        new NotificationSender(app).onPushMessage(new JSONObject(payload), "user1");
        for (long end = System.currentTimeMillis() + waitMillis; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (notifications.size() > 0 || System.currentTimeMillis() >= end) {
                return notifications.getAllNotifications();
            }
        }
    }

    @Test
    public void defaultStylePostsTitleAndTextOnTheMainThread() throws Exception {
        new NotificationSender(app).onPushMessage(
                new JSONObject("{\"style\":0,\"title\":\"Hello\",\"content\":\"World\"}"), "user1");
        // Nothing is posted until the looper runs, which shows that posting is queued to the main
        // thread and not done inside onPushMessage.
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        // The second argument of onPushMessage becomes the tag of the posted notification.
        assertEquals("user1", notifications.getActiveNotifications()[0].getTag());
    }

    @Test
    public void bigTextStyleCarriesBigTxt() throws Exception {
        Notification n = push("{\"style\":1,\"title\":\"T\",\"big_txt\":\"long text\"}", 0).get(0);
        assertEquals("long text", shadowOf(n).getBigText().toString());
    }

    @Test
    public void bigPictureStyleDownloadsIntoTheCacheAndCarriesThePicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 6x4 bitmap as PNG and publishes those bytes, so both the cached file and the
        // decoded picture can be checked against known data.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = PictureHost.publish("p.png", png.toByteArray());

        Notification n = push("{\"style\":2,\"title\":\"T\",\"big_picture\":\"" + url + "\"}", 5000).get(0);
        Bitmap picture = shadowOf(n).getBigPicture();
        assertEquals(6, picture.getWidth());
        assertEquals(4, picture.getHeight());
        // The download is expected to go into the cache directory as exactly one .png file, byte
        // for byte the same as the published image.
        File[] cached = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, cached.length);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(cached[0].toPath()));
    }

    @Test
    public void emptyPictureFailedDownloadAndUnknownStylePostNothing() throws Exception {
        String missing = Gateway.baseUrl() + "/pictures/missing.png";
        // An empty picture URL and an unknown style are checked with no wait. The missing picture
        // waits 1 second, so a late post would still be caught.
        assertTrue(push("{\"style\":2,\"big_picture\":\"\"}", 0).isEmpty());
        assertTrue(push("{\"style\":3,\"title\":\"T\"}", 0).isEmpty());
        assertTrue(push("{\"style\":2,\"big_picture\":\"" + missing + "\"}", 1000).isEmpty());
    }
}
