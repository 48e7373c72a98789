package com.google.android.gms.ads.a;

/**
 * Stand-in for the ad library's ad request (not rebuilt here), built by d.a.
 */
public class d {

    public static class a {

        /**
         * Names a test device; the stand-in has no use for it.
         */
        public a a(String testDevice) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
