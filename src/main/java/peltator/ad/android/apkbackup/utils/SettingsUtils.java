/*
 * Reads settings from the default shared preferences, such as the backup path, the sort order and
 * the view type, and offers small display helpers for pixels, sizes and tinting.
 */
package peltator.ad.android.apkbackup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.ImageView;

import java.io.File;

public class SettingsUtils {

  public static int dpToPx(Context context, float value) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 15 dp at density 1.5
    // gives 22.5 + 0.5, which becomes 23.
    return (int) (value * scale + 0.5f);
  }

  /**
   * With no stored path, returns APK_Backup under the external storage root without creating it.
   * Otherwise it creates APK_Backup under the stored path, and mkdir makes only that last folder.
   * Any exception gives an empty string.
   */
  public static String getBackupDir(Context context) {
    try {
      SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
      String backup_path = shared.getString("backup_path", "");
      if (TextUtils.isEmpty(backup_path)) {
        return new File(Environment.getExternalStorageDirectory(), "APK_Backup").getAbsolutePath();
      }
      File f = new File(backup_path, "APK_Backup");
      f.mkdir();
      return f.getAbsolutePath();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String formatSize(Context context, long bytes) {
    return Formatter.formatShortFileSize(context, bytes);
  }

  public static void tintImage(int color, ImageView iv) {
    iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
  }

  public static int getSortOrder(Context context) {
    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
    int sortOrder = 1;
    try {
      // The setting is stored as a string. A value that is not a number keeps the default of 1.
      sortOrder = Integer.parseInt(shared.getString("sort","1"));
    }catch(Exception e){}
    return sortOrder;
  }

  public static int getViewType(Context context) {
    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
    int viewType = 1;
    try {
      // Same rule as the sort order: a value that cannot be parsed gives 1.
      viewType = Integer.parseInt(shared.getString("viewtype","1"));
    }catch(Exception e){}
    return viewType;
  }
}
