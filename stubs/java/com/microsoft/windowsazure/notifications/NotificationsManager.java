/*
 * Stand-in for the push library's entry point (the library is not served here): it remembers
 * which handler class receives push messages. No push service is contacted.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    static final String PREFS = "notifications";

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handler) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("handler", handler.getName()).apply();
    }
}
