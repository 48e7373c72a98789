/*
 * On any broadcast it receives, reschedules the reminder alarm through
 * AlarmReceiver.scheduleAlarm, which cancels it instead when notifications are off.
 */
package peltator.ad.android.apkbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class BootReceiver extends BroadcastReceiver {

    AlarmReceiver alarmReceiver = new AlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm here.
        alarmReceiver.scheduleAlarm(context);
    }
}
