/*
 * Opens MainActivity over rows written straight into DataProvider. The tests check the list rows,
 * the on/off toggle, single and bulk delete, and the ad views under the ko locale. open builds the
 * activity only after each test has stored its rows, and every check of the list first waits for
 * the loader's row count. confirm presses a button of the latest dialog and drains the main looper
 * so the action it posts completes.
 */
package com.sg0101.app.appautostarter;

import static com.sg0101.app.appautostarter.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        installApp("com.example.one", "One");
    }

    /**
     * Called after rows are inserted so the first load already sees them.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // Renders a fresh row view for position, with no old view to recycle.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper so work the button posts runs before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEntriesNewestFirst() throws Exception {
        insertRow("com.example.one", 21, 45, 0, 0, 0);
        // Inserted second, so it must come first in the list; mask 2 | 8 is Monday and Wednesday,
        // shown as Mon , Wed.
        insertRow("com.example.one", 7, 5, 0, 1, 2 | 8);
        open();
        waitForRows(list, 2);

        View newest = row(0);
        assertEquals("One", text(newest, android.R.id.text1));
        // Hour and minute are shown two digits wide, separated by a space, a colon and a space.
        assertEquals("07 : 05", text(newest, android.R.id.text2));
        assertEquals("Mon , Wed", text(newest, R.id.tv_autostart_repeat).trim());
        assertTrue(((ToggleButton) newest.findViewById(R.id.togBtn_autoapp_onoff)).isChecked());

        View older = row(1);
        assertEquals("21 : 45", text(older, android.R.id.text2));
        // A row with mask 0 shows the no-repeat text, and because it is stored off its toggle is
        // unchecked.
        assertEquals(activity.getString(R.string.text_no_repeat), text(older, R.id.tv_autostart_repeat));
        assertFalse(((ToggleButton) older.findViewById(R.id.togBtn_autoapp_onoff)).isChecked());

        // A row whose app was uninstalled, bound into a recycled view, names its own package.
        insertRow("com.example.gone", 6, 0, 0, 1, 0);
        waitForRows(list, 3);
        // The newest row, the uninstalled package, is bound into the view built for row 1, which
        // held the label One; the package name must replace that label.
        View recycled = list.getAdapter().getView(0, row(1), list);
        assertEquals("com.example.gone", text(recycled, android.R.id.text1));
    }

    @Test
    public void toggleSwitchesAlarmAndStoredState() throws Exception {
        int id = insertRow("com.example.one", 8, 30, 1, 1, 2);
        scheduleAsAddApp(id, "com.example.one", 8, 30, "1", days(Calendar.MONDAY));
        open();
        waitForRows(list, 1);

        // Clicking indicator on a row that is on cancels its alarm and stores onoff 0 at once. The
        // toggle only updates after the loader reloads, which is why the test waits.
        row(0).findViewById(R.id.indicator).performClick();
        assertNull(alarm(id));
        assertEquals(Integer.valueOf(0), column(id, "onoff"));
        waitFor(() -> !((ToggleButton) row(0).findViewById(R.id.togBtn_autoapp_onoff)).isChecked());
        assertFalse(((ToggleButton) row(0).findViewById(R.id.togBtn_autoapp_onoff)).isChecked());

        // A second click stores onoff 1 and schedules the alarm again for the stored time and
        // days.
        row(0).findViewById(R.id.indicator).performClick();
        assertEquals(Integer.valueOf(1), column(id, "onoff"));
        ScheduledAlarm alarm = alarm(id);
        assertTrue(firesNextAt(alarm, 8, 30));
        // request_code travels as a String, as AlarmReceiver reads it.
        assertEquals(String.valueOf(id), firedIntent(alarm).getStringExtra("request_code"));
        // The day mask 2 is Monday: the receiver must find it at Calendar.MONDAY, not Friday.
        boolean[] week = firedIntent(alarm).getBooleanArrayExtra("day_of_week");
        assertTrue(week[Calendar.MONDAY]);
        assertFalse(week[Calendar.FRIDAY]);
    }

    @Test
    public void deleteOneFromContextMenu() throws Exception {
        int keep = insertRow("com.example.one", 6, 0, 0, 1, 0);
        scheduleAsAddApp(keep, "com.example.one", 6, 0, "0", null);
        int gone = insertRow("com.example.one", 7, 0, 0, 1, 0);
        scheduleAsAddApp(gone, "com.example.one", 7, 0, "0", null);
        open();
        waitForRows(list, 2);
        // Measure and layout give the list real child views, which performLongClick needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Child 0 is the newest row, the one stored as gone, because the list is newest first.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The context menu is shown as a dialog whose first item is the delete action.
        assertEquals(activity.getString(R.string.action_delete), menu.getAdapter().getItem(0).toString());
        menu.clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Answering no leaves both the row and its alarm in place.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(column(gone, "onoff"));
        assertNotNull(alarm(gone));

        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Answering yes removes the row and its alarm but leaves the other entry's alarm alone.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(column(gone, "onoff"));
        assertNull(alarm(gone));
        assertNotNull(alarm(keep));
        waitForRows(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(keep, list.getAdapter().getItemId(0));
    }

    @Test
    public void deleteAllClearsRowsAndAlarms() throws Exception {
        int a = insertRow("com.example.one", 6, 0, 0, 1, 0);
        scheduleAsAddApp(a, "com.example.one", 6, 0, "0", null);
        int b = insertRow("com.example.one", 9, 0, 0, 1, 4);
        scheduleAsAddApp(b, "com.example.one", 9, 0, "0", days(Calendar.TUESDAY));
        open();
        waitForRows(list, 2);

        activity.findViewById(R.id.btn_delete_all_autostart).performClick();
        // Confirming delete all cancels every entry's alarm, one-time and repeating, and empties
        // the table.
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertNull(alarm(a));
        assertNull(alarm(b));
        assertNull(column(a, "onoff"));
        assertNull(column(b, "onoff"));
        waitForRows(list, 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanLocaleFallsBackToAdMobWhenAdamFails() {
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // With the ko qualifier, after the looper idles, admobView is visible and adview is
        // invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admobView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adview).getVisibility());
    }
}
