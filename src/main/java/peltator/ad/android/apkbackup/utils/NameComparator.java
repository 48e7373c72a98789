/*
 * Orders apps by label, ignoring case by lowercasing both sides; for example, apple sorts before
 * Banana.
 */
package peltator.ad.android.apkbackup.utils;

import java.util.Comparator;

class NameComparator implements Comparator<AppInfo> {
    final AppUtil owner;

    NameComparator(AppUtil owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        return o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase());
    }
}
