/*
 * A foreground service that lays a full-screen, translucent overlay over other apps, and touches
 * pass through it. The overlay is darker when the dark-filter preference is set. onCreate builds
 * the layout params, adds the view through WindowManager and picks its colour. onDestroy removes
 * that same view. onBind returns null, so clients cannot bind to it.
 */
package com.ralveren.quickcharge.ultramode;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralveren.quickcharge.R;

public class ScreenFilter extends Service {

    private WindowManager windowManager;
    private View overlayView;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs in the foreground while the overlay is up. Every start command reuses notification
        // id 1.
        startForeground(1, new Notification());
        return START_STICKY;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // NOT_TOUCHABLE passes touches to the windows below, and NOT_FOCUSABLE keeps key input
        // away from the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.x = 10;
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        overlayView = LayoutInflater.from(getApplication()).inflate(R.layout.filter, new RelativeLayout(getApplication()));
        windowManager.addView(overlayView, params);
        final PrefsStore prefs = new PrefsStore(getApplicationContext());
        if (prefs.getBoolean(PrefKeys.darkFilterKey, false)) {
            // Alpha 0x80 is about half-opaque black. The default below uses alpha 0x10, about 6
            // percent.
            overlayView.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            overlayView.setBackgroundColor(Color.parseColor("#10000000"));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Removes the view added in onCreate, so a second overlay is not left behind.
        windowManager.removeView(overlayView);
    }
}
