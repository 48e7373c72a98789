/*
 * Opens DirectoryPicker for choosing a backup directory, asking it to show only directories and to
 * list from the root.
 */
package peltator.ad.android.apkbackup;

import android.content.Intent;
import android.preference.Preference;

import peltator.ad.android.apkbackup.utils.DirectoryPicker;

class BackupPathClickListener implements android.preference.Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    BackupPathClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, DirectoryPicker.class);
        intent.putExtra("onlyDirs", true);
        intent.putExtra("list_root", true);
        // This request code must match the one SettingsActivity.onActivityResult checks; returning
        // true marks the click as handled.
        activity.startActivityForResult(intent, 43522543);
        return true;
    }
}
