/*
 * Runnable that captures a notification's JSON payload, style and target so that the sender's
 * showNotification can run later on whichever thread executes it.
 */
package com.hyphenate.notification.push;

import com.hyphenate.notification.EMNotificationBuilder;

import org.json.JSONObject;

class SendTask implements Runnable {
    final JSONObject json;
    final EMNotificationBuilder.EMNotificationDefaultStyle style;
    final String target;
    final NotificationSender sender;

    SendTask(NotificationSender sender, JSONObject json,
             EMNotificationBuilder.EMNotificationDefaultStyle style, String target) {
        this.sender = sender;
        this.json = json;
        this.style = style;
        this.target = target;
    }

    @Override
    public void run() {
        sender.showNotification(json, style, target);
    }
}
