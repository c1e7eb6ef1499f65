/*
 * Stand-in for the mobile ads service's NativeExpressAdView: ads are not served here. loadAd()
 * fetches nothing, so no ad arrives, the listener is never called and the view keeps the
 * visibility its layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Ignores the options, which the real view applies to video ads.
     */
    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
