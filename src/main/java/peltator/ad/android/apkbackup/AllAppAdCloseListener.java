package peltator.ad.android.apkbackup;

import com.google.android.gms.ads.b_2;

class AllAppAdCloseListener extends b_2 {

    final AllAppActivity activity;

    AllAppAdCloseListener(AllAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // The base behaviour runs first, then the activity's exit confirmation.
        super.a();

        activity.confirmExit();

    }
}
