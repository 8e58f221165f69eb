/*
 * Holds at most one shared partial CPU wake lock at a time. acquireCpuWakeLock creates and
 * acquires it only when none is held, and releaseCpuLock releases it and clears the slot, so the
 * two calls must be paired across components.
 */
package com.sg0101.app.appautostarter;

import android.content.Context;
import android.os.PowerManager;

/**
 * Partial wake locks that keep the CPU running while an alarm is handled. AlarmReceiver takes the
 * shared CPU lock and SplashActivity releases it once the app has been started.
 */
public class AlarmAlertWakeLock {

	private static final String TAG = "AppAutoStarter:AlarmAlertWakeLock";

	private static PowerManager.WakeLock sCpuWakeLock;

	public static PowerManager.WakeLock createPartialWakeLock(Context context) {
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	}

	/**
	 * A second call while the lock is held does nothing, so a single release always frees it.
	 */
	public static synchronized void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		sCpuWakeLock = createPartialWakeLock(context);
		sCpuWakeLock.acquire();
	}

	public static synchronized void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
