/*
 * Closes the popup, then starts a backup of this one app and keeps the task in the fragment's
 * backupTask field, where the bottom navigation backup also puts its task.
 */
package peltator.ad.android.apkbackup;

import android.view.View;
import android.widget.PopupWindow;

import peltator.ad.android.apkbackup.task.BackupTask;
import peltator.ad.android.apkbackup.utils.AppInfo;

class BackupClickListener2 implements View.OnClickListener{

    final AllAppFragment fragment;

    final PopupWindow popupWindow;

    final AppInfo appInfo;

    BackupClickListener2(AllAppFragment fragment, PopupWindow popupWindow, AppInfo appInfo) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        fragment.backupTask = new BackupTask(fragment.getActivity(), appInfo);
        fragment.backupTask.execute();
    }
}
