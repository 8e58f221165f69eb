/*
 * Builds the state the tests share: fake launcher apps in the shadow package manager, rows written
 * through DataProvider, and alarms set through Alarms with the same extras and request code that
 * AddAppActivity uses. The lookups read that state back: column by row URI, alarm by the
 * PendingIntent's request code, and firesNextAt against the current clock.
 */
package com.sg0101.app.appautostarter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared set-up for the tests: installed apps, stored rows, scheduled alarms. */
final class Fixtures {

    private Fixtures() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with one launcher activity, pkg + ".Main", shown as label. */
    static void installApp(String pkg, String label) {
        final ShadowPackageManager spm = shadowOf(app().getPackageManager());
        final PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // loadLabel returns nonLocalizedLabel when it is set, so lists show label rather than the
        // package name.
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
        final ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The activity shares the package's ApplicationInfo, so its label and package resolve
        // through it.
        spm.addActivityIfNotPresent(main).applicationInfo = info.applicationInfo;
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // The launcher filter is what lets MAIN plus LAUNCHER queries and launch intent
            // lookups find this activity; the checked exception becomes a test failure.
            spm.addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a row through DataProvider and returns its _id. */
    static int insertRow(String pkg, int hour, int minute, int vibrator, int onoff, int dayOfWeek) {
        final ContentValues values = new ContentValues();
        values.put("name", pkg);
        values.put("time", time(hour, minute));
        values.put("vibrator", vibrator);
        values.put("onoff", onoff);
        values.put("day_of_week", dayOfWeek);
        // parseId reads the trailing _id from the row URI that insert returns.
        return (int) ContentUris.parseId(app().getContentResolver().insert(DataProvider.CONTENT_URI_DATA, values));
    }

    static long time(int hour, int minute) {
        // Only hour and minute are set on today's date, and seconds and milliseconds keep the
        // current clock's values; time(7, 30) is today at 07:30 plus the current seconds.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    /** Schedules a row's alarm with the extras AddAppActivity gives it. */
    static void scheduleAsAddApp(int id, String pkg, int hour, int minute, String vibrator, boolean[] days) {
        final Intent intent = new Intent(app(), AlarmReceiver.class);
        intent.putExtra("package_name", pkg);
        // request_code travels as a String, and id is also the PendingIntent request code, so
        // alarm(id) finds this alarm.
        intent.putExtra("request_code", String.valueOf(id));
        intent.putExtra("is_vibrator", vibrator);
        // A null days array means a one-time alarm; otherwise the array is indexed by Calendar day
        // constants, as days builds it.
        if (days == null) {
            Alarms.setAlarm(app(), hour, minute, intent, id);
        } else {
            Alarms.setRepeatAlarm(app(), days, hour, minute, intent, id);
        }
    }

    /** The stored value of column for row id, or null when the row is gone. */
    static Integer column(int id, String column) {
        try (Cursor c = app().getContentResolver().query(
                ContentUris.withAppendedId(DataProvider.CONTENT_URI_DATA, id), null, null, null, null)) {
            // An empty cursor means the row was deleted, so the method returns null.
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    /** The alarm scheduled under requestCode, or null. */
    static ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The first scheduled alarm whose PendingIntent was made with requestCode is returned.
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        return null;
    }

    static Intent firedIntent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** True when alarm fires next at hour:minute, within the coming day. */
    static boolean firesNextAt(ScheduledAlarm alarm, int hour, int minute) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.triggerAtTime);
        // ahead must lie within one day, with up to a second in the past allowed; at 10:00, a
        // 09:15 alarm passes only if it is set for tomorrow.
        final long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        return cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) == minute
                && ahead > -1000 && ahead <= AlarmManager.INTERVAL_DAY;
    }

    /** Idles the main looper until done holds (bounded): the list's loader runs on its own thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of idle plus a 10 ms sleep, about two seconds, then one last
        // idle. It returns without failing if done never holds, leaving the caller's assertions to
        // fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForRows(ListView list, int count) throws InterruptedException {
        waitFor(() -> list.getAdapter().getCount() == count);
    }

    static boolean[] days(int... calendarDays) {
        // Eight slots let index 1 for Sunday through 7 for Saturday be used directly; slot 0 stays
        // false.
        final boolean[] week = new boolean[8];
        for (int d : calendarDays) {
            week[d] = true;
        }
        return week;
    }
}
