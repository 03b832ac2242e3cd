/*
 * Drives MainActivity through Robolectric and checks what each button does to the screen, the
 * stored preferences, admin state and the services. Tests seed admin rights, running services or
 * preferences before launch, because the activity reads them on resume. Activate gates everything:
 * without admin rights the toggles stay disabled. Shake lock then gates the seekbar and vibrate
 * buttons, and the overlay gates the size button.
 */
package com.Meldavia.ProLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	MainActivity launch() {
		// setup runs create, start, post-create, resume and visible, so onResume has already read
		// admin state and preferences when the test continues.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Moves the seekbar by the given number of steps as a user's arrow keys do. */
	void move(int steps) {
		// The sign picks the arrow and its size the number of presses, so zero presses nothing;
		// presses beyond either end leave the bar at its limit.
		int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		for (int i = 0; i < Math.abs(steps); i++)
			activity.seekbar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	@Test
	public void opensGreyedWhenNotAdmin() {
		// The flag is stored as on, yet without admin rights the activity must still show shake
		// lock as off.
		prefs.edit().putBoolean("ShakeLock", true).commit();
		launch();
		assertEquals(22, app.getApplicationInfo().targetSdkVersion);
		assertTrue(activity.findViewById(R.id.adViews) instanceof AdView);
		assertFalse(activity.ShakeLock);
		assertEquals(R.drawable.active, drawn(activity.activate));
		assertEquals(Color.parseColor("#778899"), activity.shakelock_text.getCurrentTextColor());
		assertFalse(activity.shakelock.isEnabled() || activity.overlay.isEnabled() || activity.vibrate.isEnabled()
				|| activity.size.isEnabled() || activity.seekbar.isEnabled());
		controller.pause().stop().destroy();
	}

	@Test
	public void activateAsksForAdminThenEnablesToggles() {
		launch();
		// Without admin rights the click asks the system for them through an activity started for
		// result, naming the app's admin receiver.
		click(R.id.activate);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertTrue(request.intent.hasExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

		// Granting admin and then cycling pause and resume takes the place of returning from the
		// system screen; onResume then enables the toggles.
		makeAdmin();
		controller.pause().resume();
		assertTrue(activity.shakelock.isEnabled() && activity.overlay.isEnabled());
		assertEquals(R.drawable.deactive, drawn(activity.activate));
		assertEquals(Color.BLACK, activity.shakelock_text.getCurrentTextColor());
	}

	@Test
	public void deactivateRemovesAdminStopsServicesAndResetsFlags() {
		makeAdmin();
		// Both services are reported as running, and every preference is set away from its reset
		// value so that each reset below shows.
		running(ShakerService.class, LockHead.class);
		prefs.edit().putBoolean("ShakeLock", true).putBoolean("Overlay", true).putBoolean("getvibrate", true)
				.putInt("iconsize", 3).putInt("Sensitivity", 100).commit();
		launch();
		click(R.id.activate);
		assertFalse(dpm.isAdminActive(admin));
		// stopped reads stops in order, so ShakerService must be stopped before LockHead.
		assertEquals(ShakerService.class.getName(), stopped());
		assertEquals(LockHead.class.getName(), stopped());
		assertFalse(prefs.getBoolean("ShakeLock", true) || prefs.getBoolean("Overlay", true)
				|| prefs.getBoolean("getvibrate", true));
		assertEquals(1, prefs.getInt("iconsize", 0));
		// Sensitivity 60 is what step 10 stores, by the seekbar figures traced below.
		assertEquals(60, prefs.getInt("Sensitivity", 0));
		assertFalse(activity.shakelock.isEnabled() || activity.seekbar.isEnabled() || activity.size.isEnabled());
		assertEquals(R.drawable.active, drawn(activity.activate));
	}

	@Test
	public void shakeLockToggleStartsAndStopsService() {
		makeAdmin();
		launch();
		click(R.id.shakelock);
		assertEquals(ShakerService.class.getName(), started());
		assertTrue(activity.seekbar.isEnabled() && activity.vibrate.isEnabled());
		assertTrue(prefs.getBoolean("ShakeLock", false));
		assertEquals(R.drawable.on, drawn(activity.shakelock));

		click(R.id.shakelock);
		assertEquals(ShakerService.class.getName(), stopped());
		assertFalse(activity.seekbar.isEnabled() || activity.vibrate.isEnabled());
		assertFalse(prefs.getBoolean("ShakeLock", true));
		assertEquals(R.drawable.off, drawn(activity.shakelock));
	}

	@Test
	public void seekbarMoveStoresStepAndSensitivity() {
		makeAdmin();
		launch();
		// Shake lock goes on first, because without it the seekbar stays disabled.
		click(R.id.shakelock);
		// From progress 0 (step 1), four right presses reach progress 4, which is shown and stored
		// as step 5. The stored sensitivity fits 160 minus 10 times the step: step 5 gives 110,
		// the clamped top step 10 gives 60, and the clamped bottom step 1 gives 150.
		move(4);
		assertEquals("5", activity.sensitivty_text.getText().toString());
		assertEquals(5, prefs.getInt("seekbarValue", 0));
		assertEquals(110, prefs.getInt("Sensitivity", 0));
		move(20);
		assertEquals(10, prefs.getInt("seekbarValue", 0));
		assertEquals(60, prefs.getInt("Sensitivity", 0));
		move(-20);
		assertEquals(1, prefs.getInt("seekbarValue", 0));
		assertEquals(150, prefs.getInt("Sensitivity", 0));
	}

	@Test
	public void vibrateToggleStoresAndVibrates() {
		makeAdmin();
		launch();
		// Shake lock goes on first, since the vibrate button is only enabled while it is on.
		click(R.id.shakelock);
		click(R.id.viberator);
		assertTrue(prefs.getBoolean("getvibrate", false));
		assertEquals(50, vibrated());
		assertEquals(R.drawable.vibe_on, drawn(activity.vibrate));
		click(R.id.viberator);
		assertFalse(prefs.getBoolean("getvibrate", true));
		assertEquals(R.drawable.vibe_off, drawn(activity.vibrate));
	}

	@Test
	public void overlayToggleStartsLockHeadAndResetsSize() {
		makeAdmin();
		launch();
		click(R.id.overlay);
		assertEquals(LockHead.class.getName(), started());
		assertTrue(activity.size.isEnabled());
		assertTrue(prefs.getBoolean("Overlay", false));
		// One size click takes iconsize from 1 to 2, so the reset to 1 asserted below is a real
		// change.
		click(R.id.size);

		click(R.id.overlay);
		assertEquals(LockHead.class.getName(), stopped());
		assertFalse(activity.size.isEnabled());
		assertFalse(prefs.getBoolean("Overlay", true));
		assertEquals(1, prefs.getInt("iconsize", 0));
	}

	@Test
	public void sizeCyclesOneTwoThree() {
		makeAdmin();
		launch();
		click(R.id.overlay);
		int[] images = { R.drawable.size_normal, R.drawable.size_large, R.drawable.size_small };
		for (int i = 0; i < 3; i++) {
			click(R.id.size);
			// Sizes advance 1, 2, 3 and back to 1: (i + 1) % 3 + 1 gives 2, 3 and 1 for i = 0, 1
			// and 2, drawn as normal, large and small.
			assertEquals((i + 1) % 3 + 1, prefs.getInt("iconsize", 0));
			assertEquals(images[i], drawn(activity.size));
		}
	}

	@Test
	public void resumeShowsRunningServicesWithStoredValues() {
		makeAdmin();
		running(ShakerService.class, LockHead.class);
		// Progress counts from 0, so a stored step of 5 shows as progress 4; the last check
		// confirms that resume leaves the stored step at 5.
		prefs.edit().putInt("seekbarValue", 5).putBoolean("getvibrate", true).putInt("iconsize", 3).commit();
		launch();
		assertEquals(R.drawable.on, drawn(activity.shakelock));
		assertEquals(R.drawable.on, drawn(activity.overlay));
		assertEquals(4, activity.seekbar.getProgress());
		assertEquals("5", activity.sensitivty_text.getText().toString());
		assertEquals(R.drawable.vibe_on, drawn(activity.vibrate));
		assertEquals(R.drawable.size_large, drawn(activity.size));
		assertTrue(activity.seekbar.isEnabled() && activity.size.isEnabled());
		assertEquals(5, prefs.getInt("seekbarValue", 0));
	}

	@Test
	public void moreAppsOpensDeveloperPage() {
		launch();
		click(R.id.playStore);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/developer"));
	}

	@Test
	public void shareOffersChooserOrToastsWhenNoneCanShare() {
		launch();
		click(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.Meldavia.ProLock"));

		// With checkActivities on, Robolectric refuses to start an activity that no package
		// resolves, so this share fails and the activity must answer with a toast.
		shadowOf(app).checkActivities(true);
		click(R.id.share);
		assertEquals("No Sharing application Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackMailIsPinnedToGmail() {
		launch();
		shadowOf(app).checkActivities(true);
		click(R.id.feedback);
		assertEquals("No Mail application Found", ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		// Two handlers resolve the plain/text send, another mail package first and Gmail second;
		// the started intent naming Gmail shows that the activity picks Gmail out of the list
		// rather than taking the first entry.
		Intent mail = new Intent(Intent.ACTION_SEND).setType("plain/text");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, activityInfo("com.other.mail", "Compose"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, activityInfo("com.google.android.gm", "Compose"));
		click(R.id.feedback);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.gm", intent.getComponent().getPackageName());
		assertEquals("FEEDBACK", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback@mail.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	static ResolveInfo activityInfo(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void uninstallShowsHelp() {
		launch();
		click(R.id.uninstall);
		assertEquals("How to uninstall", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
