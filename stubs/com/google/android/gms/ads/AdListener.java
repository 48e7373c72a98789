package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's ad listener (not rebuilt here).
 */
public class AdListener {

    /**
     * The library's listener has more callbacks, such as onAdLoaded; only this one exists here.
     */
    public void onAdClosed() {
    }
}
