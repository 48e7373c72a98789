package peltator.ad.android.apkbackup.utils;

import android.content.pm.PackageInfo;

import java.util.Comparator;

class InstallTimeAscComparator implements Comparator<AppInfo> {
    final AppUtil owner;

    InstallTimeAscComparator(AppUtil owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        // Times are read fresh from the package manager on every comparison. If either lookup
        // throws, the pair compares as equal (0).
        int ret = 0;
        try {
            PackageInfo p1 = owner.packageManager.getPackageInfo(o1.getPackageName(), 0);
            PackageInfo p2 = owner.packageManager.getPackageInfo(o2.getPackageName(), 0);
            ret = Long.toString(p2.firstInstallTime).compareTo(Long.toString(p1.firstInstallTime));
        } catch (Exception e) {
        }
        return ret;
    }
}
