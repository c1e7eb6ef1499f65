/*
 * Stand-in for the mobile ads service's VideoOptions: ads are not served here, so the options
 * are built as the app calls them and change nothing.
 */
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /** Sets whether videos start muted. */
        public Builder setStartMuted(boolean startMuted) {
            // Ignores the flag, which the real builder stores.
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
