/*
 * Stand-in for the push library's handler type (the library is not served here): the callback
 * that an app overrides to receive a push message's data.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
