/*
 * Checks the app's broadcast receivers. The manifest must declare the admin and widget receivers
 * the way the system needs them, and the admin receiver toasts on enable and disable. Boot starts
 * the overlay and shake services stored as on, but only while the app is a device admin. A widget
 * tap locks the screen only as admin.
 */
package com.Meldavia.ProLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ReceiversTest extends AppTest {

	/**
	 * Queries the manifest receivers in this package for the action and insists on exactly one;
	 * GET_META_DATA lets DeviceAdminInfo read the declared policy list.
	 */
	ResolveInfo receiver(String action) {
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(
				new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void adminReceiverForceLocksAndToasts() throws Exception {
		ResolveInfo info = receiver(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, info.activityInfo.permission);
		assertTrue(new DeviceAdminInfo(app, info).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));

		MainActivity.Administrator administrator = new MainActivity.Administrator();
		administrator.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		assertEquals("Device administration : (Enabled)", ShadowToast.getTextOfLatestToast());
		assertEquals("Deactivate Lock Pro!!", administrator.onDisableRequested(app, new Intent()));
		administrator.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		assertEquals("Device administration : (Disable)", ShadowToast.getTextOfLatestToast());
	}

	void boot(String action) {
		app.sendBroadcast(new Intent(action));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// test looks for started services.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bootStartsEnabledServicesAsAdmin() {
		makeAdmin();
		prefs.edit().putBoolean("Overlay", true).putBoolean("ShakeLock", true).commit();
		boot(Intent.ACTION_BOOT_COMPLETED);
		// LockHead is started before ShakerService, and started reads them back in that order.
		assertEquals(LockHead.class.getName(), started());
		assertEquals(ShakerService.class.getName(), started());
		assertEquals("shakelock started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootStartsNothingWhenNotAdminOrOtherwise() {
		prefs.edit().putBoolean("Overlay", true).putBoolean("ShakeLock", true).commit();
		boot(Intent.ACTION_BOOT_COMPLETED);
		assertNull(started());

		makeAdmin();
		prefs.edit().putBoolean("Overlay", false).commit();
		boot(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(ShakerService.class.getName(), started());
		// With the overlay off only ShakerService starts; the second null rules out a LockHead
		// start.
		assertNull(started());

		// Admin rights and the shake flag are still set here, so the screen-on action alone is why
		// nothing starts.
		new IntentReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(started());
	}

	@Test
	public void widgetClickLocksAsAdminElseToasts() {
		assertEquals(MyWidgetProvider.class.getName(), receiver(AppWidgetManager.ACTION_APPWIDGET_UPDATE).activityInfo.name);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);

		// The looper is idled so that whatever the click posted is handled before the checks;
		// without admin the keyguard stays unlocked and a toast asks for activation.
		widgets.getViewFor(id).findViewById(R.id.widgetbutton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(locked());
		assertEquals("Please Activate the Lock Pro", ShadowToast.getTextOfLatestToast());

		makeAdmin();
		widgets.getViewFor(id).findViewById(R.id.widgetbutton).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(locked());
	}
}
