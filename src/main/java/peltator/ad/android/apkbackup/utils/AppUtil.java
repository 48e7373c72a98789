/*
 * Keeps one shared cache of the installed apps that have a launch intent, built from
 * PackageManager, and answers from it with sorted lists of user apps or system apps. The cache is
 * filled lazily by the list methods when it is empty. addPackage, removeApp and clearApps change
 * it in place. Each entry's sizes are filled either by reflection or by StorageStatsManager,
 * depending on API level. The class also copies APK files into the directory from
 * SettingsUtils.getBackupDir and starts system screens for sharing, settings, the store, launching
 * and uninstalling.
 */
package peltator.ad.android.apkbackup.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUtil {

  /**
   * Created by the first getInstance call and kept for the life of the process, together with that
   * call's context.
   */
  private static AppUtil instance;
  PackageManager packageManager = null;
  private Context context;
  /**
   * Every list the load methods return holds these same AppInfo objects, so changes to an entry
   * show in both places.
   */
  private ArrayList<AppInfo> apps = new ArrayList<>();
  /**
   * Built with this instance and handed out as is by getPackageReceiver.
   */
  private BroadcastReceiver packageReceiver = new PackageReceiver(this);
  // The sizes are written into the AppInfo itself, so the cache needs nothing more from the result.
  private StatsCallback<AppInfo> sizeCallback = new StatsCallback<AppInfo>() {
    @Override
    public void onInfoReady(AppInfo out) {
    }

    @Override
    public void onError(String error) {
    }
  };


  /**
   * Each comparator gets this instance. The list methods choose one by sortOrder, and this one is
   * used for order 1 and for any unknown value.
   */
  private Comparator<AppInfo> defaultComparator = new NameComparator(this);
  private Comparator<AppInfo> sizeAscComparator = new SizeAscComparator(this);
  private Comparator<AppInfo> installTimeAscComparator = new InstallTimeAscComparator(this);
  private Comparator<AppInfo> updateTimeAscComparator = new UpdateTimeAscComparator(this);
  private Comparator<AppInfo> nameDescComparator = new NameDescComparator(this);
  private Comparator<AppInfo> sizeDescComparator = new SizeDescComparator(this);
  private Comparator<AppInfo> installTimeDescComparator = new InstallTimeDescComparator(this);
  private Comparator<AppInfo> updateTimeDescComparator = new UpdateTimeDescComparator(this);

  private AppUtil(Context context) {
    this.context = context;
    packageManager = context.getPackageManager();
  }

  /**
   * Returns true when write access is already granted. Otherwise it starts the system prompt,
   * whose answer arrives later in the activity, and returns false. Below API 23 access is granted
   * at install, so it returns true.
   */
  public static Boolean requestStoragePermission(Activity activity) {
    Boolean hasPermission = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        // Read and write access are asked for together. The answer reaches the activity's
        // permission-result handler under request code 100.
        activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE },
          100);
      } else {
        hasPermission = true;
      }
    }
    return hasPermission;
  }

  /**
   * Copies the installed APK to the backup directory as label_version.apk, for example Notes_3.apk
   * when the label is Notes and getVersion gives 3. A file of that name is overwritten. The method
   * returns the package name on success. On failure it calls onError and returns null, and
   * backupApps ignores that return value.
   */
  private String backupApp(final AppInfo appInfo, BackupCallback callback) {
    Log.d("CopyFile",appInfo.getPackageName());
    String apkFilePath = appInfo.getSourceDir();
    String suffix = "_" + appInfo.getVersion();
    String backup_filename = appInfo.getLabel() + suffix + ".apk";
    File apk_backup_dir;
    try {
      apk_backup_dir = new File(SettingsUtils.getBackupDir(context));
      if (!apk_backup_dir.exists()) {
        // The result of mkdirs is not checked. If the directory still does not exist, opening the
        // output stream fails and the error goes to onError.
        apk_backup_dir.mkdirs();
      }

      // Both streams are closed when the copy ends, also when it fails.
      try (InputStream in = new FileInputStream(apkFilePath);
           OutputStream out = new FileOutputStream(new File(apk_backup_dir, backup_filename))) {
        // Only len bytes are written because the last read can be short. A 25,000-byte APK is
        // copied in reads of 10240, 10240 and 4520 bytes.
        byte[] buf = new byte[10240];
        int len;
        while ((len = in.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
        out.flush();
      }
      return appInfo.getPackageName();
    }
    catch (FileNotFoundException e) {
      Log.e("tag", e.getMessage());
      if (callback != null) callback.onError("Sorry,Could not backup " + appInfo.getPackageName());
      return null;
    }
    catch (Exception e) {
      Log.e("tag", e.getMessage());
      if (callback != null) callback.onError("Sorry,Could not backup " + appInfo.getPackageName());
      return null;
    }
  }

  /**
   * Checks the usage-stats app-op for this app's own uid. loadStorageStats needs it before it
   * queries any sizes.
   */
  public static boolean hasUsageStatsPermission(Context context) {
    AppOpsManager appOps = (AppOpsManager)
      context.getSystemService(Context.APP_OPS_SERVICE);
    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
      android.os.Process.myUid(), context.getPackageName());

    if (mode == AppOpsManager.MODE_DEFAULT) {
      // app-op mode is 'default', need to check permission
      return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
    } else {
      // Any other mode, such as ignored or errored, counts as no access.
      return (mode == AppOpsManager.MODE_ALLOWED);
    }
  }

  public static AppUtil getInstance(Context context) {
    if (instance == null) {
      // A context passed on any later call is ignored.
      instance = new AppUtil(context);
    }
    return instance;
  }

  public static boolean hasStoragePermission(Activity activity) {
    return (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Below API 26, loadStorageStats uses the reflection path instead of StorageStatsManager.
   */
  public static boolean isBelowOreo() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
  }

  /**
   * Returns a new list of the cached non-system apps, sorted by sortOrder, and loads the cache
   * first if it is empty. The AppInfo objects are shared with the cache.
   */
  public ArrayList<AppInfo> loadUserApps(int sortOrder) {
    Log.d("AppUtil", "LoadApps " + sortOrder);
    // An empty cache forces a full rescan. When no launchable app is found, every call scans
    // again.
    if (apps == null || apps.isEmpty()) loadInstalledApps();
    ArrayList<AppInfo> userApps = new ArrayList<>();
    for (AppInfo ai : apps) {
      // An entry whose isSystem check throws is logged and left out of the list.
      try {
        if (!ai.isSystem()) userApps.add(ai);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    Comparator<AppInfo> comparator = defaultComparator;
    // sortOrder 2 to 8 picks a comparator; 1 and any other value keep defaultComparator.
    switch (sortOrder) {
      case 2:
        comparator = nameDescComparator;
        break;
      case 3:
        comparator = sizeAscComparator;
        break;
      case 4:
        comparator = sizeDescComparator;
        break;
      case 5:
        comparator = installTimeAscComparator;
        break;
      case 6:
        comparator = installTimeDescComparator;
        break;
      case 7:
        comparator = updateTimeAscComparator;
        break;
      case 8:
        comparator = updateTimeDescComparator;
        break;
    }

    // The sort is stable, so entries that compare equal keep their cache order.
    Collections.sort(userApps, comparator);

    return userApps;
  }

  /**
   * The next list request finds the cache empty and rebuilds it.
   */
  public void clearApps() {
    apps.clear();
  }

  /**
   * Fills the cache, code, data and total sizes of ai. Without usage-stats access only onError is
   * called. Below Oreo the result arrives later through StatsObserver. From Oreo on it is
   * delivered before returning, and an exception goes to onError.
   */
  public void loadStorageStats(AppInfo ai, StatsCallback<AppInfo> callback) {
    if (!hasUsageStatsPermission(context)) {
      callback.onError("No permission");
    }
    else if (isBelowOreo()) {
      loadPackageSize(ai, callback);
    }
    else {
      try {
        Log.d("AppLog", "storage stats for app of package name:" + ai.getPackageName() + " : ");
        StorageStatsManager s = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        // Counts only the primary internal volume and the current user.
        StorageStats stats = s.queryStatsForPackage(StorageManager.UUID_DEFAULT, ai.getPackageName(), android.os.Process.myUserHandle());
        ai.setCacheSize(stats.getCacheBytes());
        ai.setCodeSize(stats.getAppBytes());
        // The data bytes already hold the cache. Example: app 40 MB and data 12 MB, 5 MB of it
        // cache, give a total of 52 MB.
        ai.setTotalSize(stats.getAppBytes() + stats.getDataBytes());
        ai.setDataSize(stats.getDataBytes());
        callback.onInfoReady(ai);
        Log.d("AppLog", "getAppBytes:" + Formatter.formatShortFileSize(context, stats.getAppBytes()) +
          " getCacheBytes:" + Formatter.formatShortFileSize(context, stats.getCacheBytes()) +
          " getDataBytes:" + Formatter.formatShortFileSize(context, stats.getDataBytes()));
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        callback.onError(e.toString());
      } catch (IOException e) {
        e.printStackTrace();
        callback.onError(e.toString());
      } catch (Exception e) {
        e.printStackTrace();
        callback.onError(e.toString());
      }
    }
  }

  /**
   * Appends without checking for duplicates, without the launch-intent filter and without loading
   * sizes. An unknown name throws inside the try, is logged, and adds nothing. If the cache was
   * empty, this entry makes it non-empty, so the next list request will not rescan.
   */
  public void addPackage(String packageName) {
    try {
      if (!TextUtils.isEmpty(packageName)) {
        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
        apps.add(new AppInfo(context, appInfo));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shares the APK files at their installed paths as file URIs in one chooser. Any exception,
   * including one from startActivity, is dropped without notice to the caller.
   */
  public void shareApps(List<AppInfo> appInfos) {
    try {
      ArrayList<Uri> uris = new ArrayList<Uri>();
      Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      intent.setType("*/*");
      for (AppInfo app : appInfos) {
        uris.add(Uri.fromFile(new File(app.getSourceDir())));
      }
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      context.startActivity(Intent.createChooser(intent, "Share apps to "));
    }
    catch (Exception e) {
    }
  }

  /**
   * Backs up each non-null entry in order, calling onProgress before each, and stops before the
   * next entry once the thread is interrupted. onItemDone(null) comes once at the end, even for an
   * empty list or after failed items.
   */
  public void backupApps(List<AppInfo> appInfos, BackupCallback callback) {
    if (appInfos.size() > 0) {
      // The interrupt flag is only checked between items, so a copy that has already started
      // always runs to its end.
      for (int i = 0; i < appInfos.size() && !Thread.currentThread().isInterrupted(); i++) {
        AppInfo eai = appInfos.get(i);
        if (eai != null) {
          if (callback != null) callback.onProgress(eai.getLabel());
          backupApp(eai, callback);
        }
      }
    }
    if (callback != null) callback.onItemDone(null);
  }

  /**
   * Looks for two file names: packagename.apk, then the label_version.apk name that backupApp
   * writes. For package com.example.notes, label Notes and version 3, it checks
   * com.example.notes.apk and then Notes_3.apk. A missing directory or any exception gives false.
   */
  public boolean isBackedUp(AppInfo ai) {
    File apk_backup_dir = new File(SettingsUtils.getBackupDir(context));
    if (!apk_backup_dir.exists()) {
      return false;
    }
    try {
      //backup apk path
      String backupApk = ai.getPackageName() + ".apk";
      String backupApkPath = apk_backup_dir.getAbsolutePath() + "/" + backupApk;
      File s = new File(backupApkPath);
      if (s.exists()) return true;
      String suffix = "_" + ai.getVersion();
      String apk_filename = ai.getLabel() + suffix + ".apk";
      backupApkPath = apk_backup_dir.getAbsolutePath() + "/" + apk_filename;
      s = new File(backupApkPath);
      if (s.exists()) return true;
      return false;
    }
    catch (Exception e) {
      return false;
    }
  }

  public BroadcastReceiver getPackageReceiver() {
    return packageReceiver;
  }

  /**
   * Works like loadUserApps, with the same sortOrder mapping, but keeps only the system entries.
   */
  public ArrayList<AppInfo> loadSystemApps(int sortOrder) {
    if (apps == null || apps.isEmpty()) loadInstalledApps();
    ArrayList<AppInfo> systemApps = new ArrayList<>();
    for (AppInfo ai : apps) {
      try {
        if (ai.isSystem()) systemApps.add(ai);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    Comparator<AppInfo> comparator = defaultComparator;
    switch (sortOrder) {
      case 2:
        comparator = nameDescComparator;
        break;
      case 3:
        comparator = sizeAscComparator;
        break;
      case 4:
        comparator = sizeDescComparator;
        break;
      case 5:
        comparator = installTimeAscComparator;
        break;
      case 6:
        comparator = installTimeDescComparator;
        break;
      case 7:
        comparator = updateTimeAscComparator;
        break;
      case 8:
        comparator = updateTimeDescComparator;
        break;
    }

    Collections.sort(systemApps, comparator);
    return systemApps;
  }

  public void openAppSettings(AppInfo appInfo) {
    try {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // The new-task flag lets the settings screen start from a context that is not an activity.
      // Failures are dropped.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri = Uri.parse("package:" + appInfo.getPackageName());
      intent.setData(uri);
      context.startActivity(intent);
    }
    catch (Exception e) {
    }
  }

  // Queries package sizes through the hidden getPackageSizeInfo API via reflection
  public void loadPackageSize(AppInfo app, StatsCallback<AppInfo> callback) {
    try {
      PackageManager pm = context.getPackageManager();
      // Looked up by name at run time. If the method is missing, the exception is logged and
      // goes to onError.
      Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
      // If getPackageSizeInfo itself throws, invoke wraps it in InvocationTargetException, which
      // the catch below also handles.
      getPackageSizeInfo.invoke(pm, app.getPackageName(), new StatsObserver(this, app, callback));
    }
    catch (Exception e) {
      e.printStackTrace();
      callback.onError(e.toString());
    }
  }

  /**
   * Tries the market: link first and falls back to the web page when no app can open it. A failure
   * of the fallback is not caught.
   */
  public void openMarket(String id) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + id)));
    }
    catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
    }
  }

  /**
   * Shares a single APK, still through SEND_MULTIPLE with a one-entry list. Errors are dropped.
   */
  public void shareApp(AppInfo viewModel) {
    try {
      ArrayList<Uri> uris = new ArrayList<Uri>();
      Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      intent.setType("*/*");

      uris.add(Uri.fromFile(new File(viewModel.getSourceDir())));

      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      context.startActivity(Intent.createChooser(intent, "Share app to "));
    }
    catch (Exception e) {
    }
  }

  public void launchApp(String packageName) {
    try {
      // Any exception is dropped here, so a package with no launch intent simply starts nothing.
      Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
      context.startActivity(launchIntent);
    }
    catch (Exception e) {
    }
  }

  /**
   * Rebuilds the cache with only packages that have a launch intent, so apps without one appear in
   * neither list. Each app's sizes are asked for as it is added, so the size orders can use them.
   */
  public void loadInstalledApps() {
    List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    // Lists returned earlier keep their old entries, because they are separate lists.
    apps.clear();
    for (ApplicationInfo packageInfo : packages) {
      try {
        Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
        if (intent != null) {
          AppInfo sysApp = new AppInfo(context, packageInfo);
          // From Oreo on, the sizes are set before the entry is added. Each launchable app costs
          // one storage query on the calling thread.
          loadStorageStats(sysApp, sizeCallback);
          apps.add(sysApp);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void uninstallApp(AppInfo appInfo) {
    Uri uri = Uri.parse("package:" + appInfo.getPackageName());
    Intent uninstallIntent =
      new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
    // Unlike the other intent helpers, a failure here reaches the caller, and no new-task flag is
    // set. The cache entry is left in place.
    context.startActivity(uninstallIntent);
  }

  public void removeApp(String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      for (AppInfo app : apps) {
        try {
          if (app.getPackageName().equals(packageName)) {
            // Only the first matching entry is removed. The break is needed because removing from
            // an ArrayList inside its for-each loop makes the next step throw
            // ConcurrentModificationException.
            apps.remove(app);
            break;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
