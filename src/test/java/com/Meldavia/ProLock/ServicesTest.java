/*
 * Exercises ShakerService and LockHead directly through Robolectric service controllers. Shake
 * tests feed accelerometer readings through the shadow SensorManager and judge the result by the
 * keyguard and vibrator. LockHead tests inspect the single view the service adds to the window
 * manager and drive it with touch events. Admin rights are granted per test, since both services
 * lock only as device admin.
 */
package com.Meldavia.ProLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ServicesTest extends AppTest {

	final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * The shadow sensor manager holds no accelerometer by default, so shaker adds this one before
	 * creating the service, giving it a sensor to listen to.
	 */
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	ShakerService shaker() {
		shadowOf(sensors).addSensor(accelerometer);
		return Robolectric.buildService(ShakerService.class).create().get();
	}

	void shake(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void shakeLocksAsAdmin() {
		makeAdmin();
		prefs.edit().putInt("Sensitivity", 60).commit();
		shaker();
		// By the threshold traced in the next test, 10 on each axis sums to 300, and 300 / 60 = 5
		// is just enough to lock.
		shake(10, 10, 10);
		assertTrue(locked());
	}

	@Test
	public void shakeFollowsThresholdOncePerSecondAndVibrateSetting() throws Exception {
		makeAdmin();
		prefs.edit().putInt("Sensitivity", 150).commit();
		shaker();
		// By the assertion's arithmetic, the squared axes are summed and divided by Sensitivity: 3
		// × 15² = 675 gives 4.5, which is under 5, while 3 × 16² = 768 gives about 5.1 and locks.
		shake(15, 15, 15);
		assertFalse("675 / 150 is under 5", locked());
		shake(16, 16, 16);
		assertTrue(locked());
		assertEquals(0, vibrated());

		// The shadow keyguard stays locked, so it is cleared to see whether the next shake locks
		// again.
		unlock();
		prefs.edit().putBoolean("getvibrate", true).commit();
		shake(16, 16, 16);
		assertFalse("a second lock within a second", locked());
		assertEquals(0, vibrated());

		// A real one-second wait clears the once-per-second gap; with admin removed the shake no
		// longer locks but still vibrates for 50 ms.
		Thread.sleep(1000);
		dpm.removeActiveAdmin(admin);
		shake(16, 16, 16);
		assertFalse("not admin", locked());
		assertEquals(50, vibrated());
	}

	@Test
	public void shakerListensOnlyWhileScreenIsOn() {
		ShakerService service = shaker();
		// Screen-off and screen-on broadcasts reach a receiver the service registers, which drops
		// and restores the sensor listener; destroying the service removes both.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(sensors).hasListener(service));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(sensors).hasListener(service));
		service.onDestroy();
		assertFalse(shadowOf(sensors).hasListener(service));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void removingTheTaskSchedulesARestart() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (Service service : new Service[] { shaker(), Robolectric.buildService(LockHead.class).create().get() }) {
			service.onTaskRemoved(new Intent());
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
			// Each service sets an alarm one second ahead on the elapsed-realtime clock, whose
			// pending intent restarts that same service class.
			assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
			assertEquals(service.getClass().getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
	}

	static List<View> windows(Context context) {
		return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lockHeadShowsIconFollowingIconSize() {
		prefs.edit().putInt("iconsize", 2).commit();
		ServiceController<LockHead> controller = Robolectric.buildService(LockHead.class).create();
		LockHead head = controller.get();
		assertEquals(1, windows(head).size());
		assertEquals(R.drawable.normal, image(head.lock));
		// Changing iconsize without recreating the service swaps the image: 1 is small, 2 normal
		// and 3 large.
		prefs.edit().putInt("iconsize", 3).commit();
		assertEquals(R.drawable.large, image(head.lock));
		prefs.edit().putInt("iconsize", 1).commit();
		assertEquals(R.drawable.small, image(head.lock));
		controller.destroy();
		assertTrue(windows(head).isEmpty());
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void lockHeadTapLocksOnlyAsAdmin() {
		prefs.edit().putBoolean("getvibrate", true).commit();
		LockHead head = Robolectric.buildService(LockHead.class).create().get();
		// A down and an up at the same point make a tap; it locks only as admin and, with
		// vibration stored as on, buzzes for 50 ms.
		touch(head.lock, MotionEvent.ACTION_DOWN, 5, 105);
		touch(head.lock, MotionEvent.ACTION_UP, 5, 105);
		assertFalse(locked());
		makeAdmin();
		touch(head.lock, MotionEvent.ACTION_DOWN, 5, 105);
		touch(head.lock, MotionEvent.ACTION_UP, 5, 105);
		assertTrue(locked());
		assertEquals(50, vibrated());
	}

	@Test
	public void lockHeadDragMovesAndSnapsToNearestEdge() throws Exception {
		makeAdmin();
		LockHead head = Robolectric.buildService(LockHead.class).create().get();
		ShadowLooper.idleMainLooper();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.lock.getLayoutParams();
		int width = head.getResources().getDisplayMetrics().widthPixels;
		touch(head.lock, MotionEvent.ACTION_DOWN, 5, 105);
		// The icon moves by the finger's offset: x becomes 0 + (width − 20 − 5) = width − 25, and
		// y becomes 100 + 100 = 200, which puts the icon's start at (0, 100).
		touch(head.lock, MotionEvent.ACTION_MOVE, width - 20, 205);
		assertEquals(width - 25, params.x);
		assertEquals(200, params.y);
		Thread.sleep(150);
		// On release the icon snaps to the nearer edge, here the right one, so x becomes width
		// minus the icon's width, and this release does not lock.
		touch(head.lock, MotionEvent.ACTION_UP, width - 20, 205);
		assertEquals(width - head.lock.getWidth(), params.x);
		assertFalse("a drag is not a tap", locked());

		touch(head.lock, MotionEvent.ACTION_DOWN, width - 20, 205);
		// Dragging back to x 60 leaves the icon nearer the left edge, so the release snaps x to 0,
		// while y, which did not move, stays 200.
		touch(head.lock, MotionEvent.ACTION_MOVE, 60, 205);
		touch(head.lock, MotionEvent.ACTION_UP, 60, 205);
		assertEquals(0, params.x);
		assertEquals(200, params.y);
	}
}
