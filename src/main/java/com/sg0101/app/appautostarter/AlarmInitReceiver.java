/*
 * Reschedules every stored alarm when this receiver's broadcast arrives, doing the work in a
 * posted runnable while the broadcast is kept open and the CPU held awake.
 */
package com.sg0101.app.appautostarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class AlarmInitReceiver extends BroadcastReceiver {

	private static final String LOGTAG = "AlarmInitReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i(LOGTAG," === AlarmInitReceiver onReceive ===");

		// For debugging
		String action = intent.getAction();
		Log.i(LOGTAG,"AlarmInitReceiver action = " + action);
		
		// goAsync keeps the broadcast alive after onReceive returns, until result.finish() runs in
		// the runnable.
		final PendingResult result = goAsync();
				
		//Acquire the lock
		final PowerManager.WakeLock wakeLock = AlarmAlertWakeLock.createPartialWakeLock(context);
		// A partial wake lock stops the CPU sleeping before the alarms are reset.
		wakeLock.acquire();

		// The runnable must both finish the result and release the lock, or the broadcast stays
		// pending and the lock stays held.
		AsyncHandler.post(new Runnable(){
			@Override
			public void run() {
				//Reschedule all stored alarms
				Alarms.resetAllAlarms(context);
				
				//Finish the async broadcast
				result.finish();
				Log.i(LOGTAG," === AlarmInitReceiver finished === ");
				
				//Release the lock
				wakeLock.release();   	
			}
		});
	}

}
