/*
 * When an interstitial ad is closed, the owning activity's exit confirmation runs after the base
 * ad-close handling.
 */
package peltator.ad.android.apkbackup;

import com.google.android.gms.ads.AdListener;

class AllAppAdCloseListener extends AdListener {

    final AllAppActivity activity;

    AllAppAdCloseListener(AllAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        activity.confirmExit();

    }
}
