package com.sg0101.app.appautostarter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

/**
 * Runs when a scheduled alarm fires and launches SplashActivity for the stored package.
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	private static final String LOGTAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOGTAG," === AlarmReceiver onReceive ===");
		
		//Acquire the CPU wake lock 
		AlarmAlertWakeLock.acquireCpuWakeLock(context);
		
		Bundle extra = intent.getExtras();
		if(extra != null){	
			boolean isOneTime = extra.getBoolean("one_time");
			String pkgName = extra.getString("package_name");
			String requestCode = extra.getString("request_code");
			String isVibrator = extra.getString("is_vibrator");
			
			Log.i(LOGTAG," isOneTime = " + isOneTime + " |");
			Log.i(LOGTAG," pkgName = " + pkgName + " |");
			Log.i(LOGTAG," requestCode = " + requestCode + " |");
			Log.i(LOGTAG," is_vibrator = " + isVibrator + " |");
			
			Intent newIntent = new Intent(context, SplashActivity.class);
			newIntent.putExtra("package_name", pkgName);
			newIntent.putExtra("is_vibrator", isVibrator);
			// Needed because the activity is started from a receiver context rather than from an
			// activity.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// If the intent carries no request code, it falls back to the _id of the last row
			// stored for this package name.
			if(requestCode == null){
				Cursor c = context.getContentResolver().query(DataProvider.CONTENT_URI_DATA, new String[] { "_id", "name" }, "name=?", new String[] { pkgName }, null);
				if((c != null) && (c.getCount() > 0)){
					c.moveToLast();
	
					requestCode = String.valueOf(c.getInt(c.getColumnIndex("_id")));
				}
				c.close();
			}
			
			// A one-time alarm marks its row as off before launching, so the stored state matches
			// the alarm that was used up.
			if(isOneTime){		//one_time Alarm
			
				ContentValues Values = new ContentValues(1);
				Values.put("onoff", 0);
				context.getContentResolver().update(DataProvider.CONTENT_URI_DATA, Values, "_id=?", new String[] {requestCode});
				
				context.startActivity(newIntent);
			}
			else{				//repeat Alarm(one_time = false )
				// Indexed by Calendar.DAY_OF_WEEK (1 = Sunday) with index 0 unused. The app
				// launches only on checked days.
				boolean[] week = intent.getBooleanArrayExtra("day_of_week");
				int hour;
				int minute;
				
				Calendar cal = Calendar.getInstance();
				
				// On API 21 and above each firing is one exact alarm, so the next repeat is
				// scheduled here on every day, chosen or not, at the hour and minute that
				// setRepeatAlarm stored in this intent (the current ones if it holds none),
				// reusing this intent and request code. Below 21 setRepeating keeps it going.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					cal.setTimeInMillis(System.currentTimeMillis());
					hour = intent.getIntExtra("hour", cal.get(Calendar.HOUR_OF_DAY));
					minute = intent.getIntExtra("minute", cal.get(Calendar.MINUTE));
					Alarms.setRepeatAlarm(context, week, hour, minute, intent, Integer.valueOf(requestCode));
				}
				if(week[cal.get(Calendar.DAY_OF_WEEK)]){
					context.startActivity(newIntent);
				}
				else{
					// No SplashActivity will release the CPU wake lock taken above.
					AlarmAlertWakeLock.releaseCpuLock();
				}
			}
		}
	}
}
