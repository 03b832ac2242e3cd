/*
 * Settings screen for a screen-lock app. It asks the user to make the nested Administrator
 * receiver a device admin, and only while that admin is active does it let the user start and stop
 * ShakerService (shake to lock) and LockHead. The shake, overlay, vibrate, slider and size
 * controls write their state into the shared "preferences" file through one editor, and
 * ShakerService reads the divisor and vibrate values from that same file. onResume rebuilds the
 * controls from the live admin state and from whether each service is actually running. The rest
 * of the screen holds an ad banner, share and feedback intents, and an uninstall help dialog.
 */
package com.Meldavia.ProLock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Name of the preferences file; ShakerService opens the same name, so the keys written here
	 * are the ones the service reads.
	 */
	public static final String SHARED = "preferences";
	/**
	 * Must equal ShakerService's fully qualified class name, because isMyServiceRunning compares
	 * it with the class names of running services; renaming the class without changing this string
	 * makes the screen treat the service as stopped.
	 */
	final String SHAKELOCK_SERVICE = "com.Meldavia.ProLock.ShakerService";
	/**
	 * Same rule as above, for the LockHead service class.
	 */
	final String OVERLAY_SERVICE = "com.Meldavia.ProLock.LockHead";
	final int RESULT_ENABLE = 0;
	DevicePolicyManager deviceManger;
	ComponentName compName;
	Intent manager;

	/**
	 * These two fields track whether each service was switched on from this screen;
	 * EnableShakeLock and EnableOverlay branch on them to decide between start and stop.
	 */
	boolean Overlay = false;
	boolean ShakeLock = false;

	boolean isOverlayOn = false;
	boolean isShakelockOn = false;
	boolean getvibrate = false;
	Vibrator viberate;

	/**
	 * Sensitivity is the divisor stored for ShakerService (60 to 150 from the slider), while
	 * seekbarValue is the 1-based slider step that produced it.
	 */
	int Sensitivity;
	boolean admin = true;
	boolean checkshakelock=false;
	// widgets
	TextView shakelock_text, overlay_text, chooseSensitivty_text,
			sensitivty_text, vibrator_text, lockSize;
	Button activate, shakelock, overlay, uninstall, vibrate, size, feedback,
			share, getMore;

	// Seekbar
	SeekBar seekbar;
	int seekbarValue, iconsize;

	// preferences
	SharedPreferences prefs;
	/**
	 * One editor serves every write in this class, so any commit also writes all puts staged
	 * before it, including puts made by another method.
	 */
	SharedPreferences.Editor editor;

	boolean isActivated = false;

	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initialize();
		getSavedValues();

		mAdView = (AdView) findViewById(R.id.adViews);
		mAdView.setAdListener(new AdListener() {
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	/**
	 * Activate first draws both toggles as off, and then each service found running is drawn back
	 * as on, so the order of these calls matters. The slider is set to seekbarValue - 1 because
	 * onProgressChanged adds 1 to the raw progress: a stored 4 puts the thumb at progress 3.
	 */
	@Override
	protected void onResume() {
		mAdView.resume();
		getSavedValues();
		// The system's admin state replaces the stored isActivated that getSavedValues just read,
		// so revoking admin in system settings is reflected when the screen resumes.
		isActivated = deviceManger.isAdminActive(compName);
		if (isActivated) {
			Activate();
			if (isMyServiceRunning(getApplicationContext(), SHAKELOCK_SERVICE)) {
				shakelock.setBackgroundResource(R.drawable.on);
				seekbar.setEnabled(true);
				seekbar.setProgress(seekbarValue - 1);
				Log.e("", "SEEKBAR  VALUE :" + seekbarValue);
				sensitivty_text.setText(String.valueOf(seekbarValue));
				vibrate.setEnabled(true);
				vibrate.setBackgroundResource(R.drawable.vibe_off);
				if (getvibrate)
					vibrate.setBackgroundResource(R.drawable.vibe_on);

			}
			if (isMyServiceRunning(getApplicationContext(), OVERLAY_SERVICE)) {
				size.setEnabled(true);
				overlay.setBackgroundResource(R.drawable.on);
				// Sizes 1, 2 and 3 map to the small, normal and large drawables; any other value
				// leaves the size button's drawable as it was.
				iconsize = prefs.getInt("iconsize", 1);
				if (iconsize == 1)
					size.setBackgroundResource(R.drawable.size_small);
				if (iconsize == 2)
					size.setBackgroundResource(R.drawable.size_normal);
				if (iconsize == 3)
					size.setBackgroundResource(R.drawable.size_large);
				if (getvibrate)
					vibrate.setBackgroundResource(R.drawable.vibe_on);

			}
		} else
			Deactivate();
		super.onResume();

	}

	void getSavedValues() {

		// A flag whose service is no longer running reads as off, as its toggle shows.
		ShakeLock = prefs.getBoolean("ShakeLock", false)
				&& isMyServiceRunning(getApplicationContext(), SHAKELOCK_SERVICE);
		Log.v("", "shakelock	value "+ShakeLock);
		isActivated = prefs.getBoolean("isActivated", false);
		Overlay = prefs.getBoolean("Overlay", false)
				&& isMyServiceRunning(getApplicationContext(), OVERLAY_SERVICE);
		getvibrate = prefs.getBoolean("getvibrate", false);
		Sensitivity = prefs.getInt("Sensitivity", 100);
		seekbarValue = prefs.getInt("seekbarValue", 1);
		iconsize = prefs.getInt("iconsize", 1);

	}

	/**
	 * Must run before getSavedValues and onResume, because it creates the prefs, editor,
	 * deviceManger and compName they use. The slider starts disabled and is enabled only while
	 * shake lock is on.
	 */
	void initialize() {

		// TEXT VIEWS
		shakelock_text = (TextView) findViewById(R.id.text_shakelock);
		overlay_text = (TextView) findViewById(R.id.text_overlay);
		chooseSensitivty_text = (TextView) findViewById(R.id.text_chooseSensitivity);
		sensitivty_text = (TextView) findViewById(R.id.text_sensitivity);
		vibrator_text = (TextView) findViewById(R.id.text_vibrator);
		lockSize = (TextView) findViewById(R.id.text_lockSize);

		// BUTTONS
		activate = (Button) findViewById(R.id.activate);
		shakelock = (Button) findViewById(R.id.shakelock);
		overlay = (Button) findViewById(R.id.overlay);
		vibrate = (Button) findViewById(R.id.viberator);
		size = (Button) findViewById(R.id.size);

		feedback = (Button) findViewById(R.id.feedback);
		share = (Button) findViewById(R.id.share);
		uninstall = (Button) findViewById(R.id.uninstall);
		getMore = (Button) findViewById(R.id.playStore);
		// BUTTON-->ONCLICK
		activate.setOnClickListener(this);
		shakelock.setOnClickListener(this);
		overlay.setOnClickListener(this);
		vibrate.setOnClickListener(this);
		size.setOnClickListener(this);
		feedback.setOnClickListener(this);
		share.setOnClickListener(this);
		uninstall.setOnClickListener(this);
		getMore.setOnClickListener(this);
		// SEEKBAR
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		seekbar.setOnSeekBarChangeListener(this);
		seekbar.setEnabled(false);

		// PREFERENCES
		prefs = getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		editor = prefs.edit();

		// INITIALIZE DEVICE POLICY
		deviceManger = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The device admin request and the admin checks are tied to this component.
		compName = new ComponentName(this, Administrator.class);

		viberate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	}

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Only prepares the screen: the labels turn black and both toggles are enabled but drawn as
	 * off. It starts no service, so onResume redraws whatever is running.
	 */
	void Activate() {
		Log.v("", "Activate Called");
		shakelock_text.setTextColor(Color.BLACK);
		overlay_text.setTextColor(Color.BLACK);
		chooseSensitivty_text.setTextColor(Color.BLACK);
		sensitivty_text.setTextColor(Color.BLACK);
		vibrator_text.setTextColor(Color.BLACK);
		lockSize.setTextColor(Color.BLACK);
		shakelock.setEnabled(true);

		overlay.setEnabled(true);
		activate.setBackgroundResource(R.drawable.deactive);
		shakelock.setBackgroundResource(R.drawable.off);
		overlay.setBackgroundResource(R.drawable.off);

	}

	/**
	 * Stops whichever services are running, greys out the controls and resets the stored state.
	 * Most writes wait for the single commit at the end; saveIconSize commits earlier through the
	 * shared editor.
	 */
	void Deactivate() {
		Log.v("", "Deactivate Called");
		activate.setBackgroundResource(R.drawable.active);
		shakelock.setBackgroundResource(R.drawable.disable);
		overlay.setBackgroundResource(R.drawable.disable);
		vibrate.setBackgroundResource(R.drawable.vibe_disable);
		size.setBackgroundResource(R.drawable.size_diisable);
		shakelock_text.setTextColor(Color.parseColor("#778899"));
		overlay_text.setTextColor(Color.parseColor("#778899"));
		chooseSensitivty_text.setTextColor(Color.parseColor("#778899"));
		sensitivty_text.setTextColor(Color.parseColor("#778899"));

		shakelock.setEnabled(false);
		overlay.setEnabled(false);
		vibrate.setEnabled(false);
		if (isMyServiceRunning(getApplicationContext(), SHAKELOCK_SERVICE)) {
			Intent in = new Intent(getApplicationContext(), ShakerService.class);
			stopService(in);
			editor.putBoolean("ShakeLock", false);
			seekbar.setEnabled(false);
			seekbar.setProgress(0);
			sensitivty_text.setText(String.valueOf('1'));
			ShakeLock = false;

		}
		if (isMyServiceRunning(getApplicationContext(), OVERLAY_SERVICE)) {
			Intent in = new Intent(getApplicationContext(), LockHead.class);
			stopService(in);
			size.setBackgroundResource(R.drawable.size_diisable);
			size.setEnabled(false);
			saveIconSize(1);
			Log.i("", "iconsize while deactivationg :"
					+ prefs.getInt("iconsize", 100));
			editor.putBoolean("Overlay", false);
			Overlay = false;

		}

		editor.putBoolean("isActivated", false);
		editor.putBoolean("getvibrate", false);
		// 60 is the divisor for slider step 10, and it is also the value ShakerService falls back
		// to when the key is missing.
		editor.putInt("Sensitivity", 60);
		editor.commit();
		isActivated = false;
		getvibrate = false;

	}

	// CHECK ANY SERVICE RUNNING OR NOT
	public static boolean isMyServiceRunning(Context context, String servicename) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (servicename.equals(service.service.getClassName())) {
				Log.d("", "" + service.service.getClassName());
				return true;
			}

		}
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.activate:
			// admin
			if (!isActivated) {

				// The system shows its own confirmation screen; when it closes, onResume rechecks
				// isAdminActive and redraws the controls.
				Intent intent = new Intent(
						DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						compName);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
						"This is require by the application to do its job. Application is just asking for the permission to lock the screen.");
				startActivityForResult(intent, RESULT_ENABLE);

			} else {
				// Admin rights are dropped first; Deactivate then stops the services, which check
				// isAdminActive before they lock anyway.
				deviceManger.removeActiveAdmin(compName);
				Deactivate();
				isActivated = false;
			}
			break;

		// VIBERATOR
		case R.id.viberator:

			if (!getvibrate) {
				vibrate.setBackgroundResource(R.drawable.vibe_on);
				viberate.vibrate(50);
				editor.putBoolean("getvibrate", true);
				editor.commit();
				getvibrate = true;
			} else {
				vibrate.setBackgroundResource(R.drawable.vibe_off);
				editor.putBoolean("getvibrate", false);
				editor.commit();
				getvibrate = false;
			}

			break;

		// WHEN CLICKED ON SHAKE LOCK
		case R.id.shakelock:
			EnableShakeLock();
			break;
		// ENABLING OVER LAY
		case R.id.overlay:
			EnableOverlay();
			break;

		// WHEN CLICKED ON OVERLAY SIZE
		case R.id.size:
			// The size is re-read from preferences, and saveIconSize does not change the iconsize
			// field, so only one of the three checks matches: 1 becomes 2, 2 becomes 3 and 3
			// becomes 1.
			iconsize = prefs.getInt("iconsize", 1);
			Log.v("", "iconsize :" + iconsize);
			if (iconsize == 1) {
				size.setBackgroundResource(R.drawable.size_normal);
				saveIconSize(2);
			}
			if (iconsize == 2) {
				size.setBackgroundResource(R.drawable.size_large);
				saveIconSize(3);
			}
			if (iconsize == 3) {
				size.setBackgroundResource(R.drawable.size_small);
				saveIconSize(1);
			}
			break;

		case R.id.playStore:
			String url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setData(Uri.parse(url));
			startActivity(in);
			break;

		case R.id.share:
			share();
			break;

		case R.id.feedback:
			String to[] = { "feedback@mail.example" };
			shareToGMail(to, "FEEDBACK", null);
			break;

		case R.id.uninstall:
			showPopup(this, "How to uninstall",
					"To uninstall Lock Pro, you need to deactivate it, from here. Or you can deactivate it, from settings > security > Device administrators > LockPro (Uncheck  it) and uninstall  normally.");
			break;

		default:
			break;
		}

	}

	/**
	 * Switches on the ShakeLock field. Turning on starts ShakerService and enables the slider and
	 * the vibrate button; turning off stops it, resets the slider to progress 0 with label 1, and
	 * disables vibrate.
	 */
	void EnableShakeLock() {

		if (!ShakeLock) {
			vibrate.setEnabled(true);
			vibrate.setBackgroundResource(R.drawable.vibe_off);
			if (getvibrate)
				vibrate.setBackgroundResource(R.drawable.vibe_on);
			// Tracking motions
			startService(new Intent(getApplicationContext(),
					ShakerService.class));
			seekbar.setEnabled(true);
			shakelock.setBackgroundResource(R.drawable.on);
			ShakeLock = true;
			editor.putBoolean("ShakeLock", true);
			editor.commit();

		} else {
			// Stopping Shake service
			stopService(new Intent(getApplicationContext(),
					ShakerService.class));
			seekbar.setEnabled(false);
			seekbar.setProgress(0);
			sensitivty_text.setText(String.valueOf('1'));
			seekbar.setEnabled(false);
			shakelock.setBackgroundResource(R.drawable.off);
			editor.putBoolean("ShakeLock", false);
			vibrate.setEnabled(false);
			vibrate.setBackgroundResource(R.drawable.vibe_disable);
			ShakeLock = false;
			// The vibrate preference keeps the user's choice, so it applies again the next time
			// shake lock is turned on.
			if (getvibrate) {
				editor.putBoolean("getvibrate", true);
				getvibrate = true;
			}
			editor.commit();

		}
	}

	public void share() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@mail.example" });

		intent.putExtra(
				Intent.EXTRA_TEXT,
				"Keep Loving Example Apps!!!\nI am using ProLock App:\n https://play.google.com/store/apps/details?id=com.Meldavia.ProLock");
		try {
			startActivity(Intent.createChooser(intent, "Share this app"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					"No Sharing application Found", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Turning on shows the small size; turning off resets the stored size to 1, so the next start
	 * matches that drawable.
	 */
	void EnableOverlay() {
		if (!Overlay) {

			// popup window
			startService(new Intent(getApplicationContext(), LockHead.class));
			size.setEnabled(true);
			overlay.setBackgroundResource(R.drawable.on);
			size.setBackgroundResource(R.drawable.size_small);
			editor.putBoolean("Overlay", true);
			Overlay = true;
			editor.commit();
		} else {
			stopService(new Intent(getApplicationContext(), LockHead.class));
			size.setEnabled(false);
			size.setBackgroundResource(R.drawable.size_diisable);
			overlay.setBackgroundResource(R.drawable.off);
			editor.putBoolean("Overlay", false);
			Overlay = false;
			saveIconSize(1);
			editor.commit();

		}
	}

	/**
	 * Only user drags are saved, so setProgress calls from onResume and EnableShakeLock never
	 * overwrite the stored value. Progress is 0-based: a drag to 2 saves seekbarValue 3, and
	 * saveSensitivity turns that into the divisor 130.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		progress = progress + 1;
		if (fromUser) {
			Log.e("", "PROGRESS VALUE :" + progress);
			sensitivty_text.setText(String.valueOf(progress));

			editor.putInt("seekbarValue", progress);
			editor.commit();
			saveSensitivity(progress);

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Device admin receiver named in the admin request. It shows toasts on enable and disable, and
	 * it returns the warning text the system displays when the user asks to disable admin.
	 */
	public static class Administrator extends DeviceAdminReceiver {
		void showToast(Context context, CharSequence msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEnabled(Context context, Intent intent) {
			showToast(context, "Device administration : (Enabled)");
			super.onEnabled(context, intent);
		}

		@Override
		public CharSequence onDisableRequested(Context context, Intent intent) {

			super.onDisableRequested(context, intent);
			return "Deactivate Lock Pro!!";
		}

		@Override
		public void onDisabled(Context context, Intent intent) {
			showToast(context, "Device administration : (Disable)");
			super.onDisabled(context, intent);
		}
	}

	void saveIconSize(int value) {
		editor.putInt("iconsize", value);
		editor.commit();
	}

	void showPopup(Context context, String title, String message) {

		new AlertDialog.Builder(context).setTitle(title).setMessage(message)

		.setPositiveButton(android.R.string.ok, null).show();

	}

	/**
	 * Pins the email intent to the last resolved activity whose package ends in ".gm" or whose
	 * name contains "gmail". With no match, the intent is sent unpinned and the system picks the
	 * handler.
	 */
	public void shareToGMail(String[] to, String subject, String content) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent,
				0);
		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase(Locale.ENGLISH)
							.contains("gmail"))
				best = info;
		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);
		// If no activity can handle the intent, the exception is caught and a toast is shown in
		// place of a crash.
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					"No Mail application Found", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Maps slider steps 1 to 10 onto divisors from 150 down to 60, 10 apart. A smaller divisor
	 * lets a weaker shake reach ShakerService's threshold of 5, so higher steps are more
	 * sensitive; for example, step 4 stores 120.
	 */
	void saveSensitivity(int v) {

		int divisor = 0;
		if (v == 1)
			divisor = 150;
		if (v == 2)
			divisor = 140;
		if (v == 3)
			divisor = 130;
		if (v == 4)
			divisor = 120;
		if (v == 5)
			divisor = 110;
		if (v == 6)
			divisor = 100;
		if (v == 7)
			divisor = 90;
		if (v == 8)
			divisor = 80;
		if (v == 9)
			divisor = 70;
		if (v == 10)
			divisor = 60;

		editor.putInt("Sensitivity", divisor);
		editor.commit();
	}

}
