/*
 * Dismisses the popup, then deletes up to two possible backup files for the package from the
 * backup directory and reloads the list. File.delete simply returns false for a missing file. If
 * the directory itself is missing, both deletions and the reload are skipped.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.io.File;

class DeleteBackupClickListener
	implements View.OnClickListener
{
	final ArchivedAppFragment fragment;
	final PopupWindow popupWindow;
	final PackageInfo packageInfo;

	DeleteBackupClickListener(ArchivedAppFragment fragment,
														PopupWindow popupWindow, PackageInfo packageInfo)
	{
		this.fragment = fragment;
		this.popupWindow = popupWindow;
		this.packageInfo = packageInfo;
	}

	public void onClick(View view)
	{
		popupWindow.dismiss();
		String packageName;
		String filePath;
		File file = new File(SettingsUtils.getBackupDir(fragment.getActivity()));

		if (!file.exists()) {
			return;
		}

		try {
			filePath = file.getAbsolutePath() + "/" + packageInfo.packageName + ".apk";
			Log.d("DELETE FILE", filePath);
			File appFile = new File(filePath);
			appFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			packageName = "_" + packageInfo.packageName;

			try {
				// This assignment replaces the earlier "_" + packageName value. So label Camera
				// with version 2.1 gives the name Camera_v-2.1.apk.
				packageName = "_v-" + packageInfo.versionName;
			} catch (Exception e) {
			}

			filePath = fragment.packageManager.getApplicationLabel(packageInfo.applicationInfo) + packageName + ".apk";
			filePath = file.getAbsolutePath() + "/" + filePath;
			Log.d("DELETE FILE", filePath);
			File appFile = new File(filePath);
			appFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Uses a fresh task, since an AsyncTask runs only once; the list is reloaded behind a
		// progress dialog.
		fragment.new LoadArchivedAppsTask().execute();
	}
}
