/*
 * Connects the list's point callback to AppListFragment, so every long press on an installed app
 * ends in the fragment's showAppDialog for that row's AppInfo.
 */
package peltator.ad.android.apkbackup;

import android.graphics.Point;

import peltator.ad.android.apkbackup.utils.AppInfo;

class InstalledAppLongClickListener implements PointCallback<AppInfo> {

    final AppListFragment fragment;

    InstalledAppLongClickListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPointReported(AppInfo data, Point p) {
        // The reported point is ignored, and a long press opens the detail dialog for the app.
        fragment.showAppDialog(data);
    }
}
