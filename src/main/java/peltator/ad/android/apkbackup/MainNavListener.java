/*
 * Handles the bottom navigation's backup and share items by acting on the apps selected in the
 * fragment's adapter, or showing a toast asking for a selection when none are selected. Backup
 * runs as a task stored in the fragment; share goes through AppUtil. The adapter must already
 * exist, which means refreshAdapter has run.
 */
package peltator.ad.android.apkbackup;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import peltator.ad.android.apkbackup.task.BackupTask;
import peltator.ad.android.apkbackup.utils.AppUtil;

class MainNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final AllAppFragment fragment;

    MainNavListener(AllAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_backup:
                // A null selection and an empty one are treated alike: both lead to the toast.
                if (fragment.adapter.getSelectedApps() != null && fragment.adapter.getSelectedApps().size() != 0) {
                    fragment.backupTask = new BackupTask(fragment.getActivity(), fragment.adapter.getSelectedApps());
                    fragment.backupTask.execute();
                } else {
                    fragment.showToast(fragment.getString(R.string.msg_select_backup_app));
                }
                return true;
            case R.id.action_share:
                if (fragment.adapter.getSelectedApps() != null && fragment.adapter.getSelectedApps().size() != 0) {
                    AppUtil.getInstance(fragment.getActivity()).shareApps(fragment.adapter.getSelectedApps());
                } else
                    fragment.showToast(fragment.getString(R.string.msg_select_share_app));
                return true;
            default:
                // Every branch returns true, which marks the tapped item as selected, including
                // unknown items.
                return true;
        }

    }
}
