/*
 * Stand-in for the mobile ads service's AdRequest: ads are not served here. The request is built
 * as the app calls it and is never sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Adds a test device id; with no ad service there is nothing to tell it. */
        public Builder addTestDevice(String deviceId) {
            // Drops the id, which the real builder keeps.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
