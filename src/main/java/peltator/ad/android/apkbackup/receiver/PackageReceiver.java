/*
 * Posts a notification offering to back up a newly added app, only when the
 * "pref_enable_notification" preference is on, which it is by default. onReceive takes the package
 * name from the intent data and turns it into a readable label with getAppLabel.
 * showBackupNotification then builds a notification that, when tapped, opens AllAppActivity with
 * the label as the "APP" extra, on top of that activity's parent back stack. Replaced and removed
 * packages lead to no action.
 */
package peltator.ad.android.apkbackup.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import peltator.ad.android.apkbackup.AllAppActivity;
import peltator.ad.android.apkbackup.R;


public class PackageReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;
    /**
     * Fixed id, so each new notification replaces the previous one rather than stacking; it
     * differs from the id AlarmReceiver uses, so the two kinds do not replace each other.
     */
    private int notificationId = 300;

    private boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_enable_notification", true);
    }

    /**
     * Returns "(unknown)" when packageName is null or the package cannot be found; String.valueOf
     * turns the CharSequence label into a String.
     */
    private String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = (packageName != null ? pm.getApplicationInfo(packageName, 0) : null);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    protected void showBackupNotification(Context context, String appLabel) {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("Would you like to backup  \"" + appLabel + "\" app.");
        // Not auto-cancelled, so tapping the notification opens the activity but leaves the
        // notification in place.
        builder.setAutoCancel(false);

        Intent resultIntent = new Intent(context, AllAppActivity.class);
        if (appLabel != null) {
            resultIntent.putExtra("APP", appLabel);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(AllAppActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time with its
        // extras replaced, so the "APP" extra always names the latest added app.
        PendingIntent resultPendingIntent =
                // Gets a PendingIntent containing the entire back stack
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action != null) {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (isNotificationEnabled(context)) {
                    try {
                        // The package name is the scheme-specific part of the package: data URI.
                        // Any failure here is logged, and no notification appears.
                        showBackupNotification(context, getAppLabel(context, intent.getData().getSchemeSpecificPart()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            }
        }
    }


}
