/*
 * Reverses the case-insensitive label order by negating the comparison, so Banana sorts before
 * apple.
 */
package peltator.ad.android.apkbackup.utils;

import java.util.Comparator;

class NameDescComparator implements Comparator<AppInfo> {
    final AppUtil owner;

    NameDescComparator(AppUtil owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        return o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase()) * -1;
    }
}
