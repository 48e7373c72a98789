/*
 * Size-stats callback for one bound row that keeps the adapter, the app and the holder, and on a
 * result for the same package posts a SizeTextUpdater to the holder's size view.
 */
package peltator.ad.android.apkbackup;

import android.util.Log;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.StatsCallback;

class SizeUpdateCallback implements StatsCallback<AppInfo> {
    final AppListAdapter2 adapter;
    final AppInfo app;
    final AppListAdapter2.AppViewHolder holder;

    SizeUpdateCallback(AppListAdapter2 adapter, AppInfo app, AppListAdapter2.AppViewHolder holder) {
        this.adapter = adapter;
        this.app = app;
        this.holder = holder;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onInfoReady(AppInfo appStatsResult) {
        Log.d("App Size Result ", appStatsResult.getLabel());
        // The package check drops results for any other app, and posting to the view runs the text
        // update on the UI thread.
        if (appStatsResult.getPackageName().equals(app.getPackageName()))
            holder.sizeView.post(new SizeTextUpdater(this, appStatsResult));
    }
}
