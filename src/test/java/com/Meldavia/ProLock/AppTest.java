package com.Meldavia.ProLock;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app's tests share: the app, its preferences and the system services it locks through. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE);
	final ComponentName admin = new ComponentName(app, MainActivity.Administrator.class);
	final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	void makeAdmin() {
		shadowOf(dpm).setActiveAdmin(admin);
	}

	/** The class name of the next service the app started, or null when it started none. */
	String started() {
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	String stopped() {
		return shadowOf(app).getNextStoppedService().getComponent().getClassName();
	}

	boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	void unlock() {
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
	}

	long vibrated() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Lists the given services as running, as ActivityManager reports them to the app. */
	void running(Class<?>... services) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (Class<?> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, service);
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
