package peltator.ad.android.apkbackup;

import com.google.android.gms.ads.b_2;

class AllAppAdRefreshListener extends b_2 {

    final AllAppActivity activity;

    AllAppAdRefreshListener(AllAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // The base behaviour runs first, then a new banner ad is loaded.
        super.a();

        activity.loadBannerAd();
    }
}
