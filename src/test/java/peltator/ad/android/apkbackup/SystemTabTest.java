/*
 * Robolectric tests for the second tab of AllAppActivity, which, as the assertions show, lists
 * only the apps installed with the system flag, sorted by label. setUp installs two system apps
 * and one other, builds the activity, selects tab index 1 and idles the main looper so the loaded
 * list arrives, then keeps the tab's fragment. The helpers read labels from a laid-out list, open
 * a row's popup and take started intents one at a time; the tests cover popup actions, the bottom
 * menu and search.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemTabTest {
    private AllAppActivity activity;
    private AllAppFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestApps.grantAll();
        // Phone's APK is the notes resource, so its shared stream ends in notes.apk; Notes, the
        // one non-system app, must never appear on this tab.
        TestApps.install("com.example.phone", "Phone", "9", true, "notes", 3_000);
        TestApps.install("com.example.camera", "Camera", "2", true, "calc", 2_000);
        TestApps.install("com.example.notes", "Notes", "2.1", false, "notes", 1_000);
        activity = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Delivers the loading results posted to the main looper; without it the list would still
        // be empty.
        TestApps.idle();
        // Reads the private field by name, so renaming it in AllAppActivity breaks every test
        // here.
        fragment = ReflectionHelpers.getField(activity, "systemFragment");
    }

    private List<String> labels() {
        RecyclerView list = TestApps.list(fragment.getView());
        List<String> labels = new ArrayList<>();
        // Counts only rows the layout attached, so a label pushed below the 2000-pixel height
        // would be missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }

    private View popupFor(int row) {
        TestApps.list(fragment.getView()).getChildAt(row).performClick();
        View popup = TestApps.popup();
        // Popups on this tab hide the install action; every popup opened through this helper
        // checks that.
        assertEquals(View.GONE, popup.findViewById(R.id.install).getVisibility());
        return popup;
    }

    private static Intent nextStarted() {
        // Each call removes one intent from the started queue and gives null when it is empty.
        return shadowOf(TestApps.app()).getNextStartedActivity();
    }

    @Test
    public void listShowsSystemAppsByName() {
        assertEquals(List.of("Camera", "Phone"), labels());
    }

    @Test
    public void popupActsOnItsApp() {
        // Row 1 is Phone, since sorting by label puts Camera at row 0.
        popupFor(1).findViewById(R.id.open).performClick();
        assertEquals("com.example.phone", nextStarted().getComponent().getPackageName());

        popupFor(1).findViewById(R.id.setting).performClick();
        assertEquals(Uri.parse("package:com.example.phone"), nextStarted().getData());

        popupFor(1).findViewById(R.id.market).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.phone"), nextStarted().getData());

        popupFor(1).findViewById(R.id.share).performClick();
        // The share action starts a chooser; the send intent with the APK streams sits inside it
        // as EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.get(0).getPath().endsWith("notes.apk"));

        popupFor(1).findViewById(R.id.backup).performClick();
        TestApps.idle();
        // The backup file name is label, "_v-" and version name: Phone and 9 give Phone_v-9.apk.
        assertTrue(new File(SettingsUtils.getBackupDir(activity), "Phone_v-9.apk").exists());
    }

    @Test
    public void bottomMenuActsOnSelectionOrAsksForOne() {
        fragment.getView().findViewById(R.id.action_backup).performClick();
        assertEquals(activity.getString(R.string.msg_select_backup_app), ShadowToast.getTextOfLatestToast());
        fragment.getView().findViewById(R.id.action_share).performClick();
        assertEquals(activity.getString(R.string.msg_select_share_app), ShadowToast.getTextOfLatestToast());
        // Neither action started an activity while nothing was checked; both showed their toast
        // instead.
        assertNull(nextStarted());

        RecyclerView list = TestApps.list(fragment.getView());
        ((SmoothCheckBox) list.getChildAt(0).findViewById(R.id.app_select)).setChecked(true);
        fragment.getView().findViewById(R.id.action_share).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        fragment.getView().findViewById(R.id.action_backup).performClick();
        TestApps.idle();
        assertTrue(new File(SettingsUtils.getBackupDir(activity), "Camera_v-2.apk").exists());
    }

    @Test
    public void searchKeepsMatchingLabelsAndClearingRestoresAll() {
        // "PHO" matching Phone shows the filter ignores case.
        activity.onQueryTextChange("PHO");
        assertEquals(List.of("Phone"), labels());
        activity.onQueryTextChange("zz");
        assertEquals(List.of(), labels());
        activity.onClose();
        assertEquals(List.of("Camera", "Phone"), labels());
    }
}
