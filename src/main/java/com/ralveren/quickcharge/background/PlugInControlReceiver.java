/*
 * Reacts to charger plug and unplug broadcasts. On plug-in it stores the current time in
 * PrefsStore. Unless the previous plug-in was under 10 seconds earlier, it either opens
 * TabActivity at once or posts a notification that opens it, depending on the notify-mode
 * preference. On unplug it cancels that notification through the shared id 0 and turns master sync
 * back on if the session had switched it off. It then clears the charger-status flag and stops
 * BoosterService and ScreenFilter.
 */
package com.ralveren.quickcharge.background;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crash.FirebaseCrash;
import com.ralveren.quickcharge.R;
import com.ralveren.quickcharge.tab.TabActivity;
import com.ralveren.quickcharge.ultramode.BoosterService;
import com.ralveren.quickcharge.ultramode.ScreenFilter;
import com.ralveren.quickcharge.ultramode.PrefsStore;
import com.ralveren.quickcharge.ultramode.PrefKeys;

import java.util.Date;

public class PlugInControlReceiver extends BroadcastReceiver {

    public BroadcastReceiver delegateReceiver;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            FirebaseCrash.log("Şarja takıldı.");
            PrefsStore prefs = new PrefsStore(context);

            long now = new Date().getTime();
            long lastPlugInTime = prefs.getLong(PrefKeys.lastPlugTimeKey, 0L);
            // The new time is written before the gap check, so every plug-in restarts the window.
            // For plugs at 0 s, 8 s and 16 s, only the first acts, because each later gap is 8000
            // ms. On the very first plug the stored default is 0, so the gap is huge and the event
            // acts.
            prefs.setLong(PrefKeys.lastPlugTimeKey, now);
            // Ignore plug-in events that arrive within 10 seconds of the previous one
            if ((now - lastPlugInTime) > 10000L) {

                // Because the default is true, the notification branch runs unless the user has
                // turned notify mode off.
                if (!prefs.getBoolean(PrefKeys.notifyModeKey, true)) {
                    Intent openActivity = new Intent(context, TabActivity.class);
                    // A receiver's context has no activity task, so NEW_TASK is needed for
                    // startActivity to work here.
                    openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    openActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(openActivity);
                } else {
                    long when = System.currentTimeMillis();
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent notificationIntent = new Intent(context, TabActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                    Notification notification = new Notification.Builder(context)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.aktif_Et))
                            .setSmallIcon(R.drawable.ic_stat_charger_plugged)
                            .setContentIntent(pendingIntent)
                            .setWhen(when)
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .setAutoCancel(true)
                            .build();

                    // Id 0 is the one that the power-disconnected branch cancels, so a newer
                    // plug-in replaces this notification instead of adding another.
                    notificationManager.notify(0, notification);
                }
            }
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            FirebaseCrash.log("Şarjadan çıkarıldı.");
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);

            PrefsStore prefs = new PrefsStore(context);
            // A session that turned master sync off turns it back on, as stopping it in the app does.
            if (prefs.getBoolean(PrefKeys.chargerStatusKey, false) && prefs.getBoolean(PrefKeys.syncCheckKey, false)) {
                ContentResolver.setMasterSyncAutomatically(true);
            }
            // This runs after the check above because that check reads the flag it clears.
            prefs.setBoolean(PrefKeys.chargerStatusKey, false);
            context.stopService(new Intent(context, BoosterService.class));
            context.stopService(new Intent(context, ScreenFilter.class));

        }
    }

}
