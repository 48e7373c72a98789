/*
 * Checks the notifications the app posts and the receivers behind them. A boot broadcast reaches
 * BootReceiver, which either schedules a twelve-hourly RTC alarm aimed at AlarmReceiver or, with
 * notifications off, schedules nothing and disables itself; firing that alarm posts notification
 * 333. A package-added broadcast reaches PackageReceiver, which posts notification 300 naming the
 * installed app. Shared helpers deliver a broadcast and drain the main looper, check manifest
 * resolution, and check that tapping a notification starts AllAppActivity.
 */
package peltator.ad.android.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

import peltator.ad.android.apkbackup.receiver.AlarmReceiver;
import peltator.ad.android.apkbackup.receiver.BootReceiver;
import peltator.ad.android.apkbackup.receiver.PackageReceiver;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, the same as AlarmManager.INTERVAL_HOUR * 12.
     */
    private static final long TWELVE_HOURS = 12 * 60 * 60 * 1000L;

    /**
     * JUnit makes a new instance per test, so these handles are fetched afresh each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so it is drained before their effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void notificationsOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_enable_notification", false).commit();
    }

    private void assertReceives(Intent intent, Class<?> receiver) {
        // Resolves through the package manager as the system would, so a missing or duplicate
        // manifest entry fails here with an exact count of 1.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        assertEquals(receiver.getName(), found.get(0).activityInfo.name);
    }

    /** Checks title and icon, that tapping opens AllAppActivity, and returns that intent. */
    private Intent assertPostedOpensAllApps(Notification n) throws Exception {
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        ShadowPendingIntent content = shadowOf(n.contentIntent);
        assertTrue(content.isActivity());
        // send fires the PendingIntent; the started activity is then read from the application
        // shadow.
        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void reminderAlarmPostsNotificationOpeningAllApps() throws Exception {
        // The alarm fired below comes from this boot path, so the test also relies on BootReceiver
        // scheduling it.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The alarm fires: its PendingIntent is broadcast to AlarmReceiver.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder is looked up under id 333, separate from the install prompt's 300.
        Notification n = shadowOf(notifications).getNotification(333);
        assertEquals("Backup Your apps now.", shadowOf(n).getContentText().toString());
        assertPostedOpensAllApps(n);
    }

    @Test
    public void bootSchedulesTwelveHourlyReminder() {
        assertReceives(new Intent(Intent.ACTION_BOOT_COMPLETED), BootReceiver.class);
        long before = System.currentTimeMillis();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(TWELVE_HOURS, alarm.getIntervalMs());
        // before is read ahead of the broadcast, so the trigger must be at least one hour later; a
        // slow run only widens the margin.
        assertTrue(alarm.getTriggerAtMs() >= before + 60 * 60 * 1000L);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
    }

    @Test
    public void bootWithNotificationsOffSchedulesNothingAndDisablesBootReceiver() {
        // commit is synchronous, so BootReceiver reads the off value.
        notificationsOff();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
    }

    /**
     * Resolves the install broadcast through the manifest, as the system does, then delivers it to
     * the component found. Robolectric registers manifest receivers without their data schemes
     * (robolectric/robolectric#4001), so a plain sendBroadcast with a package: URI reaches nobody.
     */
    private void packageAdded(String name) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name));
        // The check runs on the intent before a component is set, so the manifest filter is still
        // tested.
        assertReceives(intent, PackageReceiver.class);
        intent.setComponent(new ComponentName(app, PackageReceiver.class));
        broadcast(intent);
    }

    private void install(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // Only package name and a non-localised label are set; that label is what the prompt
        // shows.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installPostsBackupPromptWithAppLabel() throws Exception {
        install("com.example.notes", "Notes");
        packageAdded("com.example.notes");

        Notification n = shadowOf(notifications).getNotification(300);
        // The text has two spaces before the quoted label, and the tap intent carries the label in
        // extra "APP".
        assertEquals("Would you like to backup  \"Notes\" app.", shadowOf(n).getContentText().toString());
        assertEquals("Notes", assertPostedOpensAllApps(n).getStringExtra("APP"));
    }

    @Test
    public void installOfUnknownPackageNamesItUnknown() {
        // com.example.gone is never installed, so no label is found and "(unknown)" is shown in
        // its place.
        packageAdded("com.example.gone");

        Notification n = shadowOf(notifications).getNotification(300);
        assertEquals("Would you like to backup  \"(unknown)\" app.", shadowOf(n).getContentText().toString());
    }

    @Test
    public void installWithNotificationsOffPostsNothing() {
        notificationsOff();
        install("com.example.notes", "Notes");
        packageAdded("com.example.notes");

        assertNull(shadowOf(notifications).getNotification(300));
        // A count of zero shows that nothing else was posted either.
        assertEquals(0, shadowOf(notifications).size());
    }
}
