/*
 * Checks that a push broadcast posts a notification under its resource number and that tapping it
 * starts Main on the right screen. The notification's content intent is replayed into a fresh
 * Main, so the test follows the same path a tap would.
 */
package com.valrevio.asievangelism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver;

public class PushTest extends AppTest {

    @Test
    public void aPushMessageOpensTheDownloadedResource() {
        click("Resources");
        click("Pictures");
        click("Sunrise Verse");
        download();

        // 104 is the ResourceId that the download above records for Sunrise Verse, and the
        // notification is posted under that same number.
        push("104");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(104);
        assertEquals("New picture", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunrise Verse is ready", n.extras.getString(Notification.EXTRA_TEXT));
        main = Robolectric.buildActivity(Main.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        idle();
        assertTrue(screen() instanceof Details);
        assertEquals("Sunrise Verse", title());
        // Opening the notification also clears it.
        assertNull(shadowOf(nm).getNotification(104));

        // 777 matches no resource downloaded in this test, so its intent falls back to Home.
        push("777");
        n = shadowOf(nm).getNotification(777);
        main = Robolectric.buildActivity(Main.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        idle();
        assertTrue(screen() instanceof Home);
    }

    private void push(String resource) {
        main.sendBroadcast(new Intent(main, NotificationsBroadcastReceiver.class)
                .putExtra("title", "New picture").putExtra("message", "Sunrise Verse is ready").putExtra("resource", resource));
        idle();
    }
}
