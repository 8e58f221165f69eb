/*
 * Lets the user pick an installed app, a time, vibration and optional weekdays, then stores that
 * entry through DataProvider and arms an alarm for it through Alarms. If the starting intent
 * carries an app_list_id, onCreate loads that row into the form and the screen acts as an editor.
 * Otherwise it creates a new entry. The app is chosen in SelectAppActivity, and the result comes
 * back in onActivityResult. On save, saveSelectApp writes the row, reads back its _id to use as
 * the alarm request code, and builds the AlarmReceiver intent. The weekday toggles are stored as a
 * seven-bit mask.
 */
package com.sg0101.app.appautostarter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class AddAppActivity extends Activity {

	private static final String LOGTAG = "AddAppActivity";

	/**
	 * Request code for SelectAppActivity; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUEST_CODE = 9990;
	/**
	 * Intent extra holding the row id to edit; its presence switches the screen to update mode.
	 */
	private static final String APP_LIST_ID = "app_list_id";
	/**
	 * Result extra in which SelectAppActivity returns the chosen package name.
	 */
	private static final String PACKAGE_NAME = "pkg_name";

	private PackageManager pm;
	
	private Button mSaveBtn;
	private Button mCancelBtn;
	private Button mSelectAppBtn;
	
	private TimePicker mTimePicker;
	private ImageView mSelectedAppIcon;
	private TextView mSelectedAppName;

	private LinearLayout mToggleLayout;

	private Switch mVibratorSwitch;
	private Switch mRepeatSwitch;

	private ToggleButton toggleSun;
	private ToggleButton toggleMon;
	private ToggleButton toggleTue;
	private ToggleButton toggleWed;
	private ToggleButton toggleThu;
	private ToggleButton toggleFri;
	private ToggleButton toggleSat;
	
	private AdView mAdView;

	/**
	 * Hour and minute last reported by the picker listener; saveSelectApp treats 0 and 0 as "use
	 * the current time".
	 */
	private int mTimeHour;
	private int mTimeMinute;
	private long mTime;
	private int mVibratorOnOff;
	private int mRepeatOnOff;
	/**
	 * Repeat mask with bit 0 for Sunday up to bit 6 for Saturday; 0 means no repeat.
	 */
	private int mRepeatDayOfWeek;
	private String mPkgName;
	private String mAppListId;
	/**
	 * True only when opened with app_list_id; it chooses update over insert and makes
	 * saveSelectApp cancel the old alarm first.
	 */
	private boolean bUpdate;
	private boolean bVibrator;
	/**
	 * Set by saveSelectApp and read by the save button to decide whether to close the screen.
	 */
	private boolean bSaveOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_app);

		mTimeHour = 0;
		mTimeMinute = 0;
		mTime = 0;
		mVibratorOnOff = 0;
		bUpdate = false;
		bVibrator = false;
		bSaveOk = false;

		pm = getPackageManager(); 

		mSelectedAppIcon = (ImageView) findViewById(R.id.img_selected_app_icon);
		mSelectedAppName = (TextView) findViewById(R.id.tv_selected_app_name);
		mSaveBtn = (Button) findViewById(R.id.btn_save);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mSelectAppBtn = (Button) findViewById(R.id.btn_select_app);
		
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no app chosen, saveSelectApp shows an alert and leaves bSaveOk false, so
				// the screen stays open.
				saveSelectApp();
				if(bSaveOk){
					finish();
			    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
		    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		mSelectAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startSelectApp();
			}
		});

		mToggleLayout = (LinearLayout) findViewById(R.id.layout_toggle);
		
		toggleSun = (ToggleButton) findViewById(R.id.toggle_sun);
		toggleMon = (ToggleButton) findViewById(R.id.toggle_mon);
		toggleTue = (ToggleButton) findViewById(R.id.toggle_tue);
		toggleWed = (ToggleButton) findViewById(R.id.toggle_wed);
		toggleThu = (ToggleButton) findViewById(R.id.toggle_thu);
		toggleFri = (ToggleButton) findViewById(R.id.toggle_fri);
		toggleSat = (ToggleButton) findViewById(R.id.toggle_sat);
		
		mVibratorSwitch = (Switch) findViewById(R.id.switch_vibrator);
		mVibratorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bVibrator = isChecked;
			}
		});
		
		mRepeatSwitch = (Switch) findViewById(R.id.switch_repeat);
		mRepeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setToggleBtn();
			}
		});
		// Puts the day toggles in their initial disabled, unchecked state, because the repeat
		// switch starts off.
		setToggleBtn();


		// Two picker views exist in the layout, and the API level picks which one is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mTimePicker = (TimePicker) findViewById(R.id.tp_select_time_l);
		else
			mTimePicker = (TimePicker) findViewById(R.id.tp_select_time);
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mTimeHour = hourOfDay;
				mTimeMinute = minute;
			}
		});
		mTimePicker.setVisibility(View.VISIBLE);			

		
 		if(getIntent() != null && getIntent().getStringExtra(APP_LIST_ID) != null) {
			bUpdate = true;
			mAppListId = getIntent().getStringExtra(APP_LIST_ID);

			Cursor c = getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_DATA, mAppListId), null, null, null, null);
			// If no row matches the id, the form keeps its defaults, but bUpdate stays true.
			if(c.moveToFirst()){
				mPkgName = c.getString(c.getColumnIndex("name"));
				try {
					mSelectedAppIcon.setImageDrawable(pm.getApplicationIcon(mPkgName));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				mSelectedAppName.setText(getApplicationLabel(mPkgName));
				// Only the hour and minute of the stored timestamp are used to set the picker.
				mTime = c.getLong(c.getColumnIndex("time"));
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mTime);
				int currentHour = cal.get(Calendar.HOUR_OF_DAY);
				int currentMinute = cal.get(Calendar.MINUTE);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					mTimePicker.setHour(currentHour);	//time picker api 23 above
					mTimePicker.setMinute(currentMinute);
				}
				else{
					mTimePicker.setCurrentHour(currentHour);	//time picker api 16 ~22
					mTimePicker.setCurrentMinute(currentMinute);
				}


				mVibratorOnOff = c.getInt(c.getColumnIndex("vibrator"));
				mVibratorSwitch.setChecked(mVibratorOnOff == 1);

				// A nonzero day mask means the entry repeats.
				mRepeatOnOff = c.getInt(c.getColumnIndex("day_of_week"));
				mRepeatSwitch.setChecked(mRepeatOnOff != 0);
				// Called again so the toggles match the switch even when setChecked did not change
				// it and so did not fire its listener.
				setToggleBtn();

				mRepeatDayOfWeek = c.getInt(c.getColumnIndex("day_of_week"));

				if(mRepeatSwitch.isChecked()){

					// Pad the day mask to 7 digits; the lowest bit is Sunday
					String binaryString = Integer.toBinaryString(mRepeatDayOfWeek);
					StringBuilder tempString = new StringBuilder();
					Log.i(LOGTAG," onCreate binaryString.length() = " + binaryString.length());
					// Adds one leading zero for each missing digit, so charAt index 6 is always
					// bit 0.
					if(binaryString.length() < 7){
						for(int i = 0 ; i < (7 - binaryString.length()) ; i++)
							tempString.append("0");
					}
					binaryString = tempString.toString() + binaryString;
					Log.i(LOGTAG," onCreate binaryString = " + binaryString);
					// Example: a mask of 10 (Monday and Wednesday) gives "1010", padded to
					// "0001010". Index 6 is '0', so Sunday stays off, and indexes 5 and 3 are '1',
					// so Monday and Wednesday are checked.
					if(binaryString.charAt(6) == '1')
						toggleSun.setChecked(true);
					if(binaryString.charAt(5) == '1')
						toggleMon.setChecked(true);
					if(binaryString.charAt(4) == '1')
						toggleTue.setChecked(true);
					if(binaryString.charAt(3) == '1')
						toggleWed.setChecked(true);
					if(binaryString.charAt(2) == '1')
						toggleThu.setChecked(true);
					if(binaryString.charAt(1) == '1')
						toggleFri.setChecked(true);
					if(binaryString.charAt(0) == '1')
						toggleSat.setChecked(true);
				}

			}
			c.close();
		}
 		mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
		.build();
	    mAdView.loadAd(adRequest);

	}
	
	@Override     
	public void onPause() {
		// Forwards the activity lifecycle to the AdView: pause before super, resume after super,
		// destroy before super.
		mAdView.pause();
        super.onPause();
    }
	
	@Override     
	public void onResume() {
		super.onResume();
		mAdView.resume();
    }

	@Override   
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and other request codes leave the current selection untouched.
		if (resultCode == RESULT_OK) 
			if (requestCode == REQUEST_CODE) {
				mPkgName = data.getStringExtra(PACKAGE_NAME);
				
				// If the package lookup fails, the error is only logged and the previous icon or
				// label stays.
				try {
					mSelectedAppIcon.setImageDrawable(pm.getApplicationIcon(mPkgName));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				try {
					ApplicationInfo ai = pm.getApplicationInfo(mPkgName, 0);
					mSelectedAppName.setText(ai.loadLabel(pm).toString());
				}
				catch (PackageManager.NameNotFoundException ne) {}
		}
	}

	public void saveSelectApp() {

		if(mPkgName == null){
			alert(getString(R.string.text_msg_alert));
			bSaveOk = false;
			return;
		}
		else{
			Calendar cal = Calendar.getInstance();
			// Only the hour and minute are replaced, so the date, seconds and milliseconds stay
			// those of now. When both fields are still 0, the current hour and minute are used
			// instead.
			if ((mTimeHour != 0) || (mTimeMinute != 0)) {
				cal.set(Calendar.HOUR_OF_DAY, mTimeHour);
				cal.set(Calendar.MINUTE, mTimeMinute);
				mTime = cal.getTimeInMillis();
			}
			else{
				cal.setTimeInMillis(System.currentTimeMillis());
				mTimeHour = cal.get(Calendar.HOUR_OF_DAY);
				mTimeMinute = cal.get(Calendar.MINUTE);
				mTime = cal.getTimeInMillis();
			}

			Log.i(LOGTAG,"System.currentTimeMillis() = " + System.currentTimeMillis() );
			Log.i(LOGTAG,"mTime = " + mTime );
			
			// Index 0 is unused, so index i lines up with Calendar.DAY_OF_WEEK (SUNDAY is 1,
			// SATURDAY is 7). AlarmReceiver indexes the array the same way.
			boolean[] dayofweek = {false, 
					toggleSun.isChecked(),
					toggleMon.isChecked(),
					toggleTue.isChecked(),
					toggleWed.isChecked(),
					toggleThu.isChecked(),
					toggleFri.isChecked(),
					toggleSat.isChecked()};

			int check = 0;
			if(mRepeatSwitch.isChecked()){
				// Day i sets bit i-1. Example: Sunday (i=1) and Saturday (i=7) give 1 + 64 = 65.
				for(int i = 1 ; i < dayofweek.length ; i++){
					if(dayofweek[i])
						 check = check + (1 << (i - 1));
				}
				mRepeatDayOfWeek = check;
			}
			else{
				mRepeatDayOfWeek = 0;
			}

			int vibrator = (bVibrator)? 1 : 0;

			// An update leaves the stored onoff value as it was, while a new insert stores the
			// entry switched on with onoff 1.
			if(bUpdate) {
				
				ContentValues Values = new ContentValues(4);
				Values.put("name", mPkgName);
				Values.put("time", mTime);
				Values.put("vibrator", vibrator);
				Values.put("day_of_week", mRepeatDayOfWeek);
				getContentResolver().update(DataProvider.CONTENT_URI_DATA, Values, "_id=?", new String[] {mAppListId});
				
			}
			else {
				ContentValues Values = new ContentValues(4);
				Values.put("name", mPkgName);
				Values.put("time", mTime);
				Values.put("vibrator", vibrator);
				Values.put("onoff", 1);
				Values.put("day_of_week", mRepeatDayOfWeek);
				getContentResolver().insert(DataProvider.CONTENT_URI_DATA, Values);
			}
			
			int requestCode = 0;
			// The alarm request code is the row's _id: the edited row itself, or for a new entry the
			// last row the provider returns for this package name. If no row is found it stays 0.
			Cursor c = getContentResolver().query(DataProvider.CONTENT_URI_DATA, new String[] { "_id", "name" }, bUpdate ? "_id=?" : "name=?", new String[] { bUpdate ? mAppListId : mPkgName }, null);
			if((c != null) && (c.getCount() > 0)){
				c.moveToLast();
				Log.i(LOGTAG,"saveSelectApp(), c!=null, c.getcount() = " + c.getCount());
				Log.i(LOGTAG,"saveSelectApp(), pkgName = " + c.getString(c.getColumnIndex("name")));
				requestCode = c.getInt(c.getColumnIndex("_id"));
				Log.i(LOGTAG,"saveSelectApp(), requestCode = " + requestCode);
			}
			c.close();
			
			// The old alarm shares the row's request code, so it is cancelled before the new one
			// is armed.
			if (bUpdate){
				Log.i(LOGTAG,"bUpdate , cancel Alarm requestCode = " + requestCode);				
				Alarms.cancelAlarm(this, requestCode);
			}

			// Request code and vibrator flag travel as strings, which AlarmReceiver reads with
			// getString. Without request_code it looks the id up by package name.
			Intent intent = new Intent(AddAppActivity.this, AlarmReceiver.class);
			intent.putExtra("package_name", mPkgName);
			intent.putExtra("request_code", String.valueOf(requestCode));
			intent.putExtra("is_vibrator", String.valueOf(vibrator));

			// A repeating alarm gets the whole day array. A one-time alarm gets only the hour and
			// minute.
			if(mRepeatSwitch.isChecked()){
				Log.i(LOGTAG,"saveSelectApp(), Alarms.setRepeatAlarm, requestCode = " + requestCode);
				Alarms.setRepeatAlarm(this, dayofweek, mTimeHour, mTimeMinute, intent, requestCode);
			}
			else{
				Alarms.setAlarm(this, mTimeHour, mTimeMinute, intent, requestCode);
			}
			bSaveOk = true;
		}
	}

	/**
	 * The chosen package comes back in onActivityResult under REQUEST_CODE.
	 */
	public void startSelectApp() {
		Intent intent = new Intent(this, SelectAppActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * With repeat off, every day toggle is made unclickable and unchecked, so switching repeat off
	 * discards the chosen days. The layout background alpha is 250 when off and 50 when on, out of
	 * 255.
	 */
	public void setToggleBtn(){
		if(!mRepeatSwitch.isChecked()){
    		toggleSun.setClickable(false);
    		toggleMon.setClickable(false);
    		toggleTue.setClickable(false);
    		toggleWed.setClickable(false);
    		toggleThu.setClickable(false);
    		toggleFri.setClickable(false);
    		toggleSat.setClickable(false);
    		
    		toggleSun.setChecked(false);
    		toggleMon.setChecked(false);
    		toggleTue.setChecked(false);
    		toggleWed.setChecked(false);
    		toggleThu.setChecked(false);
    		toggleFri.setChecked(false);
    		toggleSat.setChecked(false);
    		
    		mToggleLayout.getBackground().setAlpha(250);
    	}
    	else{
    		toggleSun.setClickable(true);
    		toggleMon.setClickable(true);
    		toggleTue.setClickable(true);
    		toggleWed.setClickable(true);
    		toggleThu.setClickable(true);
    		toggleFri.setClickable(true);
    		toggleSat.setClickable(true);

    		mToggleLayout.getBackground().setAlpha(50);
    	}
	}
	
	/**
	 * Returns the app's label, or the pkgName argument when the lookup throws
	 * NameNotFoundException.
	 */
	private String getApplicationLabel( String pkgName ) {

		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(mPkgName, 0);
		}
		catch (PackageManager.NameNotFoundException ne) {
			return pkgName;
		}

		return ai.loadLabel(pm).toString();
	}

	/**
	 * Shows a message with a single OK button that does nothing beyond dismissing the dialog.
	 */
	private void alert(String message) {

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.app_name)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null).create().show();
	}
}
