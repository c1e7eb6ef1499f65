/*
 * Sends the power-connected and power-disconnected broadcasts to the app and checks what its
 * receiver does: post a notification, open TabActivity, or end a charging session and restore its
 * saved state.
 */
package com.ralveren.quickcharge.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralveren.quickcharge.R;
import com.ralveren.quickcharge.tab.TabActivity;
import com.ralveren.quickcharge.ultramode.BoosterService;
import com.ralveren.quickcharge.ultramode.PrefKeys;
import com.ralveren.quickcharge.ultramode.PrefsStore;
import com.ralveren.quickcharge.ultramode.ScreenFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PlugInControlReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, used to read the notifications the receiver posted under
     * id 0.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plugInPostsTheNotificationOncePerTenSeconds() {
        send(Intent.ACTION_POWER_CONNECTED);

        Notification notification = notifications.getNotification(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.aktif_Et), notification.extras.getString(Notification.EXTRA_TEXT));
        // With the notification box ticked by default, the plug-in posts a notification and starts
        // no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The second plug-in comes right after the first, inside the ten-second window, so nothing
        // is posted even though the first notification was cancelled.
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(0, notifications.size());
    }

    @Test
    public void plugInWithTheNotificationBoxUntickedOpensTheApp() {
        new PrefsStore(app).setBoolean(PrefKeys.notifyModeKey, false);

        send(Intent.ACTION_POWER_CONNECTED);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is started from a non-activity context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, notifications.size());
    }

    @Test
    public void unplugEndsTheSession() {
        send(Intent.ACTION_POWER_CONNECTED);
        // These flags are set after the plug-in, as if a session with the sync option were
        // running. Sync is turned off so that the unplug's restore is visible.
        new PrefsStore(app).setBoolean(PrefKeys.chargerStatusKey, true);
        new PrefsStore(app).setBoolean(PrefKeys.syncCheckKey, true);
        ContentResolver.setMasterSyncAutomatically(false);

        send(Intent.ACTION_POWER_DISCONNECTED);

        assertTrue(ContentResolver.getMasterSyncAutomatically());

        assertNull(notifications.getNotification(0));
        assertFalse(new PrefsStore(app).getBoolean(PrefKeys.chargerStatusKey, true));
        // Stopped services are queued in order, so BoosterService must be stopped before
        // ScreenFilter.
        assertEquals(BoosterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ScreenFilter.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
