package peltator.ad.android.apkbackup;

import com.google.android.gms.ads.AdListener;

class AllAppAdRefreshListener extends AdListener {

    final AllAppActivity activity;

    AllAppAdRefreshListener(AllAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // The base behaviour runs first, then a new interstitial ad is loaded.
        super.onAdClosed();

        activity.loadInterstitialAd();
    }
}
