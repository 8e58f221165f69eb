/*
 * Does all its work in onCreate and finishes before showing anything. It vibrates for one second
 * when asked, then starts the package manager's launch intent, then releases the wake lock.
 */
package com.sg0101.app.appautostarter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

/**
 * Started by AlarmReceiver with "package_name" and "is_vibrator" ("1" or "0"): vibrates when asked,
 * starts the stored package's launch activity, releases the CPU wake lock that AlarmReceiver took
 * and closes.
 */
public class SplashActivity extends Activity {

	private static final String LOGTAG = "SplashActivity";
	private static final long VIBRATE_MILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String pkgName = getIntent().getStringExtra("package_name");
		if ("1".equals(getIntent().getStringExtra("is_vibrator"))) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
		}

		final Intent launch = getPackageManager().getLaunchIntentForPackage(pkgName);
		// A package with no launch activity, or one no longer installed, is only logged.
		if (launch != null) {
			startActivity(launch);
		} else {
			Log.w(LOGTAG, "no launch activity for " + pkgName);
		}

		// Runs on both branches, so the lock is freed even when nothing was started.
		AlarmAlertWakeLock.releaseCpuLock();
		finish();
	}
}
