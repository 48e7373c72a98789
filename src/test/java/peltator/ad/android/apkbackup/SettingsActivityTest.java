/*
 * Drives SettingsActivity by clicking preference rows in the PreferenceActivity list, as a user
 * would, then checks stored values and side effects. Before each test, external storage points at
 * a fresh temporary folder, so the folder picker browses known contents. The notification checkbox
 * toggles both the reminder alarm and BootReceiver; list preferences are set through their
 * dialogs; back and the view type return to AllAppActivity. The folder tests walk DirectoryPicker
 * as a chain of started-for-result activities and hand each result back by hand.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import peltator.ad.android.apkbackup.receiver.BootReceiver;
import peltator.ad.android.apkbackup.utils.DirectoryPicker;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File storage;
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        storage = tmp.newFolder("storage");
        // Set before setupActivity so the activity and SettingsUtils see the temporary folder as
        // external storage from the start.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        settings = Robolectric.setupActivity(SettingsActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    // ---- notifications, view type, sort order, back ----

    @Test
    public void notificationsCheckBoxSetsReminderAndBootReceiver() {
        ShadowAlarmManager alarms = Shadows.shadowOf(settings.getSystemService(AlarmManager.class));
        PackageManager pm = settings.getPackageManager();
        ComponentName boot = new ComponentName(settings, BootReceiver.class);
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("pref_enable_notification");
        // Notifications start enabled with no stored value.
        assertTrue(box.isChecked());

        // Three clicks go off, on, off, covering both directions and a repeated turn-off; each
        // time the alarm and BootReceiver change together.
        click(settings, "pref_enable_notification");
        assertFalse(box.isChecked());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));

        click(settings, "pref_enable_notification");
        assertTrue(box.isChecked());
        // Turning on again reschedules the 12-hour reminder and re-enables BootReceiver.
        assertEquals(AlarmManager.INTERVAL_HOUR * 12, alarms.peekNextScheduledAlarm().interval);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        click(settings, "pref_enable_notification");
        assertFalse(box.isChecked());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }

    @Test
    public void choosingGridStoresItAndReopensMainScreen() {
        choose("viewtype", "Grid");
        // The Grid entry is stored as value "2", and choosing it restarts the main screen.
        assertEquals("2", prefs.getString("viewtype", null));
        assertMainScreenStartedAndFinished();
    }

    @Test
    public void chosenSortOrderIsStoredAndRead() {
        choose("sort", "Size (largest first)");
        // "Size (largest first)" is stored as "4", and SettingsUtils.getSortOrder returns it as
        // the int 4.
        assertEquals("4", prefs.getString("sort", null));
        assertEquals(4, SettingsUtils.getSortOrder(settings));
    }

    @Test
    public void backStartsMainScreen() {
        settings.onBackPressed();
        assertMainScreenStartedAndFinished();
    }

    // ---- backup folder ----

    @Test
    public void backupFolderIsChosenThroughPickers() throws Exception {
        File backups = new File(storage, "backups");
        assertTrue(backups.mkdir());
        // A plain file sits beside the folder so the picker's folders-only listing can be checked.
        assertTrue(new File(storage, "notes.txt").createNewFile());
        // Before any choice, the summary shows SettingsUtils' current backup folder.
        assertEquals(SettingsUtils.getBackupDir(settings), settings.findPreference("backup_path").getSummary());

        click(settings, "backup_path");
        ShadowActivity.IntentForResult rootsRequest = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        // The first picker is asked, through the list_root extra, to list storage roots rather
        // than a folder.
        assertTrue(rootsRequest.intent.getBooleanExtra("list_root", false));
        DirectoryPicker roots = startPicker(rootsRequest.intent);
        ListAdapter rootNames = roots.getListAdapter();
        // The first root's name depends on the storage setup, so either label is accepted; the
        // last entry must be "/".
        assertTrue(Arrays.asList("InternalStorage", "SdCard").contains(rootNames.getItem(0)));
        assertEquals("/", rootNames.getItem(rootNames.getCount() - 1));

        // Tapping a root starts another picker for result, with startDir set to that root's path,
        // here the temporary storage.
        Intent storageRequest = tap(roots, 0);
        assertEquals(storage.getAbsolutePath(), storageRequest.getStringExtra("startDir"));
        DirectoryPicker inStorage = startPicker(storageRequest);
        // Only backups is listed; notes.txt is a file and is left out.
        assertEquals(1, inStorage.getListAdapter().getCount()); // folders only
        assertEquals("backups", inStorage.getListAdapter().getItem(0));

        DirectoryPicker inBackups = startPicker(tap(inStorage, 0));
        // Choose finishes with RESULT_OK and the folder's path in extra chosenDir.
        inBackups.findViewById(R.id.btnChoose).performClick();
        assertTrue(inBackups.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(inBackups).getResultCode());
        assertEquals(backups.getAbsolutePath(), Shadows.shadowOf(inBackups).getResultIntent().getStringExtra("chosenDir"));

        // Results are handed back innermost first; each picker must pass its child's result up
        // unchanged for the chosen path to reach settings.
        passResult(inBackups, inStorage, storageRequest);
        passResult(inStorage, roots, rootsRequest.intent);
        passResult(roots, settings, rootsRequest.intent);
        assertEquals(backups.getAbsolutePath(), prefs.getString("backup_path", null));
        assertEquals(backups.getAbsolutePath(), settings.findPreference("backup_path").getSummary());
        // getBackupDir appends APK_Backup to the stored folder: <storage>/backups gives
        // <storage>/backups/APK_Backup.
        assertEquals(new File(backups, "APK_Backup").getAbsolutePath(), SettingsUtils.getBackupDir(settings));
    }

    @Test
    public void unwritableFolderKeepsPickerOpen() throws Exception {
        // Root writes anywhere, so the shown folder is made unwritable by removing it (card pulled).
        File folder = tmp.newFolder("gone");
        // The picker opens while the folder exists and it is deleted afterwards, so only the write
        // check at Choose fails.
        DirectoryPicker picker = startPicker(pickerAt(folder));
        assertTrue(folder.delete());
        picker.findViewById(R.id.btnChoose).performClick();
        // On an unwritable folder the picker stays open and shows a toast instead of returning a
        // result.
        assertFalse(picker.isFinishing());
        assertEquals("Please choose a writable folder..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFolderShowsMessage() {
        // Root reads anywhere. A startDir that is not a folder falls back to storage, missing here.
        File missing = new File(tmp.getRoot(), "missing");
        // Start folder and storage fallback are both the missing path, so no listing can be read:
        // a toast shows and no adapter is set.
        ShadowEnvironment.setExternalStorageDirectory(missing.toPath());
        DirectoryPicker picker = startPicker(pickerAt(missing));
        assertEquals("Could not read folder contents.", ShadowToast.getTextOfLatestToast());
        assertNull(picker.getListAdapter());
    }

    // ---- helpers ----

    private static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, because
            // PreferenceActivity's adapter items are the preferences themselves; an absent key
            // fails the test.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        fail("No preference " + key);
    }

    private void choose(String key, String entry) {
        click(settings, key);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        looper.idle(); // the list dialog is laid out before it can be tapped
        ListPreference pref = (ListPreference) settings.findPreference(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry's index among getEntries is what clickOnItem takes; a label not in the list
        // gives -1.
        Shadows.shadowOf(dialog).clickOnItem(Arrays.asList(pref.getEntries()).indexOf(entry));
        looper.idle(); // the dialog closes, and the value is set, on a posted message
        assertFalse(dialog.isShowing());
    }

    private void assertMainScreenStartedAndFinished() {
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), next.getComponent().getClassName());
        // The main screen must be started with FLAG_ACTIVITY_CLEAR_TOP, and settings must finish
        // itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
    }

    private Intent pickerAt(File folder) {
        return new Intent(settings, DirectoryPicker.class).putExtra("startDir", folder.getAbsolutePath());
    }

    private static DirectoryPicker startPicker(Intent intent) {
        assertEquals(DirectoryPicker.class.getName(), intent.getComponent().getClassName());
        // The component is checked first so a wrong target fails clearly, then the picker is built
        // with that intent so startDir and list_root take effect.
        return Robolectric.buildActivity(DirectoryPicker.class, intent).setup().get();
    }

    private static Intent tap(DirectoryPicker picker, int position) {
        ListView list = picker.getListView();
        // The position doubles as item id; the picker answers by starting a child picker, whose
        // intent is returned.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
    }

    private static void passResult(Activity from, Activity to, Intent request) {
        // Copies the child's result code and data into the parent's onActivityResult for the given
        // request.
        Shadows.shadowOf(to).receiveResult(request, Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
    }
}
