/*
 * Home-screen widget whose button locks the device at once. onUpdate binds the button to a
 * broadcast that comes back to this provider with the action "lock". On each broadcast, onReceive
 * checks whether MainActivity.Administrator is an active device admin: if so it locks the screen,
 * and if not it shows a toast asking the user to activate.
 */
package com.Meldavia.ProLock;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

public class MyWidgetProvider extends AppWidgetProvider {
	public static final String ACTION_CLICKED = "lock";

	DevicePolicyManager deviceManger;
	ComponentName compName;
	boolean isActive, isActiveOverlay;



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Intent intent = new Intent(context, MyWidgetProvider.class);
		intent.setAction(ACTION_CLICKED);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		views.setOnClickPendingIntent(R.id.widgetbutton, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, views);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The admin state is looked up on every broadcast, so a grant or revoke made in the app or
		// in system settings takes effect on the next tap.
		deviceManger = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		compName = new ComponentName(context, MainActivity.Administrator.class);
		isActive = deviceManger.isAdminActive(compName);

		// The base class still dispatches the standard widget broadcasts, such as the one that
		// leads to onUpdate.
		super.onReceive(context, intent);
		if (intent.getAction().equals(ACTION_CLICKED)) {

			if (isActive)
				deviceManger.lockNow();

			else
				Toast.makeText(context, "Please Activate the Lock Pro",
						Toast.LENGTH_LONG).show();

		}

	}
	
}
