/*
 * Robolectric tests of the installed tab, which needs no tab selection, covering the list, grid
 * mode, check boxes, the detail dialog and the bottom menu. setUp installs three fake apps through
 * TestApps before any activity exists. backupDir is the default folder from SettingsUtils, because
 * no backup_path is stored. open builds the activity, calls TestApps.idle and returns the
 * RecyclerView of the private installedFragment; row finds a child by its label and fails the test
 * when none matches.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledTabTest {
    private AllAppActivity activity;
    private File backupDir;

    @Before
    public void setUp() throws Exception {
        TestApps.grantAll();
        // Notes is given 5,000,000 bytes, and the row shows that size. The dialog's expected total
        // of 7,500,000 is this plus the 2,500,000 data size, without the 400,000 cache.
        TestApps.install("com.example.notes", "Notes", "2.1", false, "notes", 5_000_000);
        TestApps.install("com.example.calc", "Calculator", "1.0", false, "calc", 1_000);
        // Phone, the only app installed with true, never appears among the rows, though it reuses
        // the calc APK.
        TestApps.install("com.example.phone", "Phone", "9", true, "calc", 1_000);
        // setUp doesn't create this folder; the listing test makes it before copying a backup.
        backupDir = new File(SettingsUtils.getBackupDir(TestApps.app()));
    }

    private RecyclerView open() {
        activity = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        TestApps.idle();
        AppListFragment fragment = ReflectionHelpers.getField(activity, "installedFragment");
        return TestApps.list(fragment.getView());
    }

    private View row(RecyclerView list, String label) {
        // Only rows currently attached are searched, which in these short lists covers every app.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        // Each call removes the oldest unread started intent, so calls read the starts in order,
        // and null means none is left.
        return shadowOf(TestApps.app()).getNextStartedActivity();
    }

    @Test
    public void listShowsUserAppsByNameWithSizeAndBackupState() throws Exception {
        backupDir.mkdirs();
        // A backup named label, then v-, then version, here Notes_v-2.1.apk, makes the Notes row
        // read Archived.
        Files.copy(TestApps.apk("notes").toPath(), new File(backupDir, "Notes_v-2.1.apk").toPath());
        RecyclerView list = open();

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i), R.id.app_name));
        }
        // APK Backup sorts first by label, and Phone is absent.
        assertEquals(List.of("APK Backup", "Calculator", "Notes"), labels);
        View notes = row(list, "Notes");
        assertEquals("com.example.notes", text(notes, R.id.app_package));
        // Installed rows prefix the version with v-, where archived rows show Version: instead.
        assertEquals("v-2.1", text(notes, R.id.app_version));
        assertEquals(Formatter.formatShortFileSize(activity, 5_000_000), text(notes, R.id.app_size));
        assertEquals("Archived", text(notes, R.id.app_status));
        assertEquals("", text(row(list, "Calculator"), R.id.app_status));
        assertEquals("v-1.0", text(row(list, "APK Backup"), R.id.app_version));
        // Without a viewtype preference the list is not a grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void gridViewTypeShowsTwoColumns() {
        // viewtype 2 switches to a two-column GridLayoutManager whose cells still carry the check
        // box.
        PreferenceManager.getDefaultSharedPreferences(TestApps.app()).edit().putString("viewtype", "2").commit();
        RecyclerView list = open();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertNotNull(row(list, "Notes").findViewById(R.id.app_select));
    }

    @Test
    public void checkBoxTicksWithAnimationAndRecordsSelection() {
        RecyclerView list = open();
        SmoothCheckBox box = row(list, "Notes").findViewById(R.id.app_select);
        AppListAdapter2 adapter = (AppListAdapter2) list.getAdapter();

        box.performClick();
        // The click flips isChecked at once while the tick waits for the animation; 500 ms of
        // looper time covers the 300 ms animators.
        assertTrue(box.isChecked());
        assertFalse(box.tickDrawing);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(box.tickDrawing);
        assertEquals(1f, box.checkProgress, 0.001f);
        assertEquals(box.checkedColor, box.currentColor);
        // The checked row's AppInfo lands in the adapter selection, and unchecking removes it
        // again.
        assertEquals("Notes", adapter.getSelectedApps().get(0).getLabel());

        box.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(box.isChecked());
        assertEquals(0f, box.checkProgress, 0.001f);
        assertEquals(box.uncheckedColor, box.currentColor);
        assertTrue(adapter.getSelectedApps().isEmpty());
    }

    private View openDialog(RecyclerView list) {
        // A plain click on a row opens the detail dialog.
        row(list, "Notes").performClick();
        TestApps.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.app_name).getRootView();
    }

    @Test
    public void rowOpensDetailDialogWhoseButtonsAct() {
        RecyclerView list = open();
        View dialog = openDialog(list);
        assertEquals("Notes", text(dialog, R.id.app_name));
        assertEquals("v-2.1", text(dialog, R.id.app_version));
        // Sizes are formatted with Formatter.formatShortFileSize, so the expectations use the same
        // call rather than fixed text.
        assertEquals("Total size: " + Formatter.formatShortFileSize(activity, 7_500_000), text(dialog, R.id.app_size));
        assertEquals("Cache size: " + Formatter.formatShortFileSize(activity, 400_000), text(dialog, R.id.app_cache_size));
        assertEquals("Data size: " + Formatter.formatShortFileSize(activity, 2_500_000), text(dialog, R.id.app_data_size));
        assertTrue(text(dialog, R.id.install_date).matches("Installed on: \\d\\d Jul 2017"));

        // Settings opens the system detail screen for the package and closes the dialog, so each
        // later button is pressed on a newly opened dialog.
        dialog.findViewById(R.id.setting).performClick();
        Intent settings = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), settings.getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        openDialog(list).findViewById(R.id.share).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The share stream is the installed source file, named after the notes APK given to
        // install.
        assertTrue(streams.get(0).getPath().endsWith("notes.apk"));

        openDialog(list).findViewById(R.id.store).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.notes"), nextStarted().getData());

        openDialog(list).findViewById(R.id.uninstall).performClick();
        TestApps.idle();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());

        openDialog(list).findViewById(R.id.backup).performClick();
        TestApps.idle();
        // Backup copies the app into the default folder as label_v-version.apk.
        assertTrue(new File(backupDir, "Notes_v-2.1.apk").exists());
    }

    @Test
    public void storeFallsBackToWebPageWithoutStoreApp() {
        RecyclerView list = open();
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
        // store intent can't be handled and only the registered web page intent can. The dialog
        // then falls back to that page.
        shadowOf(TestApps.app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.notes"));
        shadowOf(TestApps.app().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        openDialog(list).findViewById(R.id.store).performClick();
        assertEquals(web.getData(), nextStarted().getData());
    }

    private void bottom(int item) {
        // Bottom items are clicked through the activity's views, and TestApps.idle is called
        // before any assertion.
        activity.findViewById(item).performClick();
        TestApps.idle();
    }

    @Test
    public void bottomMenuAsksForSelectionWhenNoneIsChecked() {
        open();
        bottom(R.id.action_delete);
        assertEquals(activity.getString(R.string.msg_select_uninstall_app), ShadowToast.getTextOfLatestToast());
        bottom(R.id.action_backup);
        assertEquals(activity.getString(R.string.msg_select_backup_app), ShadowToast.getTextOfLatestToast());
        bottom(R.id.action_share);
        assertEquals(activity.getString(R.string.msg_select_share_app), ShadowToast.getTextOfLatestToast());
        // No share chooser or other activity starts without a selection.
        assertEquals(null, nextStarted());
    }

    @Test
    public void bottomMenuActsOnAllSelectedApps() {
        RecyclerView list = open();
        ((SmoothCheckBox) row(list, "Notes").findViewById(R.id.app_select)).setChecked(true);
        ((SmoothCheckBox) row(list, "Calculator").findViewById(R.id.app_select)).setChecked(true);

        bottom(R.id.action_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        bottom(R.id.action_delete);
        // The two uninstall requests are compared as sets, since they may start in either order.
        assertEquals(java.util.Set.of(Uri.parse("package:com.example.calc"), Uri.parse("package:com.example.notes")),
                java.util.Set.of(nextStarted().getData(), nextStarted().getData()));

        bottom(R.id.action_backup);
        assertTrue(new File(backupDir, "Calculator_v-1.0.apk").exists());
        assertTrue(new File(backupDir, "Notes_v-2.1.apk").exists());
        // The success toast gives the backup folder after a fixed sentence.
        assertEquals("Backup completed successfully. Check your apps in following path.\n" + backupDir,
                ShadowToast.getTextOfLatestToast());

        // Deleting the Notes source file from the cache folder makes that backup fail, and the
        // toast names the failing package.
        new File(TestApps.app().getCacheDir(), "notes.apk").delete();
        bottom(R.id.action_backup);
        assertEquals("Sorry,Could not backup com.example.notes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelOnProgressDialogReportsBackupCancelled() throws Exception {
        RecyclerView list = open();
        ((SmoothCheckBox) row(list, "Notes").findViewById(R.id.app_select)).setChecked(true);
        PausedExecutorService background = new PausedExecutorService();
        // Background work of AsyncTasks now queues on the paused executor, so Cancel is pressed
        // while the backup has not yet run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.action_backup).performClick();
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestApps.idle();
        // runAll executes the held work only after the cancel; a single toast and no backup file
        // show that the task stopped without writing or reporting success.
        background.runAll();
        TestApps.idle();
        assertEquals("Backup cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(TestApps.app()).getShownToasts().size());
        assertFalse(progress.isShowing());
        assertFalse(new File(backupDir, "Notes_v-2.1.apk").exists());
    }
}
