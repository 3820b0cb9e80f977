/*
 * Turns each incoming push bundle into one system notification for its resource. The "resource"
 * string is parsed to an int that serves as both the notification id and the PendingIntent request
 * code. As a result, a later message for the same resource replaces the earlier notification and
 * refreshes the extras of its open intent. On Android 8 and later a channel is registered first,
 * because the builder there needs a channel id.
 */
package com.valrevio.asievangelism;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * Turns a push message {title, message, resource} into a notification whose id is the resource
 * id; tapping it opens Main with "resource_id".
 */
public class BroadcastReceiver extends NotificationsHandler {

    @Override
    public void onReceive(Context context, Bundle bundle) {
        // parseInt throws NumberFormatException when "resource" is missing or not a decimal
        // integer, so every push must carry one.
        int resource = Integer.parseInt(bundle.getString("resource"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, Main.class).putExtra("resource_id", resource);
        // Using the resource id as request code gives one PendingIntent per resource, and
        // FLAG_UPDATE_CURRENT writes the newest extras into an existing one.
        PendingIntent open = PendingIntent.getActivity(context, resource, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Registering an existing channel id again on each message leaves that channel in
            // place.
            manager.createNotificationChannel(new NotificationChannel("resources", context.getString(R.string.resources), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "resources");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.download2)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("message"))
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(resource, builder.build());
    }
}
