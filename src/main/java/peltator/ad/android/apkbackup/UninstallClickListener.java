/*
 * Closes the popup, then builds a DeleteTask for the single AppInfo captured when the popup was
 * made. It stores the task in AllAppFragment.deleteTask before executing it, so a second click
 * replaces the stored task with a new one.
 */
package peltator.ad.android.apkbackup;

import android.view.View;
import android.widget.PopupWindow;

import peltator.ad.android.apkbackup.task.DeleteTask;
import peltator.ad.android.apkbackup.utils.AppInfo;

/**
 * Install button of the per-app popup. It runs a DeleteTask for the app and keeps it in
 * deleteTask.
 */
class UninstallClickListener implements View.OnClickListener{

    final AllAppFragment fragment;

    final PopupWindow popupWindow;

    final AppInfo appInfo;

    UninstallClickListener(AllAppFragment fragment, PopupWindow popupWindow, AppInfo appInfo) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        fragment.deleteTask = new DeleteTask(fragment.getActivity(), appInfo);
        fragment.deleteTask.execute();
    }
}
