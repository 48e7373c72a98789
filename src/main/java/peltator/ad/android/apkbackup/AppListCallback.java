/*
 * Receives the loaded app list from a backup task and copies it into both of the host fragment's
 * lists before refreshing its adapter. Progress and error messages are ignored.
 */
package peltator.ad.android.apkbackup;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.BackupCallback;

import java.util.List;

class AppListCallback implements BackupCallback<List<AppInfo>> {
    final AllAppFragment host;

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onItemDone(List<AppInfo> t) {
        // Both lists get the same contents, and refreshAdapter runs only after both are filled.
        host.appList.clear();
        host.appList.addAll(t);
        host.allApps.clear();
        host.allApps.addAll(t);
        host.refreshAdapter();
    }

    @Override
    public void onError(String message) {
    }

    AppListCallback(AllAppFragment host) {
        this.host = host;
    }
}
