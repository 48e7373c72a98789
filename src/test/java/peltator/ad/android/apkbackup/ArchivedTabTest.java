/*
 * Robolectric tests of the tab of AllAppActivity that lists the APK files found in APK_Backup
 * under the chosen folder. setUp installs one app and stores backup_path before any activity
 * exists. Each test copies test APKs in with backUp; open then builds the activity, selects the
 * tab and reads archivedFragment by reflection. The assertions go through the visible rows, the
 * popup, toasts and the queue of started activities.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The backups live in a folder chosen in Settings, not in the default one.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivedTabTest {
    private AllAppActivity activity;
    private ArchivedAppFragment fragment;
    private File backupDir;

    @Before
    public void setUp() throws Exception {
        TestApps.grantAll();
        // Only Notes is installed, so its backup row reads Installed, while the Calculator backup,
        // which has no installed app, shows an empty status.
        TestApps.install("com.example.notes", "Notes", "2.1", false, "notes", 1_000);
        File chosen = new File(TestApps.app().getFilesDir(), "chosen");
        chosen.mkdirs();
        // commit writes synchronously, so the preference is in place when open later builds the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(TestApps.app()).edit()
                .putString("backup_path", chosen.getPath()).commit();
        // backupDir is not created here, and missingFolderIsCreatedAndListIsEmpty relies on the
        // tab creating it.
        backupDir = new File(chosen, "APK_Backup");
    }

    private void backUp(String name, String file) throws Exception {
        backupDir.mkdirs();
        // Files.copy refuses an existing target, so each file name can be backed up only once per
        // test.
        Files.copy(TestApps.apk(name).toPath(), new File(backupDir, file).toPath());
    }

    private void open() {
        // The activity is built, and then tab index 2, the archived tab, is selected before
        // TestApps.idle.
        activity = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        TestApps.idle();
        fragment = ReflectionHelpers.getField(activity, "archivedFragment");
        // getLatestDialog must already be non-null here, so opening shows some dialog, and the
        // assertion requires that dialog to be closed after TestApps.idle.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private RecyclerView list() {
        return TestApps.list(fragment.getView());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Only attached child views are read, which is enough for lists this short.
        for (int i = 0; i < list().getChildCount(); i++) {
            labels.add(text(list().getChildAt(i), R.id.app_name));
        }
        return labels;
    }

    private View popupFor(int row) {
        list().getChildAt(row).performClick();
        View popup = TestApps.popup();
        // Every archived popup must have its backup and setting buttons hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.backup).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.setting).getVisibility());
        return popup;
    }

    private static Intent nextStarted() {
        // Each call removes and returns the oldest unread started intent, so successive calls walk
        // the starts in order, and null means none is left.
        return shadowOf(TestApps.app()).getNextStartedActivity();
    }

    @Test
    public void listShowsBackupsByLabelWithVersionSizeAndInstalledStateAndFilters() throws Exception {
        backUp("notes", "Notes_v-2.1.apk");
        backUp("calc", "Calculator_v-1.0.apk");
        open();
        // Rows sort by label, so Calculator comes first although Notes was copied first.
        assertEquals(List.of("Calculator", "Notes"), labels());
        View notes = list().getChildAt(1);
        assertEquals("Version: 2.1", text(notes, R.id.app_version));
        assertEquals("0.00 mb", text(notes, R.id.app_size));
        assertEquals("Installed", text(notes, R.id.app_status));
        assertEquals("", text(list().getChildAt(0), R.id.app_status));

        // The query is upper case, so the filter must match labels without regard to case. onClose
        // then restores both rows.
        activity.onQueryTextChange("CALC");
        assertEquals(List.of("Calculator"), labels());
        activity.onClose();
        assertEquals(List.of("Calculator", "Notes"), labels());
    }

    @Test
    public void missingFolderIsCreatedAndListIsEmpty() {
        open();
        assertTrue(backupDir.isDirectory());
        assertEquals(List.of(), labels());
    }

    @Test
    public void openReinstallsThroughTheFileProvider() throws Exception {
        backUp("notes", "Notes_v-2.1.apk");
        open();
        // The open button must start an install view of the backup through a content URI, and the
        // bytes read back through that URI must equal those of the backup file.
        popupFor(0).findViewById(R.id.open).performClick();
        TestApps.idle();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("peltator.ad.android.apkbackup.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(backupDir, "Notes_v-2.1.apk").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void popupSharesOpensStoreAndDeletesFromChosenFolder() throws Exception {
        backUp("notes", "Notes_v-2.1.apk");
        backUp("calc", "Calculator_v-1.0.apk");
        open();
        // Row 1 is Notes, the second label in sorted order.
        popupFor(1).findViewById(R.id.share).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(new File(backupDir, "Notes_v-2.1.apk")), streams.get(0));

        // Where file links may not leave the app, the share goes out as a content URI.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyDeathOnFileUriExposure().build());
        try {
            // The policy is restored in finally, so a failure here doesn't leave later tests under
            // the fatal policy.
            popupFor(1).findViewById(R.id.share).performClick();
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", streams.get(0).getScheme());

        popupFor(1).findViewById(R.id.market).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.notes"), nextStarted().getData());

        // In the archived popup the install button removes the backup: the file is gone and only
        // Calculator remains listed.
        popupFor(1).findViewById(R.id.install).performClick();
        TestApps.idle();
        assertFalse(new File(backupDir, "Notes_v-2.1.apk").exists());
        assertEquals(List.of("Calculator"), labels());
    }

    @Test
    public void bottomMenuActsOnSelectionOrAsksForOne() throws Exception {
        backUp("notes", "Notes_v-2.1.apk");
        backUp("calc", "Calculator_v-1.0.apk");
        open();
        View page = fragment.getView();
        // With nothing ticked, install and share only show a toast and start no activity.
        page.findViewById(R.id.action_install).performClick();
        assertEquals(activity.getString(R.string.msg_select_app), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.action_share).performClick();
        assertEquals(activity.getString(R.string.msg_select_share_app), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((SmoothCheckBox) list().getChildAt(0).findViewById(R.id.app_select)).setChecked(true);
        ((SmoothCheckBox) list().getChildAt(1).findViewById(R.id.app_select)).setChecked(true);
        // setChecked on the two boxes skips the animation, yet the adapter records both as
        // selected, so share sends two streams.
        page.findViewById(R.id.action_share).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        page.findViewById(R.id.action_install).performClick();
        TestApps.idle();
        // There is one install intent per selected backup, each with a content URI.
        assertEquals("content", nextStarted().getData().getScheme());
        assertEquals("content", nextStarted().getData().getScheme());
    }
}
