package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's ad request (not rebuilt here), built by AdRequest.Builder.
 */
public class AdRequest {

    public static class Builder {

        /**
         * Names a test device; the stand-in has no use for it.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            // Holds none of the builder's settings, unlike the library's request.
            return new AdRequest();
        }
    }
}
