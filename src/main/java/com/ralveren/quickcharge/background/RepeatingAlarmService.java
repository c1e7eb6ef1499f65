/*
 * Receives broadcasts but does nothing with them, since onReceive is empty.
 */
package com.ralveren.quickcharge.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatingAlarmService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
