/*
 * Stand-in for the push service's delivery (the library is not served here): a push message
 * arrives as an intent whose extras are the message's data, and is handed to the handler class
 * that NotificationsManager.handleNotifications registered.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = context.getSharedPreferences(NotificationsManager.PREFS, Context.MODE_PRIVATE).getString("handler", null);
        if (name == null) return;
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(name).getDeclaredConstructor().newInstance();
            handler.onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            Log.e("Notifications", e.toString());
        }
    }
}
