/*
 * Installs three user apps whose label, size, first-install time and last-update time give known
 * orders, then checks each sort value against them. The first test reads sort labels and values
 * from resources in matching order and calls AppUtil.loadUserApps for each; the second stores sort
 * 4 before the main screen starts and reads the installed list's row text.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each Settings sort order (values 1 to 8 of "sort") orders the lists as its label says.
 */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    private static void install(String label, long size, long installed, long updated) throws Exception {
        // All share version "1" and the "calc" argument; only label, size and the two times vary.
        PackageInfo pi = TestApps.install("com.example." + label.toLowerCase(), label, "1", false, "calc", size);
        // Times are set on the package manager's stored PackageInfo, since TestApps.install takes
        // no times.
        PackageInfo stored = shadowOf(TestApps.app().getPackageManager()).getInternalMutablePackageInfo(pi.packageName);
        // Offsets on a shared base decide the order: installed/updated are Alpha 3/1, Bravo 1/2,
        // Charlie 2/3.
        stored.firstInstallTime = 1500000000000L + installed;
        stored.lastUpdateTime = 1500000000000L + updated;
    }

    @Test
    public void eachSortOrderFollowsItsLabel() throws Exception {
        TestApps.grantAll();
        install("Alpha", 300, 3, 1);
        install("Bravo", 100, 1, 2);
        install("Charlie", 200, 2, 3);
        AppUtil util = AppUtil.getInstance(TestApps.app());
        String[] labels = TestApps.app().getResources().getStringArray(R.array.sort_names);
        String[] values = TestApps.app().getResources().getStringArray(R.array.sort_values);
        // By index: 0–1 by label, 2–3 by size (Bravo 100, Charlie 200, Alpha 300, up then down),
        // 4–5 by install time, which ranks the same here, 6–7 by update time (Alpha, Bravo,
        // Charlie).
        List<List<String>> expected = List.of(
                List.of("Alpha", "Bravo", "Charlie"), List.of("Charlie", "Bravo", "Alpha"),
                List.of("Bravo", "Charlie", "Alpha"), List.of("Alpha", "Charlie", "Bravo"),
                List.of("Bravo", "Charlie", "Alpha"), List.of("Alpha", "Charlie", "Bravo"),
                List.of("Alpha", "Bravo", "Charlie"), List.of("Charlie", "Bravo", "Alpha"));
        for (int i = 0; i < 8; i++) {
            List<String> order = new ArrayList<>();
            for (AppInfo app : util.loadUserApps(Integer.parseInt(values[i]))) {
                // The app itself is also listed, so only com.example. packages are compared.
                if (app.getPackageName().startsWith("com.example.")) {
                    order.add(app.getLabel());
                }
            }
            // labels[i] names the failing order in the assertion message.
            assertEquals(labels[i], expected.get(i), order);
        }
    }

    @Test
    public void sizeOrderHoldsOnTheFirstListAfterStart() throws Exception {
        TestApps.grantAll();
        // Stored before the activity starts, so the very first list already uses it.
        PreferenceManager.getDefaultSharedPreferences(TestApps.app()).edit().putString("sort", "4").commit();
        install("Alpha", 200, 3, 1);
        install("Bravo", 300, 1, 2);
        install("Charlie", 100, 2, 3);
        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        TestApps.idle();
        AppListFragment fragment = ReflectionHelpers.getField(activity, "installedFragment");
        RecyclerView list = TestApps.list(fragment.getView());
        List<String> order = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            order.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // Largest first gives Bravo 300, Alpha 200, Charlie 100, with APK Backup after them.
        assertEquals(List.of("Bravo", "Alpha", "Charlie", "APK Backup"), order);
    }
}
