/*
 * Stand-in for the crash-report service: nothing is sent; each log line goes to android.util.Log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void log(String message) {
        // Real log() skips logcat.
        Log.i("FirebaseCrash", message);
    }
}
