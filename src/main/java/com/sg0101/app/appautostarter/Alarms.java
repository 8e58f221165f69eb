package com.sg0101.app.appautostarter;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * Application subclass whose onCreate fills mAlarmManager; every static helper below dereferences
 * it, so they work only after this class's onCreate has run in the process.
 */
public class Alarms extends Application {

    private static final String LOGTAG = "Alarmss";

    /**
     * Only onCreate assigns this, so it stays null until then.
     */
    private static AlarmManager mAlarmManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    }

    //==================================================
    // PendingIntent 의 사용 방법
    //
    // getActivity(Context context, int requestCode, Intent intent,  int Flag)
    // 액티비티를 실행하기 위한 PendingIntent 객체를 돌려줍니다.
    // 이 함수는 결과를 돌려주는 액티비티를 실행할 때 사용됩니다.
    //
    // getBroadcast(Context context, int requestCode, Intent intent,  int Flag)
    // 리시버를 실행하기 위한 PendingInt 객체를 돌려줍니다.
    // 알람리시버를 실행하고자 할 때 사용합니다.
    //
    // PendingIntent 객체를 얻기위해 인테트 객체를 지정하고 이를 설정합니다.
    // 이때 context, requestCode, intent 객체는 해당 인테트의 객체 식별자가 필요합니다.
    // 즉 인테트가 같더라도 식별자가 다르면 별개로 취급합니다.
    // FLAG_CANCLE_CURRENT 는 전에 생성한 팬팅인텐트를 취소하고 새로운 팬팅인텐트를 생성합니다.
    //==================================================
    // Intent 와 연결된 PendingIntent 를 돌려주는 함수임
    //==================================================
    public static PendingIntent getPendingIntent(Context context, Intent intent, int requestCode) {
        // Create a new broadcast PendingIntent
        return PendingIntent.getBroadcast(context, requestCode, intent,	PendingIntent.FLAG_CANCEL_CURRENT);
    }

    //===========================================
    // 지정한 hour : min 의 다음 발생 시각을 돌려줌
    //===========================================
    private static long setTriggerTime(int hour, int min) {
        // 현재 시각을 계산합니다.
		final long	atime = System.currentTimeMillis();
        // 선택된 시각 btime 을 계산합니다.
        Calendar curTime = Calendar.getInstance();
        curTime.set(Calendar.HOUR_OF_DAY, hour);
        curTime.set(Calendar.MINUTE, min);
        curTime.set(Calendar.SECOND, 0);
        curTime.set(Calendar.MILLISECOND, 0);

        final long btime = curTime.getTimeInMillis();
        long triggerTime = btime;
        // 현재시간이 btime 보다 크면 하루를 더합니다.
        if(atime > btime) {
            // At 14:30, asking for 09:00 gives tomorrow 09:00; asking for 18:00 gives today 18:00.
            // A time exactly equal to now stays today.
            triggerTime += AlarmManager.INTERVAL_DAY;
        }
        return  triggerTime;
    }

    //============================================================
    // Repeat Alarm message
    //============================================================
    public static void setRepeatAlarm(Context context, boolean[] dayofweek, int hour, int min, Intent intent, int requestCode) {
        // These extras are written into the caller's Intent object itself, so the caller sees them
        // afterwards.
        intent.putExtra("one_time", false);
        intent.putExtra("day_of_week", dayofweek);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", min);
        final long triggerTime = setTriggerTime(hour, min);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same requestCode and an
        // equal Intent, then builds a new one carrying these extras.
        final PendingIntent pIntent = getPendingIntent(context, intent, requestCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            Log.i(LOGTAG, " setRepeatAlarm setExactAndAllowWhileIdle ");
            // RTC_WAKEUP uses wall-clock time and wakes the device; this variant also fires in
            // Doze idle mode.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime,  pIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop~
            Log.i(LOGTAG, " setRepeatAlarm setExact ");
            // On this branch and the one above, only one exact firing is scheduled; the alarm does
            // not repeat by itself.
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,  triggerTime,  pIntent);

        } else {
            // Kitkat-
            // Only this pre-Lollipop branch repeats on its own, every 24 hours from the first
            // trigger.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,  triggerTime,  AlarmManager.INTERVAL_DAY, pIntent);
        }
        Log.i(LOGTAG, " setRepeatAlarm requestCode =  " + requestCode);
    }



    //============================================================
    // Alarm message
    //============================================================
    public static void setAlarm(Context context, int hour, int min, Intent intent, int requestCode) {
        // Marks the alarm as single-shot and adds no day_of_week extra, unlike setRepeatAlarm.
        intent.putExtra("one_time", true);

        final long triggerTime = setTriggerTime(hour, min);

        final PendingIntent pIntent = getPendingIntent(context, intent, requestCode);

        // The null case is only logged; the calls below still use mAlarmManager.
        if (mAlarmManager == null){
            Log.e(LOGTAG, " ===== mAlarmManger == null ------" );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime,  pIntent);
            Log.i(LOGTAG, " setAlarm setExactAndAllowWhileIdle ");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop~
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,  triggerTime,  pIntent);
            Log.i(LOGTAG, " setAlarm setExact ");
        } else {
            // Kitkat-
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pIntent);
        }
        Log.i(LOGTAG, " setAlarm requestCode = " + requestCode);
    }


    public static void cancelAlarm(Context context, int requestCode) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        // PendingIntent matching ignores extras, so this bare AlarmReceiver Intent with the same
        // requestCode finds whichever alarm setAlarm or setRepeatAlarm registered.
        final PendingIntent pIntent = getPendingIntent(context, intent, requestCode);

        mAlarmManager.cancel(pIntent);

        Log.i(LOGTAG, " cancelAlarm requestCode = " + requestCode);
    }

    /**
     * Re-registers every row whose onoff is 1, using the row _id as requestCode.
     */
    public static void resetAllAlarms(Context context) {
        int requestCode = 0;
        // One Intent object is reused for all rows; each row's puts overwrite the previous row's
        // values of the same keys, so each alarm is given its own copy.
        Intent intent = new Intent(context, AlarmReceiver.class);
        final ContentResolver cr = context.getContentResolver();

        final String[] projection = new String[]{
                "_id" ,
                "onoff" ,
                "name" ,
                "time" ,
                "day_of_week" ,
                "vibrator" };

        final Cursor c = cr.query(DataProvider.CONTENT_URI_DATA, projection,null, null, null);

        for (int i = 0; i < c.getCount(); i++) {

            if (c.moveToNext()) {

                //==================================================
                // 켜져 있는 알람만 다시 등록
                //==================================================
                if (c.getInt(c.getColumnIndex("onoff")) == 1) {

                    // The row _id is the requestCode, the same value MainActivity uses to cancel
                    // this row's alarm.
                    requestCode = c.getInt(c.getColumnIndex("_id"));
                    Log.i(LOGTAG, " resetAllAlarms - requestCode = " + requestCode);
                    // 패키지 이름 구하기
                    final String pkgName = c.getString(c.getColumnIndex("name"));
                    intent.putExtra("package_name", pkgName);
                    intent.putExtra("request_code", String.valueOf(requestCode));
                    intent.putExtra("is_vibrator", String.valueOf(c.getInt(c.getColumnIndex("vibrator"))));

                    // The stored time is epoch millis. Only its hour and minute are used, so the
                    // stored date does not matter.
                    long time = c.getLong(c.getColumnIndex("time"));

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);

                    int dayOfWeek = c.getInt(c.getColumnIndex("day_of_week"));
                    String dayofweek8bitString = integerTo8bitBinaryString(dayOfWeek);

                    // A day_of_week of 0 means a one-time alarm; any other value is a day bitmask.
                    if (dayOfWeek == 0) {
                        setAlarm(context, hour, minute, new Intent(intent), requestCode);
                    } else {
                        setRepeatAlarm(context, stringToBooleanArray(dayofweek8bitString), hour, minute, new Intent(intent), requestCode);
                    }
                }

            }
        }
        c.close();
    }


    /**
     * Left-pads with zeros to 8 characters; 5 becomes "00000101". Values above 255 give longer
     * strings and are not cut.
     */
    private static String integerTo8bitBinaryString(int dayofweek) {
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

    private static boolean[] stringToBooleanArray(String dayofweek) {
        boolean[] booleanArray = {false, false, false, false, false, false, false, false};
        // Index 0 is never read and stays false. String position 7 is bit 0 (Sunday) and position 1
        // is bit 6 (Saturday), so position i goes to Calendar.DAY_OF_WEEK index 8 - i.
        for (int i = 1; i < 8; i++) {
            if (dayofweek.charAt(i) == '1') booleanArray[8 - i] = true;
        }
        return booleanArray;
    }

}
