/*
 * Stand-in for the mobile ads service's AdListener: ads are not served here, so no callback is
 * ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has arrived. */
    public void onAdLoaded() {
    }
}
