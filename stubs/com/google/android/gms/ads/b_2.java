package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's ad listener (not rebuilt here). a() means the ad was closed.
 */
public class b_2 {

    public void a() {
    }
}
