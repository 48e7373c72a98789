/*
 * Drives LauncherActivity under Robolectric through its two entry paths. Without storage
 * permission, tapping OK must request it. With storage and usage-stats access already granted, the
 * launcher must hand off to AllAppActivity and finish. The second test then builds AllAppActivity
 * from the intent the launcher started, so the tabs it checks are the ones reached through that
 * hand-off.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void okAsksForStorageWithoutPermissions() {
        // setupActivity runs create, start and resume before the click, and no permission is
        // granted in this test, so the launcher stays on its own screen.
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        activity.findViewById(R.id.button_ok).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Only the first requested permission is checked; any further entries in the request are
        // not asserted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void opensMainScreenWithThreeTabsWhenGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions and usage access are both allowed before setup, because the launcher
        // must move on during setupActivity without any user action.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Usage access is an app op, not a runtime permission, so it is allowed on the
        // AppOpsManager shadow for this process uid and package.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Building from the launcher's own intent carries over any extras it set, as on a device.
        ActivityController<AllAppActivity> controller = Robolectric.buildActivity(AllAppActivity.class, next).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        // Tab count, order and text are all fixed here: Installed, System, Archived at positions 0
        // to 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Installed", tabs.getTabAt(0).getText());
        assertEquals("System", tabs.getTabAt(1).getText());
        assertEquals("Archived", tabs.getTabAt(2).getText());
    }
}
