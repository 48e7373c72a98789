/*
 * Captures the archived fragment, its popup and one PackageInfo at construction. Each click builds
 * a fresh ApkInstallTask from the fragment's current activity and that PackageInfo, and keeps no
 * reference to it.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import peltator.ad.android.apkbackup.task.ApkInstallTask;

/**
 * Archived-app popup action that closes the popup and runs ApkInstallTask on the stored package.
 */
class ReinstallClickListener
	implements View.OnClickListener
{
	final ArchivedAppFragment fragment;
	final PopupWindow popupWindow;
	final PackageInfo packageInfo;

	ReinstallClickListener(ArchivedAppFragment fragment,
											PopupWindow popupWindow, PackageInfo packageInfo)
	{
		this.fragment = fragment;
		this.popupWindow = popupWindow;
		this.packageInfo = packageInfo;
	}

	public void onClick(View view)
	{
		popupWindow.dismiss();
		// getActivity is read at click time, not when the popup was built.
		new ApkInstallTask(fragment.getActivity(),packageInfo).execute();
	}
}
