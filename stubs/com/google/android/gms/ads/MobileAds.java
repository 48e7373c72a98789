package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's entry point (not rebuilt here): starting it does nothing.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
