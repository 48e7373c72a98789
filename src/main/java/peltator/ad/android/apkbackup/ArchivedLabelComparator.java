/*
 * Sorts PackageInfo entries by label, ignoring case, reaching the fragment's packageManager
 * through the load task. The order matches AppLabelComparator.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;

import java.util.Comparator;

class ArchivedLabelComparator
	implements Comparator<PackageInfo>
{
	final ArchivedAppFragment.LoadArchivedAppsTask task;

	ArchivedLabelComparator(ArchivedAppFragment.LoadArchivedAppsTask task)
	{
		this.task = task;
	}

	public int compare(PackageInfo pkg1,PackageInfo pkg2)
	{
		return pkg1.applicationInfo.loadLabel(task.fragment.packageManager).toString().
			compareToIgnoreCase(pkg2.applicationInfo.loadLabel(task.fragment.packageManager).toString());
	}
}
