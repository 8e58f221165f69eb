/*
 * Shows the stored auto-start entries in a list and lets the user switch, open, delete or clear
 * them, keeping AlarmManager registrations in step with the content provider rows. A CursorLoader
 * queries DataProvider.CONTENT_URI_DATA and hands the cursor to AutoAppListAdapter, which renders
 * each row and wires its on/off indicator to updateAlarmOnOff. Each row's _id doubles as the alarm
 * request code, so every cancel, schedule, update and delete keys on that same number. Alarm
 * changes always go through Alarms, and cancelling happens before the matching rows are deleted or
 * re-scheduled. Banner ads are chosen by locale in onCreate and paused, resumed and destroyed with
 * the activity.
 */
package com.sg0101.app.appautostarter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/**
 * Acts as its own loader callback and list click listener; the list rows come only from the
 * loader's cursor, so the adapter reports no rows until onLoadFinished runs.
 */
public class MainActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor> ,
        AdapterView.OnItemClickListener {

    //================================================================================
    // log 태그명
    //================================================================================
    private static final String LOGTAG = "MainActivity";
    /**
     * Extra key under which onItemClick passes the tapped row's _id, as a String, to
     * AddAppActivity.
     */
    private static final String APP_LIST_ID = "app_list_id";
    /**
     * Set only on the Korean-locale path by initAdam, and reset to null when that ad fails or the
     * activity is destroyed, which is why each lifecycle method checks it for null.
     */
    private AdView adView = null;
    private com.google.android.gms.ads.AdView admobView = null;
    /**
     * Built in onCreate on both locale paths so the failure listener in initAdam can later load
     * the fallback banner with it.
     */
    private AdRequest adRequest = null;

    /**
     * 요일 표시 data
     */
    private String[] mDayofWeekTable;

    /**
     * List view 클래스 객체 관리 변수
     */
    private ListView mListView;
    private Button mBtnAddApp;
    private Button mBtnDeleteAll;

    /**
     * Created with no cursor and given one by onLoadFinished; its getCount reports zero until
     * then.
     */
    private AutoAppListAdapter mListAdapter;
    //============================================================
    // oncreate 함수
    //============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7758A5")));

        //============================================================
        // 요일 배열 초기화
        //============================================================
        mDayofWeekTable = new String[8];
        // Indexed by position in the 8-character binary string of day_of_week: position 7 (bit 0)
        // is Sunday up to position 1 (bit 6) Saturday; bindView reads only positions 1 to 7, so
        // slot 0 is never shown.
        mDayofWeekTable[0] = getString(R.string.text_toggle_saturday);
        mDayofWeekTable[1] = getString(R.string.text_toggle_saturday);
        mDayofWeekTable[2] = getString(R.string.text_toggle_friday);
        mDayofWeekTable[3] = getString(R.string.text_toggle_thursday);
        mDayofWeekTable[4] = getString(R.string.text_toggle_wednesday);
        mDayofWeekTable[5] = getString(R.string.text_toggle_tuesday);
        mDayofWeekTable[6] = getString(R.string.text_toggle_monday);
        mDayofWeekTable[7] = getString(R.string.text_toggle_sunday);

        //===================================================================
        // 리스트 뷰 초기화
        //===================================================================

        mListView = (ListView) findViewById(android.R.id.list);
        // The loader started below supplies the cursor; the row click listener receives the row's
        // _id as its id argument because CursorAdapter takes item ids from the _id column.
        mListAdapter = new AutoAppListAdapter(this, null);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        //============================================================
        // ListView용 Loader관리 객체 생성
        //============================================================
        getSupportLoaderManager().initLoader(0, null, this);
        // Long-pressing a row opens the menu built in onCreateContextMenu; its delete action is
        // handled in onContextItemSelected using the row id from the menu info.
        registerForContextMenu(mListView);

        mBtnAddApp= (Button) findViewById(R.id.btn_add_autostart);
        mBtnAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddApp();
            }
        });
        mBtnDeleteAll= (Button) findViewById(R.id.btn_delete_all_autostart);
        mBtnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteAllDialog();
            }
        });

        // Korean locale shows the adView banner, with admobView kept hidden but prepared as its
        // fallback; any other locale loads and shows admobView directly and never calls initAdam,
        // leaving adView null.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")) {

            initAdam();

            admobView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);
            adRequest = new AdRequest.Builder().build();

            admobView.setVisibility(View.GONE);

        } else {

            admobView = (com.google.android.gms.ads.AdView) findViewById(R.id.admobView);
            adRequest = new AdRequest.Builder().build();

            admobView.setVisibility(View.GONE);
            admobView.loadAd(adRequest);
            admobView.setVisibility(View.VISIBLE);      // 광고를 보일때는 VISIBLE 감출때는 GONE을 지정

        }


    }

    @Override
    public void onPause() {
        // adView is null here on non-Korean locales or after its load failed.
        if (adView != null) {
            adView.pause();
        }
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (admobView != null) {
            admobView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (admobView != null) {
            admobView.destroy();
            admobView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Intent intent = new Intent(this, AddAppActivity.class);
        // id is the tapped row's _id from the adapter, sent as a String so AddAppActivity receives
        // which entry was tapped.
        intent.putExtra(APP_LIST_ID, String.valueOf(id));
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu comes from R.menu.main; its action_delete item is the one handled in
        // onContextItemSelected.
        getMenuInflater().inflate(R.menu.main, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Narrowing the long _id to int matches the int request code the alarm was registered with
        // in updateAlarmOnOff and Alarms.resetAllAlarms.
        final int requestCode = (int)info.id;      // BD _ID, 알람의 고유 식별자

        Log.i(LOGTAG, "delete requestCode = " + requestCode);
        if (item.getItemId() == R.id.action_delete) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.action_delete)
                    .setMessage(R.string.text_msg_selected_delete)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The alarm is cancelled before the row is deleted; the cancel needs only
                        // the request code, and the row is removed by appending the same _id to
                        // the content URI.
                        public void onClick(DialogInterface dialog, int which) {
                            //알람 해제
                            Alarms.cancelAlarm(getApplicationContext(),requestCode);
                            //======================================================================
                            //BD 삭제
                            final Uri uri = ContentUris.withAppendedId(DataProvider.CONTENT_URI_DATA, requestCode);
                            getApplicationContext().getContentResolver().delete(uri, "", null);
                            //======================================================================

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            // Returns true to mark the item handled right away; the deletion itself runs later,
            // only if the user confirms in the dialog.
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();

        if (id == R.id.action_delete) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //============================================================
    // ListView용 Loader관리 객체 생성
    //============================================================
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Sorted by _id descending so the highest ids appear first; _id must stay in the
        // projection because CursorAdapter and the click listeners rely on it.
        return new CursorLoader(this, DataProvider.CONTENT_URI_DATA,
                new String[]{
                        "_id",
                        "name",
                        "time",
                        "vibrator",
                        "onoff",
                        "day_of_week"
                },
                null,
                null,
                "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the previous cursor, which the loader
        // owns and closes itself.
        mListAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the cursor here stops the adapter from reading one the loader is about to
        // close; getCount then returns zero.
        mListAdapter.swapCursor(null);
    }


    /**
     * 애드엄 초기화 및 시작
     */
    private void initAdam() {
        // Called only on the Korean-locale path; the listeners below only log, except the failure
        // listener, which switches to the admobView banner.
        adView = (AdView) findViewById(R.id.adview);

        adView.setOnAdClickedListener(new AdView.OnAdClickedListener() {
            @Override
            public void OnAdClicked() {
                Log.i(LOGTAG, "광고를 클릭했습니다.");
            }
        });

        adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(AdError error, String message) {
                Log.w(LOGTAG, message);
                // On failure the fallback banner is loaded with the request built in onCreate and
                // shown, while adView is hidden, destroyed and nulled so onPause, onResume and
                // onDestroy skip it from then on.
                admobView.loadAd(adRequest);        // 애드엄이 미유효할때 애드몹 표시
                admobView.setVisibility(View.VISIBLE);
                adView.setVisibility(View.INVISIBLE);
                adView.destroy();
                adView = null;


            }
        });

        adView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded() {
                Log.i(LOGTAG, "광고가 정상적으로 로딩되었습니다.");
            }
        });

        adView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {
            @Override
            public void OnAdWillLoad(String url) {
                Log.i(LOGTAG, "광고를 불러옵니다. : " + url);
            }
        });

        adView.setOnAdClosedListener(new AdView.OnAdClosedListener() {
            @Override
            public void OnAdClosed() {
                Log.i(LOGTAG, "광고를 닫았습니다.");
            }
        });

        // 애드앰 client id 값 확인
        adView.setClientId("YOUR_ADAM_CLIENT_ID");

        // 광고 요청을 시작.
        adView.setRequestInterval(20);
        adView.setAdCache(false);

        adView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
        adView.setVisibility(View.VISIBLE);
    }
    //=========================================================================================

    public void startAddApp()
    {
        // Opens AddAppActivity without the APP_LIST_ID extra, unlike onItemClick, so no existing
        // row is named.
        final Intent intent = new Intent(this, AddAppActivity.class);

        startActivity(intent);
    }

    public void addTestData() {
        final ContentValues Values = new ContentValues(1);
        Values.put("name", "abc");
        getContentResolver().insert(DataProvider.CONTENT_URI_DATA, Values);
        mListAdapter.notifyDataSetChanged();
    }

    public void deleteAllDialog()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.action_delete)
                .setMessage(R.string.text_msg_all_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK runs deleteAll; cancel only dismisses, leaving rows and alarms
                        // untouched.
                        deleteAll();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }
    /**
     * 모든 오토스타터 앱삭제
     */
    public void deleteAll() {

        //==================================================
        // 모든 알람 해제
        //==================================================
        final ContentResolver cr = this.getContentResolver();

        // 데이터베이스 테이블
        final String[] projection = new String[]{
                "_id" ,
                "name"
        };

        // WHERE 절과 일치하는 모든 행 검색
        final Cursor c = cr.query(DataProvider.CONTENT_URI_DATA, projection, null, null, null);

        // Every row's alarm is cancelled first, since the request codes come from the _id values
        // that the delete below removes; rows whose alarm is already off are cancelled too, which
        // leaves AlarmManager unchanged.
        for (int i = 0; i < c.getCount(); i++) {

            if (c.moveToNext()) {
                final int cancelRequestCode = c.getInt(c.getColumnIndex("_id"));
                Alarms.cancelAlarm(getApplicationContext(),cancelRequestCode);
            }
        }
        c.close();

        // A null selection deletes every row of the table in one call.
        getContentResolver().delete(DataProvider.CONTENT_URI_DATA,null,null);
    }

    /**
     * 알람 On/Off 처리용
     *
     * @param bOnoff true, false
     */
    private void updateAlarmOnOff(String pkgName, boolean bOnoff, int bVibrator, long time, int dayofweek, int requestCode) {
        Log.i(LOGTAG, " updateAlarmOnOff ");

        Log.i(LOGTAG, " updateAlarmOnOff pkgName = " + pkgName);
        Log.i(LOGTAG, " updateAlarmOnOff bOnoff = " + bOnoff);
        Log.i(LOGTAG, " updateAlarmOnOff time =" + time);
        Log.i(LOGTAG, " updateAlarmOnOff dayofweek =" + dayofweek);
        // Stays 0 on the off path, so the row is stored as off unless the on branch below sets it
        // to 1.
        int onoff = 0;

        //=====================================================================
        // 요청코드로 알람을 구별함.
        // Cancel any existing alarms to prevent duplicates.
        // AlarmManager 에 등록된 Alarm 코드를 해제함.
        //=====================================================================

        final Intent intent = new Intent(this, AlarmReceiver.class);

        // These extras are what AlarmReceiver reads; cancelAlarm still matches this intent by
        // component and request code alone, since PendingIntent matching ignores extras.
        intent.putExtra("package_name", pkgName);          // 패키지명
        // Passed as a String because AlarmReceiver reads it with getString, as Alarms.resetAllAlarms
        // also passes it.
        intent.putExtra("request_code", String.valueOf(requestCode));      // 코드
        intent.putExtra("is_vibrator", String.valueOf(bVibrator));       // 바이브레이터

        // Only hour and minute of the stored time are used; its date is dropped and Alarms picks
        // the next occurrence of that clock time, so a stored 07:30 from any day fires at the
        // coming 07:30.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        Log.i(LOGTAG, " updateAlarmOnOff - hour = " + hour);
        Log.i(LOGTAG, " updateAlarmOnOff - minute = " + minute);

        String dayofweek8bitString = integerTo8bitBinaryString(dayofweek);

        if (bOnoff) {   // ON
            onoff = 1;

            // Cancelling first removes any earlier registration for this request code; run after
            // scheduling, it would remove the alarm just set, because cancelAlarm matches the same
            // component and request code.
            Alarms.cancelAlarm(this, requestCode);

            // Zero means no repeat days, so a single alarm is set; any other value becomes the
            // per-day boolean array for setRepeatAlarm, e.g. 3 gives "00000011", marking Sunday
            // and Monday.
            if (dayofweek == 0) {
                Alarms.setAlarm(this, hour, minute, intent, requestCode);
            } else {
                Alarms.setRepeatAlarm(this, stringToBooleanArray(dayofweek8bitString), hour, minute, intent, requestCode);
            }

        } else {        // OFF
            Alarms.cancelAlarm(this, requestCode);
        }

        final ContentValues Values = new ContentValues(1);
        // Persisting onoff lets Alarms.resetAllAlarms, which re-registers only rows with onoff 1,
        // restore the same state later; the row is chosen by _id equal to the request code.
        Values.put("onoff", onoff);
        // update()메서드 내부적으로 SQL UPDATE 명령을 실행한다.
        getContentResolver().update(DataProvider.CONTENT_URI_DATA ,Values,"_id=?", new String[]{String.valueOf(requestCode)});
    }

    private String integerTo8bitBinaryString(int dayofweek) {
        // Pads Integer.toBinaryString with leading zeros to eight characters, e.g. 5 gives "101"
        // then "00000101"; values above 255 come back longer than eight, which shifts every day
        // position.
        String binaryString = Integer.toBinaryString(dayofweek);
        StringBuilder tempString = new StringBuilder();
        Log.i(LOGTAG, " integerTo8bitBinaryString - binaryString.length() = " + binaryString.length());
        if (binaryString.length() < 8) {
            final int deficiency = 8 - binaryString.length();
            for (int i = 0; i < deficiency; i++) {
                tempString.append("0");
            }
        }
        binaryString = tempString.toString() + binaryString;

        Log.i(LOGTAG, " integerTo8bitBinaryString - binaryString = " + binaryString);

        return binaryString;
    }

    /**
     * Same mapping as in Alarms: index 0 stays false, and string position i goes to index 8 - i.
     */
    private boolean[] stringToBooleanArray(String dayofweek) {
        // Index i of the result follows Calendar.DAY_OF_WEEK numbering, Calendar.SUNDAY being 1
        // and Calendar.SATURDAY 7; string position 7 lands at index 1 and position 1 at index 7.
        boolean[] booleanArray = {false, false, false, false, false, false, false, false};
        for (int i = 1; i < 8; i++) {
            if (dayofweek.charAt(i) == '1') booleanArray[8 - i] = true;
        }
        return booleanArray;
    }
    //====================================================================================
    //CursorAdapter  추상 메서드 구현 클래스
    //====================================================================================
    private static class ViewHolder {
        /**
         * Caches one row's child views so bindView, which runs for every recycled row, skips
         * repeated findViewById lookups.
         */
        ImageView imgIcon;
        TextView tvAppName;
        TextView tvTime;
        TextView tvRepeat;
        ToggleButton tbOnOff;
        View viewIndicator;
    }

    public class AutoAppListAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public AutoAppListAdapter(Context context, Cursor c) {
            super(context, c, 0);
            // Taken from the activity once and used by newView for every new row.
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Reports zero rows while no cursor is attached, that is between adapter creation and
            // the first onLoadFinished and after onLoaderReset.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            // Inflates against parent with attachToRoot false, so layout params come from the
            // parent while the ListView attaches the row itself.
            final View itemLayout = mInflater.inflate(R.layout.list_item_main, parent, false);

            final ViewHolder holder = new ViewHolder();
            itemLayout.setTag(holder);
            //============================================================
            // On/Off 토글 영역
            //============================================================
            holder.viewIndicator = itemLayout.findViewById(R.id.indicator);

            // The toggle is looked up inside the indicator area, whose click listener set in
            // bindView drives it.
            holder.tbOnOff = (ToggleButton) holder.viewIndicator.findViewById(R.id.togBtn_autoapp_onoff);
            // 앱명
            holder.tvAppName = (TextView) itemLayout.findViewById(android.R.id.text1);

            //============================================================
            // 시간
            //============================================================
            holder.tvTime = (TextView) itemLayout.findViewById(android.R.id.text2);
            //============================================================
            // 반복 요일
            //============================================================
            holder.tvRepeat = (TextView) itemLayout.findViewById(R.id.tv_autostart_repeat);
            /**
             * 앱 아이콘 표시
             */
            holder.imgIcon = (ImageView) itemLayout.findViewById(android.R.id.icon);
            return itemLayout;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {

            // The holder was stored as the tag in newView, so a recycled row reuses its cached
            // views.
            final ViewHolder holder = (ViewHolder) view.getTag();

            final int alarmOnOff = cursor.getInt(cursor.getColumnIndex("onoff"));
            final int vibratorOnOff = cursor.getInt(cursor.getColumnIndex("vibrator"));
            final String pkgName = cursor.getString(cursor.getColumnIndex("name"));
            final long alarmTime = cursor.getLong(cursor.getColumnIndex("time"));
            // Read once per bind into finals, these values are captured by the click listener
            // below, so each listener acts on the row it was last bound with.
            final int requestCode = cursor.getInt(cursor.getColumnIndex("_id"));

            Log.i(LOGTAG, " bindView alarmOnOff = " + alarmOnOff);
            Log.i(LOGTAG, " bindView vibratorOnOff = " + vibratorOnOff);
            Log.i(LOGTAG, " bindView pkgName = " + pkgName);
            Log.i(LOGTAG, " requestCode = " + requestCode);

            //============================================================
            // 아이콘 할당
            //============================================================
            try {
                // If the package is not installed, the default icon replaces a recycled row's icon.
                holder.imgIcon.setImageDrawable(getPackageManager().getApplicationIcon(pkgName));
            } catch (final PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
                holder.imgIcon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }
            //============================================================
            // 앱 이름 표시
            //============================================================
            try {
                // A missing package shows its package name instead.
                ApplicationInfo ai = getPackageManager().getApplicationInfo(pkgName, 0);
                holder.tvAppName.setText(ai.loadLabel(getPackageManager()).toString());
            } catch (PackageManager.NameNotFoundException ex) {
                holder.tvAppName.setText(pkgName);
            }

            //=================================
            // 시간 표시
            //=================================
            String time = "";

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time")));

            // Builds "HH : MM" with leading zeros, e.g. 9:05 becomes "09 : 05" and 14:30 becomes
            // "14 : 30".
            if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                time = time + "0" + String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            } else {
                time += String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            }

            if (cal.get(Calendar.MINUTE) < 10) {
                time = time + " : 0" + String.valueOf(cal.get(Calendar.MINUTE));
            } else {
                time += " : " + String.valueOf(cal.get(Calendar.MINUTE));
            }
            holder.tvTime.setText(time);


            //============================================================
            // 반복 여부 String 조합
            //============================================================
            int dayofweek = cursor.getInt(cursor.getColumnIndex("day_of_week"));
            String repeat;
            // Zero shows the no-repeat label; otherwise positions 7 down to 1 of the padded binary
            // string map into mDayofWeekTable, listing Sunday first and Saturday last.
            if (dayofweek == 0) {
                repeat = getString(R.string.text_no_repeat);
            } else {
                String binaryString = integerTo8bitBinaryString(dayofweek);
                Log.i(LOGTAG, " bindView binaryString = " + binaryString);
                final StringBuilder tempStringRepeat = new StringBuilder();
                // For 3 ("00000011") the loop appends the Sunday label and then the Monday label,
                // each followed by " , ".
                for (int i = 7; i > 0; i--) {
                    if (binaryString.charAt(i) == '1') {
                        tempStringRepeat.append(mDayofWeekTable[i]).append(" , ");
                        Log.i(LOGTAG, " bindView tempStringRepeat = " + tempStringRepeat.toString());
                    }
                }
                repeat = tempStringRepeat.toString();
                // Cutting the last two characters removes the comma and trailing space of the
                // final " , " separator.
                repeat = repeat.substring(0, tempStringRepeat.length() - 2);
                Log.i(LOGTAG, " bindView repeat = " + repeat);
            }
            holder.tvRepeat.setText(repeat);

            //============================================================
            // 온오프 이벤트 처리
            //============================================================
            holder.tbOnOff.setChecked(alarmOnOff == 1);

            /** On/Off 토글 클릭 처리 */
            holder.viewIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The toggle is flipped first, so updateAlarmOnOff gets the new state: checked
                    // schedules the alarm, unchecked cancels it, and both store the matching
                    // onoff.
                    holder.tbOnOff.toggle();
                    updateAlarmOnOff(pkgName, holder.tbOnOff.isChecked(), vibratorOnOff, alarmTime, dayofweek, requestCode);
                }

            });
        }
    }
}
