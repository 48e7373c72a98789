/*
 * Orders PackageInfo entries by application label, ignoring case, and loads both labels through
 * the fragment's packageManager on every comparison. That field must be set before sorting.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;

import java.util.Comparator;

class AppLabelComparator implements Comparator<PackageInfo> {
	final ArchivedAppFragment fragment;

	AppLabelComparator(ArchivedAppFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public int compare(PackageInfo pkg1, PackageInfo pkg2) {
		return (pkg1.applicationInfo.loadLabel(fragment.packageManager).toString())
			.compareToIgnoreCase(pkg2.applicationInfo.loadLabel(fragment.packageManager).toString());
	}
}
