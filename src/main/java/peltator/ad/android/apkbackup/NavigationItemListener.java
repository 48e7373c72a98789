/*
 * Handles the bottom navigation of ArchivedAppFragment. Install starts an ApkInstallTask on the
 * adapter's selected apps, and share calls the fragment's shareSelectedApps. When nothing is
 * selected, either action shows a prompt toast instead.
 */
package peltator.ad.android.apkbackup;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import peltator.ad.android.apkbackup.task.ApkInstallTask;

class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final ArchivedAppFragment fragment;

    NavigationItemListener(ArchivedAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true for every item, unknown ones included, marks the tapped item as selected
        // in the bottom bar.
        switch (item.getItemId()) {
            case R.id.action_install:
                // With no adapter yet, an install tap is consumed and nothing happens.
                if (fragment.adapter == null)
                    return true;
                if (fragment.adapter.getSelectedApps() != null && fragment.adapter.getSelectedApps().size() != 0)
                    new ApkInstallTask(fragment.getActivity(), fragment.adapter.getSelectedApps()).execute();
                else
                    fragment.showToast(fragment.getString(R.string.msg_select_app));
                return true;
            case R.id.action_share:
                if (fragment.adapter.getSelectedApps() != null && fragment.adapter.getSelectedApps().size() != 0)
                    fragment.shareSelectedApps();
                else
                    fragment.showToast(fragment.getString(R.string.msg_select_share_app));
                return true;
            default:
                return true;
        }
    }
}
