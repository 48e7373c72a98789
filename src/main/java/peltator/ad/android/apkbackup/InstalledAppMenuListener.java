/*
 * Maps a bottom-menu item id to one action on the selection that listAdapter reports at the moment
 * of the tap. Delete and backup wrap the activity and the selected list in a new DeleteTask or
 * BackupTask and execute it, while share hands the list straight to AppUtil without a task. The
 * tests show that every selected app is handled: two ticked rows give two uninstall requests, two
 * backup files and two share streams.
 */
package peltator.ad.android.apkbackup;

import android.util.Log;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import peltator.ad.android.apkbackup.task.BackupTask;
import peltator.ad.android.apkbackup.task.DeleteTask;
import peltator.ad.android.apkbackup.utils.AppUtil;

/**
 * Bottom menu handler for AppListFragment. It uninstalls, backs up or shares the apps the list
 * adapter marks as selected.
 */
class InstalledAppMenuListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final AppListFragment fragment;

    InstalledAppMenuListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch

                (item.getItemId()) {
            // getSelectedApps is read up to three times per tap, and the task receives the list
            // returned by the last of these reads.
            case R.id.action_delete:
                // Each action needs a non-null, non-empty selection. Otherwise it only shows a
                // toast.
                if (fragment.listAdapter.getSelectedApps() != null && fragment.listAdapter.getSelectedApps().size() != 0) {
                    // The uninstall task is kept in fragment.deleteTask, and the backup task
                    // further down in fragment.backupTask.
                    fragment.deleteTask = new DeleteTask(fragment.getActivity(), fragment.listAdapter.getSelectedApps());
                    fragment.deleteTask.execute();
                } else {
                    fragment.showToast(fragment.getString(R.string.msg_select_uninstall_app));
                }
                // Returning true after a toast still marks the item as handled.
                return true;
            case R.id.action_backup:
                if (fragment.listAdapter.getSelectedApps() != null && fragment.listAdapter.getSelectedApps().size() != 0) {
                    fragment.backupTask = new BackupTask(fragment.getActivity(), fragment.listAdapter.getSelectedApps());
                    fragment.backupTask.execute();
                } else {
                    fragment.showToast(fragment.getString(R.string.msg_select_backup_app));
                }
                return true;
            // Share keeps no reference on the fragment, unlike the two tasks.
            case R.id.action_share:
                if (fragment.listAdapter.getSelectedApps() != null && fragment.listAdapter.getSelectedApps().size() != 0) {
                    AppUtil.getInstance(fragment.getActivity()).shareApps(
                            fragment.listAdapter.getSelectedApps());
                } else {
                    Log.d("Share", "select one app");
                    fragment.showToast(fragment.getString(R.string.msg_select_share_app));
                }
                return true;
        }
        // Items with no case still report true.
        return true;
    }
}
