/*
 * Receives the finished app list for AppListFragment and copies it into the fragment's
 * displayedApps and allApps before asking the fragment to build its adapter. Progress and error
 * reports do nothing here, so after a failed load this callback leaves both lists as they were and
 * never calls setupAdapter.
 */
package peltator.ad.android.apkbackup;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.BackupCallback;

import java.util.List;

/**
 * Receives the loaded app list for AppListFragment.
 */
class InstalledAppLoadCallback implements BackupCallback<List<AppInfo>> {

    final AppListFragment fragment;

    InstalledAppLoadCallback(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(String item) {

    }

    @Override
    public void onItemDone(List<AppInfo> result) {
        // Contents are copied into the existing lists, so other references to them stay valid.
        // allApps gets its own copy, separate from displayedApps.
        fragment.displayedApps.clear();
        fragment.displayedApps.addAll(result);
        fragment.allApps.clear();
        fragment.allApps.addAll(fragment.displayedApps);
        // setupAdapter runs only after both lists are filled.
        fragment.setupAdapter();

    }

    @Override
    public void onError(String message) {

    }
}
