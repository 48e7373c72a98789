/*
 * Sets up the fake device the screen tests run on and reads back what the screens show. Each test
 * calls grantAll first, then install once per fake app, then builds its activity and calls idle so
 * results posted by background work reach the views. install registers a package, a launcher
 * activity and storage stats in Robolectric's shadows, with apk copying its file into the cache
 * directory; list and popup give the views the tests inspect.
 */
package peltator.ad.android.apkbackup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Test helpers: a fresh app state with the permissions granted, fake installed apps whose APKs are
 * the small ones in src/test/resources/apks, and lookups of what the screens show.
 */
final class TestApps {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * AppUtil keeps one instance for the process: each test starts from a new one. Background
     * tasks run at once, their results on the next idle of the main looper.
     */
    static Application grantAll() {
        // Clears the private static field named instance by reflection, so renaming that field
        // breaks every test.
        ReflectionHelpers.setStaticField(peltator.ad.android.apkbackup.utils.AppUtil.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Gives the app's own package an all-zero storage stats entry, as install does with real
        // figures for each fake package.
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                app.getPackageName(), Process.myUserHandle(), new StorageStats());
        return app;
    }

    /**
     * Copies apks/NAME.apk out of the test resources, so that it stands as a real file.
     */
    static File apk(String name) throws Exception {
        // Fakes built from the same APK share this one cache file, so Phone and Notes in the tab
        // test point at the same notes.apk copy.
        File file = new File(app().getCacheDir(), name + ".apk");
        // A missing resource gives a null stream, and Files.copy then throws NullPointerException.
        try (InputStream in = TestApps.class.getResourceAsStream("/apks/" + name + ".apk")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Installs a launchable package whose source is apks/NAME.apk and whose code size is codeBytes.
     */
    static PackageInfo install(String packageName, String label, String version, boolean system,
                               String apkName, long codeBytes) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = version;
        pi.firstInstallTime = 1500000000000L;
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = label;
        // Only FLAG_SYSTEM or no flag is set; the system tab shows exactly the fakes installed
        // with it.
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Both source paths name the copied APK, the file the share action streams, as the tab
        // test's notes.apk check shows.
        ai.sourceDir = ai.publicSourceDir = apk(apkName).getPath();
        pi.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(pi);
        // A MAIN/LAUNCHER activity named package plus ".Main" lets the package manager build a
        // launch intent, which the popup's open action starts.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        StorageStats stats = new StorageStats();
        // Only codeBytes varies per app, e.g. 3,000 for Phone; data 2,500,000 and cache 400,000
        // bytes are the same for all.
        stats.codeBytes = codeBytes;
        stats.dataBytes = 2_500_000;
        stats.cacheBytes = 400_000;
        shadowOf(app().getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
        return pi;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row views the list shows, laid out as on a screen.
     */
    static RecyclerView list(View page) {
        RecyclerView list = page.findViewById(R.id.list);
        // A RecyclerView creates child rows only after measure and layout, so without this
        // getChildCount stays 0; 480 by 2000 pixels serve as the screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * The content of the popup window shown last.
     */
    static View popup() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Takes the last window view added; with no windows the index -1 throws, and a window
        // opened after the popup would be returned instead.
        return views.get(views.size() - 1);
    }
}
