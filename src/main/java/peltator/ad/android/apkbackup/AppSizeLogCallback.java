/*
 * Size-stats callback used for the lookups made when the adapter is built; a result is only logged
 * by its label, errors are ignored, and no row is updated.
 */
package peltator.ad.android.apkbackup;

import android.util.Log;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.StatsCallback;

class AppSizeLogCallback implements StatsCallback<AppInfo> {
    final AppListAdapter2 adapter;

    AppSizeLogCallback(AppListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onInfoReady(AppInfo appStatsResult) {
        Log.d("App Size Result ", appStatsResult.getLabel());
    }
}
