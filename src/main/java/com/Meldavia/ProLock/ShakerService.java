/*
 * Background service that locks the screen when the device is shaken hard enough. onCreate
 * registers an accelerometer listener and a receiver for screen on and off; the inner Screen
 * receiver removes the sensor listener while the screen is off and registers it again when the
 * screen comes on. Each event reads the divisor and the vibrate flag that MainActivity stores,
 * computes a shake strength and, at most once per second, calls lock, which locks only while
 * MainActivity.Administrator is an active device admin. START_STICKY and an alarm set when the
 * task is removed bring the service back after it is killed.
 */
package com.Meldavia.ProLock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

public class ShakerService extends Service implements SensorEventListener {

	SensorManager sensorManager;
	DevicePolicyManager deviceManger;
	ComponentName compName;
	boolean isActive;
	Context con;
	private long lastUpdate;
	public int senstivity;
	String getsenstivity;
	SharedPreferences prefs;
	Vibrator vibrator;
	boolean getvibrator, viber;
	BroadcastReceiver mReceiver;

	// initlaizing all instances
	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// The service is promoted to the foreground, with an empty notification, only on API 17
		// and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			startForeground(R.string.app_name, new Notification());
			Log.e("", "Service Started forgrounded");

		}
		deviceManger = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		compName = new ComponentName(this, MainActivity.Administrator.class);

		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		isActive = deviceManger.isAdminActive(compName);
		prefs = getSharedPreferences(MainActivity.SHARED,
				Context.MODE_PRIVATE);
		con = getApplicationContext();
		

		
		vibrator = (Vibrator) con.getSystemService(VIBRATOR_SERVICE);

	
		// screen off event
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		mReceiver = new Screen();
		registerReceiver(mReceiver, intentFilter);
		
	}
	// setting start command restart itself
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	// calling intent onto task removed
	@Override
	public void onTaskRemoved(Intent rootIntent) {

		// When the user swipes the app away, a one-shot alarm on the elapsed-realtime clock starts
		// this service again one second later.
		Intent restartService = new Intent(getApplicationContext(),
				this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(
				getApplicationContext(), 1, restartService,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000, restartServicePI);
	}

	public class Screen extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				screenOn();
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				screenOff();

		}
	}
	// ACTION_SCREEN_OFF
	public void screenOff() {

		// No accelerometer events arrive while the screen is off; screenOn registers the listener
		// again.
		sensorManager.unregisterListener(this);
	}
	// ACTION_SCREEN_ON
	public void screenOn() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Sensor Event
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	// Sensor Event
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;

		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			getAccelerometer(event);
		}
	}
	// locking the phone
	public void lock() {
		// Admin state is rechecked on each call because the user can revoke it while the service
		// runs, and lockNow requires an active admin.
		isActive = deviceManger.isAdminActive(compName);
		if (isActive) {
			Log.i("", "called");
			deviceManger.lockNow();

		}
	}
	// unregister sensor event
	@Override
	public void onDestroy() {
		// Both the sensor listener and the screen receiver from onCreate are released here.
		sensorManager.unregisterListener(this);
		unregisterReceiver(mReceiver);
		super.onDestroy();

	}
	// getting accelometer to determine shaked
	private void getAccelerometer(SensorEvent event) {

		// Preferences are read on every event, so slider and vibrate changes made in MainActivity
		// take effect without restarting the service.
		senstivity = prefs.getInt("Sensitivity", 60);
		getvibrator = prefs.getBoolean("getvibrate", false);

		float[] values = event.values;
		// Movement
		float x = values[0];
		float y = values[1];
		float z = values[2];

		// This is the squared magnitude divided by the divisor. At rest (about 9.8
		// m/s²) it is about 96/60 ≈ 1.6. Reaching 5 needs a squared magnitude of 300 (about 17.3
		// m/s²) with divisor 60, and 750 (about 27.4 m/s²) with divisor 150.
		float shakeStrength = (x * x + y * y + z * z) / senstivity;

		long actualTime = System.currentTimeMillis();

		if (shakeStrength >= 5) {
			Log.v("", "SENSITIVITY :" + senstivity);

			// lastUpdate starts at 0, so the first strong shake always passes; later shakes within
			// 1000 ms of the last lock are dropped. For example, after a lock at 5000 ms, a shake
			// at 5600 is ignored and one at 6000 is accepted.
			if (actualTime - lastUpdate < 1000) {
				return;
			}

			lastUpdate = actualTime;
			// check admin enable or not
			isActive = deviceManger.isAdminActive(compName);
			lock();
			if (getvibrator) {
				vibrator.vibrate(50);

			}
		}
	}

}
