/*
 * Exercises AllAppActivity end to end under Robolectric: toolbar colours, keeping tabs and pager
 * in step, per-tab search, the settings menu, the exit dialog, the permission dialogs, package
 * broadcasts that refresh the cached app list, and the reminder alarm with the interstitial ad.
 * setUp grants everything, zeroes the activity's static tabSwitchCount and installs Notes as a
 * user app and Phone as a system app. The open helper clears old dialogs, builds a fully set-up
 * activity and idles, so lists are filled before rows are counted. Private fields such as
 * installedFragment and interstitialAd are read by reflection.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;
import peltator.ad.android.apkbackup.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApps.grantAll();
        // tabSwitchCount is static and so outlives each activity; zeroing it makes every test
        // start from the same count.
        ReflectionHelpers.setStaticField(AllAppActivity.class, "tabSwitchCount", 0);
        // With these two, the installed list holds Notes plus the app itself (2 rows) and the
        // system list holds Phone (1 row), which the search test relies on.
        TestApps.install("com.example.notes", "Notes", "2.1", false, "notes", 1_000);
        TestApps.install("com.example.phone", "Phone", "9", true, "calc", 1_000);
    }

    private static AllAppActivity open() {
        // Clears dialogs recorded by earlier opens, so permissionDialog's get(0) is the first
        // dialog of this activity.
        ShadowDialog.reset();
        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        TestApps.idle();
        return activity;
    }

    private static int rows(androidx.fragment.app.Fragment fragment) {
        // Counts laid-out child views of the fragment's list, not adapter items, which matches for
        // the few apps used here.
        return TestApps.list(fragment.getView()).getChildCount();
    }

    private static Intent nextStarted() {
        return shadowOf(TestApps.app()).getNextStartedActivity();
    }

    @Test
    public void toolbarTabsAndPagesShowInThePrimaryColour() {
        AllAppActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int graphite = activity.getResources().getColor(R.color.graphite);
        assertEquals("APK Backup", toolbar.getTitle().toString());
        assertEquals(graphite, ((ColorDrawable) toolbar.getBackground()).getColor());
        // The status bar is the toolbar colour darkened by factor 0.8 through ColorUtils.darken,
        // so changing the colour or the factor breaks this check.
        assertEquals(ColorUtils.darken(graphite, 0.8d), activity.getWindow().getStatusBarColor());

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Syncing is checked both ways: selecting a tab moves the pager, and moving the pager
        // selects the tab.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        TestApps.idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        AllAppFragment system = ReflectionHelpers.getField(activity, "systemFragment");
        // The system page, now off screen, is left at alpha 0 (within 0.01).
        assertEquals(0f, system.getView().getAlpha(), 0.01f);
    }

    @Test
    public void searchFiltersOnlyTheSelectedTabAndCloseRestoresIt() {
        AllAppActivity activity = open();
        AppListFragment installed = ReflectionHelpers.getField(activity, "installedFragment");
        AllAppFragment system = ReflectionHelpers.getField(activity, "systemFragment");
        assertEquals(2, rows(installed));
        // Search applies only to the selected tab, Installed at start: "note" leaves one installed
        // row, Notes, while the system list keeps Phone unfiltered.
        activity.onQueryTextSubmit("note");
        assertEquals(1, rows(installed));
        assertEquals(1, rows(system));
        // A query typed that matches nothing empties the installed list, as a submitted one would.
        activity.onQueryTextChange("nothing like it");
        assertEquals(0, rows(installed));
        // Closing search restores the unfiltered two rows.
        activity.onClose();
        assertEquals(2, rows(installed));

        // After recreate the installed page is looked up by the tag FragmentPagerAdapter gives
        // position 0, so search must still reach the restored fragment rather than one held by the
        // old instance.
        activity = Robolectric.buildActivity(AllAppActivity.class).setup().recreate().get();
        TestApps.idle();
        activity.onQueryTextSubmit("note");
        assertEquals(1, rows(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")));
    }

    @Test
    public void settingsActionOpensSettingsAndCloses() {
        AllAppActivity activity = open();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_setting));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeExit() {
        AllAppActivity activity = open();
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_exit), shadowOf(ask).getMessage().toString());
        // The negative button keeps the activity open; the second round presses positive, which
        // finishes it.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApps.idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApps.idle();
        assertTrue(activity.isFinishing());
    }

    private static void revokeUsageAccess() {
        // MODE_IGNORED takes away usage access only; storage stays granted from setUp.
        shadowOf(TestApps.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), TestApps.app().getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestApps.idle();
    }

    private static AlertDialog permissionDialog(AllAppActivity activity, int message) {
        // open reset the dialog list, so the first shown dialog is the permission one; its text is
        // read from the custom R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void missingPermissionsBringTheirDialogs() {
        revokeUsageAccess();
        AllAppActivity activity = open();
        // With only usage access missing, the positive button opens the system usage-access
        // settings screen.
        click(permissionDialog(activity, R.string.msg_usage_access_permission), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());

        // Usage access is still ignored, so both are now missing and the combined msg_permisson
        // dialog shows; its positive button requests storage with code 100.
        shadowOf(TestApps.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = open();
        click(permissionDialog(activity, R.string.msg_permisson), AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result only shows a toast; a granted one moves on to the next missing item,
        // usage access, whose settings screen then opens.
        activity.onRequestPermissionsResult(100, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(100, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());

        // grantAll restores usage access, so only storage is missing and msg_storage_permission
        // shows; declining it toasts msg_no_permission and finishes the activity.
        TestApps.grantAll();
        shadowOf(TestApps.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = open();
        click(permissionDialog(activity, R.string.msg_storage_permission), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.msg_no_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static List<String> cachedUserApps() {
        List<String> labels = new ArrayList<>();
        // Sort value 1 lists apps by label (Alpha, Bravo, Charlie in SortOrderTest), which fixes
        // the order compared below; Phone never appears, being a system app.
        for (AppInfo app : AppUtil.getInstance(TestApps.app()).loadUserApps(1)) {
            labels.add(app.getLabel());
        }
        return labels;
    }

    @Test
    public void packageChangesUpdateTheCachedList() throws Exception {
        AllAppActivity activity = open();
        TestApps.install("com.example.calc", "Calculator", "1.0", false, "calc", 1_000);
        // The app is installed first, then the broadcast tells the activity's receiver to refresh
        // the cached list.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.calc")));
        TestApps.idle();
        assertEquals(List.of("APK Backup", "Calculator", "Notes"), cachedUserApps());

        // Notes is never removed from the package manager; only the broadcast is sent, so its
        // disappearance comes from the broadcast handling alone.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        TestApps.idle();
        assertEquals(List.of("APK Backup", "Calculator"), cachedUserApps());
    }

    @Test
    public void createSchedulesReminderAndEveryThirdPageShowsTheAd() {
        AllAppActivity activity = open();
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Opening the screen schedules a reminder repeating every 12 hours.
        assertEquals(AlarmManager.INTERVAL_HOUR * 12, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // Pages 0 and 1 are made at start; the third, made when the second tab shows, shows the
        // interstitial, whose close loads a new one.
        Object ad = ReflectionHelpers.getField(activity, "interstitialAd");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestApps.idle();
        // assertNotSame compares identity, so only a replaced ad object passes.
        assertNotSame(ad, ReflectionHelpers.getField(activity, "interstitialAd"));
    }

    @Test
    public void notificationsOffCancelsTheReminder() {
        // commit writes synchronously, so the value is stored before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(TestApps.app()).edit()
                .putBoolean("pref_enable_notification", false).commit();
        AllAppActivity activity = open();
        assertEquals(null, shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
