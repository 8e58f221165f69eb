/*
 * Drives the add and edit screens through MainActivity as a user would, with two fake launcher
 * apps installed. Each test then checks the stored row through DataProvider and the alarm recorded
 * by the shadow AlarmManager. follow moves from one activity to the next one it started, check and
 * setTime set form controls, and count reads the table size. The list's loader fills on another
 * thread, so the tests wait for its rows before reading an id from the adapter.
 */
package com.sg0101.app.appautostarter;

import static com.sg0101.app.appautostarter.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        installApp("com.example.one", "One");
        installApp("com.example.two", "Two");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(android.R.id.list);
    }

    /** Follows the activity that from started last. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the oldest start not yet consumed from the activity's recorded starts and fails
        // unless it targets type. It then builds that activity from the same intent through setup.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void check(Activity screen, int id, boolean on) {
        CompoundButton button = screen.findViewById(id);
        // Clicks only when the state differs, so calling it on a control already in the wanted
        // state leaves that control untouched.
        if (button.isChecked() != on) {
            button.performClick();
        }
    }

    private static void setTime(Activity screen, int hour, int minute) {
        TimePicker picker = screen.findViewById(R.id.tp_select_time_l);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private static int count() {
        // Queries the whole table with no selection, so this counts every stored entry.
        try (Cursor c = app().getContentResolver().query(DataProvider.CONTENT_URI_DATA, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addEntrySavesRowAndSchedulesRepeatingAlarm() throws Exception {
        main.findViewById(R.id.btn_add_autostart).performClick();
        AddAppActivity add = follow(main, AddAppActivity.class);

        // Saving before an app is picked shows the alert and stores nothing, and the screen stays
        // open.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.text_msg_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, count());
        assertFalse(add.isFinishing());

        add.findViewById(R.id.btn_select_app).performClick();
        // peek leaves the start in the queue so follow can still take it; the peeked intent is
        // needed later to hand the result back.
        Intent forResult = shadowOf(add).peekNextStartedActivityForResult().intent;
        SelectAppActivity select = follow(add, SelectAppActivity.class);
        ListView apps = select.getListView();
        int two = -1;
        // Finds the row labelled Two by rendering each adapter view; two stays -1 if no label
        // matches.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View item = apps.getAdapter().getView(i, null, apps);
            if ("Two".equals(((TextView) item.findViewById(android.R.id.text1)).getText().toString())) {
                two = i;
            }
        }
        shadowOf(apps).performItemClick(two);
        ShadowActivity picked = shadowOf(select);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // Feeds the picker's result code and data back to add under the original request intent,
        // as onActivityResult would receive them.
        shadowOf(add).receiveResult(forResult, picked.getResultCode(), picked.getResultIntent());
        assertEquals("Two", ((TextView) add.findViewById(R.id.tv_selected_app_name)).getText().toString());

        setTime(add, 9, 15);
        check(add, R.id.switch_vibrator, true);
        check(add, R.id.switch_repeat, true);
        check(add, R.id.toggle_mon, true);
        check(add, R.id.toggle_wed, true);
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());

        // Waits for the loader before reading the new row's _id from the adapter; that _id is also
        // the alarm's request code.
        waitForRows(list, 1);
        int id = (int) list.getAdapter().getItemId(0);
        assertEquals(Integer.valueOf(1), column(id, "vibrator"));
        assertEquals(Integer.valueOf(1), column(id, "onoff"));
        // Monday is bit 1 and Wednesday bit 3, so the mask is 2 | 8 = 10.
        assertEquals(Integer.valueOf(2 | 8), column(id, "day_of_week"));
        ScheduledAlarm alarm = alarm(id);
        // The alarm must trigger at the chosen 09:15 within the next day, whatever the current
        // time is.
        assertTrue(firesNextAt(alarm, 9, 15));
        Intent fired = firedIntent(alarm);
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("com.example.two", fired.getStringExtra("package_name"));
        assertEquals(String.valueOf(id), fired.getStringExtra("request_code"));
        assertEquals("1", fired.getStringExtra("is_vibrator"));
        assertFalse(fired.getBooleanExtra("one_time", true));
        // The array is indexed by Calendar day constants, so Monday and Wednesday are set and
        // Tuesday is not.
        boolean[] week = fired.getBooleanArrayExtra("day_of_week");
        assertTrue(week[Calendar.MONDAY] && week[Calendar.WEDNESDAY] && !week[Calendar.TUESDAY]);
    }

    @Test
    public void withoutRepeatTheAlarmIsOneTime_andCancelStoresNothing() throws Exception {
        // Cancel finishes the screen without writing a row.
        main.findViewById(R.id.btn_add_autostart).performClick();
        AddAppActivity cancelled = follow(main, AddAppActivity.class);
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(0, count());

        main.findViewById(R.id.btn_add_autostart).performClick();
        AddAppActivity add = follow(main, AddAppActivity.class);
        add.findViewById(R.id.btn_select_app).performClick();
        // Skips the picker by injecting a result that carries the pkg_name extra directly.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("pkg_name", "com.example.one"));
        setTime(add, 18, 5);
        add.findViewById(R.id.btn_save).performClick();

        waitForRows(list, 1);
        int id = (int) list.getAdapter().getItemId(0);
        // With repeat left off, the row stores day mask 0 and the fired intent is one-time;
        // vibrator off travels as the string 0.
        assertEquals(Integer.valueOf(0), column(id, "day_of_week"));
        assertEquals(Integer.valueOf(0), column(id, "vibrator"));
        ScheduledAlarm alarm = alarm(id);
        assertTrue(firesNextAt(alarm, 18, 5));
        assertTrue(firedIntent(alarm).getBooleanExtra("one_time", false));
        assertEquals("0", firedIntent(alarm).getStringExtra("is_vibrator"));
    }

    @Test
    public void editLoadsRowAndReschedulesUnderSameRequestCode() throws Exception {
        // Two rows for the same app: id is inserted first, so with newest first it sits at list
        // position 1 while newer sits at 0.
        int id = insertRow("com.example.one", 6, 20, 1, 1, 2);
        scheduleAsAddApp(id, "com.example.one", 6, 20, "1", days(Calendar.MONDAY));
        int newer = insertRow("com.example.one", 6, 50, 0, 1, 0);
        scheduleAsAddApp(newer, "com.example.one", 6, 50, "0", null);
        waitForRows(list, 2);

        // Clicks position 1 and passes id, so the edit screen opens for the older row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, id);
        AddAppActivity edit = follow(main, AddAppActivity.class);
        TimePicker picker = edit.findViewById(R.id.tp_select_time_l);
        assertEquals("One", ((TextView) edit.findViewById(R.id.tv_selected_app_name)).getText().toString());
        assertEquals(6, picker.getHour());
        assertEquals(20, picker.getMinute());
        assertTrue(((CompoundButton) edit.findViewById(R.id.switch_vibrator)).isChecked());
        assertTrue(((CompoundButton) edit.findViewById(R.id.switch_repeat)).isChecked());
        assertTrue(((CompoundButton) edit.findViewById(R.id.toggle_mon)).isChecked());
        assertFalse(((CompoundButton) edit.findViewById(R.id.toggle_fri)).isChecked());

        // Moving to 22:40 and from Monday to Friday must give mask 32, since Friday is bit 5.
        setTime(edit, 22, 40);
        check(edit, R.id.toggle_mon, false);
        check(edit, R.id.toggle_fri, true);
        edit.findViewById(R.id.btn_save).performClick();
        // Drains the main looper so work the save posted to the main thread runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(32), column(id, "day_of_week"));
        // There are still two alarms: the edit replaced the one under request code id instead of
        // adding a third.
        assertEquals(2, shadowOf(app().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
        ScheduledAlarm alarm = alarm(id);
        assertTrue(firesNextAt(alarm, 22, 40));
        boolean[] week = firedIntent(alarm).getBooleanArrayExtra("day_of_week");
        assertTrue(week[Calendar.FRIDAY]);
        assertFalse(week[Calendar.MONDAY]);
        // The other entry for the same app keeps its own alarm.
        assertTrue(firesNextAt(alarm(newer), 6, 50));

        // An entry whose app was uninstalled since opens for edit under its package name.
        int gone = insertRow("com.example.gone", 5, 0, 0, 1, 0);
        // Built straight from an intent that carries app_list_id as a String, without going
        // through the list.
        AddAppActivity orphan = Robolectric.buildActivity(AddAppActivity.class,
                new Intent().putExtra("app_list_id", String.valueOf(gone))).setup().get();
        assertEquals("com.example.gone", ((TextView) orphan.findViewById(R.id.tv_selected_app_name)).getText().toString());
    }
}
