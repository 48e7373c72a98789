package peltator.ad.android.apkbackup.utils;

import java.util.Comparator;

class SizeDescComparator implements Comparator<AppInfo> {
    final AppUtil owner;

    SizeDescComparator(AppUtil owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        // Orders by the code size that loadInstalledApps asked for; 0 where it is not known.
        return Long.compare(o2.getCodeSize(), o1.getCodeSize());
    }
}
