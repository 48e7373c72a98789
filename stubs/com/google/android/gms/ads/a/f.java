package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.ads.b_2;

/**
 * Stand-in for the ad library's interstitial ad (not rebuilt here), with no network: loading marks
 * it loaded, and showing it reports it closed to the listener at once.
 */
public class f {
    private boolean loaded;
    private b_2 listener;

    public f(Context context) {
    }

    public void a(String unitId) {
    }

    public void a(d request) {
        loaded = true;
    }

    public boolean a() {
        return loaded;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void b() {
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
