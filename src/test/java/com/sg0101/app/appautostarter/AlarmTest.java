/*
 * Fires alarms that the fixtures scheduled exactly as AddAppActivity would, then checks what
 * AlarmReceiver does: which activity it starts, what it writes back to the row, and whether the
 * partial wake lock stays held. SplashActivity is then run with the receiver's intent to check the
 * app launch, the vibration and the lock release. A boot broadcast test checks that only rows
 * switched on get their alarms back.
 */
package com.sg0101.app.appautostarter;

import static com.sg0101.app.appautostarter.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private ShadowAlarmManager alarmManager;
    private ShadowApplication application;

    @Before
    public void setUp() {
        installApp("com.example.one", "One");
        alarmManager = shadowOf(app().getSystemService(AlarmManager.class));
        application = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Fires the alarm as AlarmManager would; returns the activity the receiver started, if any. */
    private Intent fire(ScheduledAlarm alarm) {
        // Idling the main looper lets the receiver, and anything it posts there, finish before the
        // started-activity queue is read; the result is null when nothing was started.
        alarmManager.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return application.getNextStartedActivity();
    }

    private static boolean wakeLockHeld() {
        // Looks only at the most recently created wake lock; null means none was ever made.
        return ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    /** Runs SplashActivity for the receiver's intent; returns the activity it started. */
    private static Intent splash(Intent started) {
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Only create is run, which is enough because SplashActivity finishes inside onCreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).create().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void oneTimeAlarmMarksRowOffAndStartsTheAppVibrating() {
        int id = insertRow("com.example.one", 7, 30, 1, 1, 0);
        scheduleAsAddApp(id, "com.example.one", 7, 30, "1", null);

        Intent started = fire(alarm(id));
        assertEquals(Integer.valueOf(0), column(id, "onoff"));
        // The lock is still held between the receiver and SplashActivity, and is freed only once
        // SplashActivity has run.
        assertTrue(wakeLockHeld());
        Intent launched = splash(started);
        assertEquals("com.example.one", launched.getComponent().getPackageName());
        assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        assertFalse(wakeLockHeld());
    }

    @Test
    public void repeatingAlarmStartsOnlyOnChosenDayAndAlwaysSchedulesTheNext() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday, so 1 << (today - 1) is today's bit in the
        // stored mask; on a Wednesday, day 4, that is 8.
        int chosen = insertRow("com.example.one", 5, 0, 0, 1, 1 << (today - 1));
        scheduleAsAddApp(chosen, "com.example.one", 5, 0, "0", days(today));
        // This is the day after today, wrapping round: Saturday 7 gives 7 % 7 + 1 = 1, which is
        // Sunday.
        int other = today % 7 + 1;
        int notChosen = insertRow("com.example.one", 5, 0, 0, 1, 1 << (other - 1));
        scheduleAsAddApp(notChosen, "com.example.one", 5, 0, "0", days(other));

        Intent launched = splash(fire(alarm(chosen)));
        assertEquals("com.example.one", launched.getComponent().getPackageName());
        assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        // A repeating alarm stays scheduled after firing, and its row stays on.
        assertNotNull(alarm(chosen));
        assertEquals(Integer.valueOf(1), column(chosen, "onoff"));

        // On a day that was not chosen, nothing starts, but the alarm is still kept for later
        // days.
        assertNull(fire(alarm(notChosen)));
        assertNotNull(alarm(notChosen));
        assertFalse(wakeLockHeld());
    }

    @Test
    public void bootReRegistersRowsThatAreOn() throws Exception {
        int once = insertRow("com.example.one", 7, 10, 0, 1, 0);
        int monday = insertRow("com.example.one", 8, 30, 1, 1, 2);
        int off = insertRow("com.example.one", 9, 0, 0, 0, 4);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Polls, with a bound, until both rows that are on have alarms and no wake lock is held.
        waitFor(() -> alarmManager.getScheduledAlarms().size() == 2 && !wakeLockHeld());

        // The row stored with onoff 0 gets no alarm.
        assertNull(alarm(off));
        assertTrue(firesNextAt(alarm(once), 7, 10));
        ScheduledAlarm repeating = alarm(monday);
        assertTrue(firesNextAt(repeating, 8, 30));
        // The day mask 2 is Monday: the receiver must find it at Calendar.MONDAY, not Friday.
        boolean[] week = firedIntent(repeating).getBooleanArrayExtra("day_of_week");
        assertTrue(week[Calendar.MONDAY]);
        assertFalse(week[Calendar.FRIDAY]);
        assertFalse(wakeLockHeld());

        // The re-registered one-time alarm turns off its own row, not the package's last row.
        fire(alarm(once));
        assertEquals(Integer.valueOf(0), column(once, "onoff"));
        assertEquals(Integer.valueOf(1), column(monday, "onoff"));
    }
}
