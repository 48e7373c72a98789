/*
 * Orders AppInfo entries by label alone, case-insensitively. Labels that differ only in case, such
 * as Notes and notes, compare as 0, and the package name is never used to break the tie.
 */
package peltator.ad.android.apkbackup;

import peltator.ad.android.apkbackup.utils.AppInfo;

import java.util.Comparator;

class InstalledAppNameComparator implements Comparator<AppInfo>{

    final AppListFragment fragment;

    InstalledAppNameComparator(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        // Labels are compared ignoring case, so "apple" sorts before "Zebra". A null label on
        // either side throws.
        return o1.getLabel().compareToIgnoreCase(o2.getLabel());
    }
}
