package peltator.ad.android.apkbackup.utils;

import java.util.Comparator;

class InstallTimeAscComparator implements Comparator<AppInfo> {
    final AppUtil owner;

    InstallTimeAscComparator(AppUtil owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        // Times are read fresh from the package manager on every comparison. An app whose lookup
        // throws counts as time 0, so the order stays the same for every pair.
        long t1 = 0;
        long t2 = 0;
        try {
            t1 = owner.packageManager.getPackageInfo(o1.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        try {
            t2 = owner.packageManager.getPackageInfo(o2.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        return Long.toString(t2).compareTo(Long.toString(t1)) * -1;
    }
}
