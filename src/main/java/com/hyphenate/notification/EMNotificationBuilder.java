/*
 * Groups the style classes that NotificationSender applies to a Notification.Builder after the
 * title and text are set. Each subclass stores its data through a chained setter and overrides
 * apply to set a platform style. The base class sets no style, which leaves the plain layout. The
 * outer class has a private constructor and only serves as a namespace.
 */
package com.hyphenate.notification;

import android.app.Notification;
import android.graphics.Bitmap;

/**
 * Notification styles: each carries its extra data and puts it on the platform notification.
 */
public final class EMNotificationBuilder {
    private EMNotificationBuilder() {
    }

    /** Title and text only. */
    public static class EMNotificationDefaultStyle {
        public void apply(Notification.Builder builder) {
        }
    }

    public static class EMNotificationBigTextStyle extends EMNotificationDefaultStyle {
        private String bigTxt;

        public EMNotificationBigTextStyle setBigTxt(String bigTxt) {
            // Returns this so calls chain, e.g. new EMNotificationBigTextStyle().setBigTxt(text).
            this.bigTxt = bigTxt;
            return this;
        }

        @Override
        public void apply(Notification.Builder builder) {
            // bigTxt is read when apply runs, so the last value set before apply is the one shown.
            builder.setStyle(new Notification.BigTextStyle().bigText(bigTxt));
        }
    }

    public static class EMNotificationBigPicStyle extends EMNotificationDefaultStyle {
        private Bitmap bigPic;

        public EMNotificationBigPicStyle setBigPic(Bitmap bigPic) {
            this.bigPic = bigPic;
            return this;
        }

        @Override
        public void apply(Notification.Builder builder) {
            // bigPic is likewise read when apply runs, so the image must be set before this call.
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPic));
        }
    }
}
