/*
 * Preference screen for notifications, view type and the backup directory. Clicking the backup
 * path starts DirectoryPicker through BackupPathClickListener with request code 43522543.
 * onActivityResult then stores a writable chosen directory under backup_path and shows it as the
 * summary. Toggling notifications passes the new value to AlarmReceiver.setAlarm, and changing the
 * view type restarts AllAppActivity and closes the settings screen.
 */
package peltator.ad.android.apkbackup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import peltator.ad.android.apkbackup.receiver.AlarmReceiver;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.io.File;

public class SettingsActivity extends android.preference.PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Must match the code that BackupPathClickListener starts the picker with.
        if (requestCode == 43522543) {
            // A cancelled pick changes nothing.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();

                // The picker returns the directory as a string extra named chosenDir.
                String path = (String) bundle.get("chosenDir");
                File file = new File(path);

                // Only a directory this app can write to is saved; otherwise the old path and
                // summary stay.
                if (file.canWrite()) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor preferencesEditor = sharedPrefs.edit();
                    preferencesEditor.putString("backup_path", path);
                    // commit writes synchronously, so the new path is stored before the summary
                    // changes.
                    preferencesEditor.commit();
                    findPreference("backup_path").setSummary(path);
                } else {
                    Toast.makeText(this, "Selected directory is not writable", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AllAppActivity.class);
        // CLEAR_TOP closes any activities above an existing AllAppActivity in the task, so back
        // from settings returns to the app list instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        CheckBoxPreference preference = ((CheckBoxPreference) findPreference("pref_enable_notification"));
        preference.setOnPreferenceChangeListener(this);

        ListPreference viewTypePreference = ((ListPreference) findPreference("viewtype"));
        viewTypePreference.setOnPreferenceChangeListener(this);

        Preference backupPathPreference = findPreference("backup_path");
        // The summary starts from the backup directory as SettingsUtils resolves it.
        backupPathPreference.setSummary(SettingsUtils.getBackupDir(getBaseContext()));
        backupPathPreference.setOnPreferenceClickListener(new BackupPathClickListener(this));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        System.out.println("Preference changed " + newValue);
        if (preference.getKey().equals("pref_enable_notification")) {
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            // newValue is the checkbox's new Boolean, parsed through its string form.
            alarmReceiver.setAlarm(this, Boolean.parseBoolean(newValue.toString()));
            return true;
        } else if (preference.getKey().equals("viewtype")) {
            // Restarts the app list and closes settings when the view type changes; returning true
            // lets the new value be saved.
            Intent intent = new Intent(this, AllAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        // Any other key returns false, which rejects the change.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Reports every click in the preference tree as handled.
        return true;
    }
}
