/*
 * Receives package size stats for one AppInfo, stores them in it, then reports to the callback. On
 * failure only onError is called, and the sizes stay as they were.
 */
package peltator.ad.android.apkbackup.utils;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.util.Log;

class StatsObserver extends IPackageStatsObserver.Stub {
    final AppUtil owner;
    final AppInfo info;
    final StatsCallback callback;

    StatsObserver(AppUtil owner, AppInfo info, StatsCallback callback) {
        this.owner = owner;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        if (!succeeded) {
            callback.onError("Could not get the sizes of " + info.getPackageName());
            return;
        }
        long cacheSize = pStats.cacheSize + pStats.externalCacheSize;
        long dataSize = pStats.dataSize + pStats.externalDataSize;
        long codeSize = pStats.codeSize + pStats.externalCodeSize;
        // Each figure adds the internal and external parts, and the total leaves cache out. For
        // example, code 12 and data 6 give a total of 18 whatever the cache size.
        long totalSize = dataSize + codeSize;
        info.setCacheSize(cacheSize);
        info.setCodeSize(codeSize);
        info.setTotalSize(totalSize);
        info.setDataSize(dataSize);
        Log.d("AppUtil", "appInfo:" + info.getLabel());
        Log.d("AppUtil", "Total Size:" + totalSize);
        Log.d("AppUtil", "App Size:" + codeSize);
        Log.d("AppUtil", "Data Size:" + dataSize);
        Log.d("AppUtil", "Cache Size:" + cacheSize);
        Log.d("AppUtil", "---------------------------");
        callback.onInfoReady(info);
    }
}
