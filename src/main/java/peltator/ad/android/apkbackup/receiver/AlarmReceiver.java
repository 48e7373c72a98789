package peltator.ad.android.apkbackup.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import peltator.ad.android.apkbackup.AllAppActivity;
import peltator.ad.android.apkbackup.R;

import java.util.Calendar;


/**
 * Posts a backup reminder each time the repeating alarm fires. Scheduling also enables
 * BootReceiver, because alarms are cleared on reboot and it sets the alarm again.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    /**
     * Fixed ID, so each reminder replaces the previous one instead of stacking.
     */
    private int notificationId = 333;

    private boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to enabled when the preference has never been set.
        return prefs.getBoolean("pref_enable_notification", true);
    }

    public void cancelAlarm(Context context) {
        // The same request code and explicit intent give the PendingIntent that scheduling used,
        // so the alarm is cancelled from any instance.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0));
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Like scheduleAlarm, but the caller supplies the enabled flag, and the first alarm comes
     * after 3 hours instead of 1.
     */
    public void setAlarm(Context context,boolean notificationEnabled) {
        Log.d("AlarmReceiver", "setAlarm() --> notificationEnabled" +notificationEnabled);
        if(notificationEnabled){

            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // set the alarm for a particular time
            Intent intent = new Intent(context, AlarmReceiver.class);
            // The same request code and the same explicit intent give the same PendingIntent each
            // time, so rescheduling replaces the earlier alarm instead of adding a second one.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);

            // schedule the alarm to repeat every 12 hours after an initial delay
            // of 3 hours
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // calculate the initial delay of 3 hours
            long alarmTime = calendar.getTimeInMillis() + 3 * 60 * 60 * 1000;

            // RTC does not wake the device, so an alarm due during sleep fires at the next wake.
            // Being inexact, delivery may also shift. The interval is 12 * 3,600,000 = 43,200,000
            // ms.
            alarmManager.setInexactRepeating(AlarmManager.RTC, alarmTime,
                    AlarmManager.INTERVAL_HOUR * 12, pendingIntent);

            // enable the boot receiver
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else{
            cancelAlarm(context);
        }

    }

    protected void showNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("Backup Your apps now.");
        builder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, AllAppActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(AllAppActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                // Gets a PendingIntent containing the entire back stack
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void scheduleAlarm(Context context) {
        if(isNotificationEnabled(context)){

            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // set the alarm for a particular time
            Intent intent = new Intent(context, AlarmReceiver.class);
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);

            // schedule the alarm to repeat every 12 hours after an initial delay
            // of 1 hour
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // calculate the initial delay of 1 hour
            long alarmTime = calendar.getTimeInMillis() + 60 * 60 * 1000;

            alarmManager.setInexactRepeating(AlarmManager.RTC, alarmTime,
                    AlarmManager.INTERVAL_HOUR * 12, pendingIntent);

            // enable the boot receiver
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else{
            cancelAlarm(context);
        }

    }




    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure while building or posting is printed and swallowed, so the broadcast never
        // throws out of onReceive.
        try {
            showNotification(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
