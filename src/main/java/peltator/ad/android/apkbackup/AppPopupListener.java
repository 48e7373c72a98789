/*
 * Connects the adapter's PointCallback to ArchivedAppFragment: it casts the reported object to
 * PackageInfo and opens the fragment's popup menu at the reported point.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;
import android.graphics.Point;

class AppPopupListener
	implements PointCallback
{
	final ArchivedAppFragment fragment;

	AppPopupListener(ArchivedAppFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onPointReported(Object packageInfo, Point point)
	{
		fragment.showPopupMenu(fragment.getActivity(), point, (PackageInfo) packageInfo);
	}
}
