package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's entry point (not rebuilt here): starting it does nothing.
 */
public class i {

    public static void a(Context context) {
    }
}
