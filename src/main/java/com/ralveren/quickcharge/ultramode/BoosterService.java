/*
 * Polls the stored mode every 150 ms on a worker thread. Modes 1 and 2 go to
 * BoostController.applyMode, and mode 0 ends the loop and stops the service. running is volatile
 * because onDestroy writes it on the main thread while the worker reads it. onCreate builds
 * PrefsStore and BoostController before starting the thread, because the loop uses both.
 */
package com.ralveren.quickcharge.ultramode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BoosterService extends Service {

    BoostController boostController;
    volatile boolean running = true;
    PrefsStore prefs;

    public BoosterService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        prefs = new PrefsStore(getApplicationContext());
        boostController = new BoostController();
        createWorkerThread().start();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Ends the worker's loop, however the service was stopped.
        running = false;
        super.onDestroy();
    }

    public Thread createWorkerThread() {

        return new Thread() {
            @Override
            public void run() {

                try {
                    while (running) {
                        sleep(150);
                        // Any value other than 0, 1 or 2 matches no case, so the loop keeps
                        // polling.
                        switch (prefs.getCurrentMode()) {
                            case 0:
                                running = false;
                                stopSelf();
                                break;
                            case 1:
                                boostController.applyMode(1);
                                break;
                            case 2:
                                boostController.applyMode(2);
                                break;
                        }
                    }
                } catch (final InterruptedException e) {
                }
            }
        };
    }
}
