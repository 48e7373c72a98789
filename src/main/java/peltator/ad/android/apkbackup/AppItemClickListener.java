/*
 * Click handler for one list item. When the adapter has a callback, it reports the item's
 * PackageInfo together with the clicked view's top-left screen position, so a popup can open near
 * it.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.View;

class AppItemClickListener
	implements View.OnClickListener
{
	final AppListAdapter adapter;
	final PackageInfo packageInfo;

	AppItemClickListener(AppListAdapter adapter, PackageInfo packageInfo)
	{
		this.adapter = adapter;
		this.packageInfo = packageInfo;
	}

	public void onClick(View view)
	{
		if (adapter.callback != null) {
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			Point point = new Point();
			point.x = loc[0];
			point.y = loc[1];
			adapter.callback.onPointReported(packageInfo, point);
		}
	}
}
