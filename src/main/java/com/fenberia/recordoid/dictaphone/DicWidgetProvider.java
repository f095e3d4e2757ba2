/*
 * Handles the home-screen widget's lifecycle. When the first instance is added, onEnabled sets
 * mEnableWidget to true in the app settings and starts the widget service. When the last is
 * removed, onDisabled sets it to false and stops the service. Each onUpdate binds every instance's
 * button to a PendingIntent that starts the main service. The widget service reads mEnableWidget
 * when it starts, which is why the settings are written before startService.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class DicWidgetProvider extends AppWidgetProvider {
	private final String TAG = "DicWidgetProvider";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the broadcast to onUpdate, onEnabled, onDisabled or onDeleted;
		// this override only adds logging.
		super.onReceive(context, intent);

		String action = intent.getAction();
				
		if (DicDebug.DEBUG) Log.d(TAG, "onReceive" + action);
	}
	
	/**
	 * Performs the same button binding as DicWidgetService.HandleMsg, so both keep the widget's
	 * click target identical.
	 */
	private void prepareWidgetPendingIntent(Context context) {
		if (DicDebug.DEBUG) Log.d(TAG, "prepareWidgetPendingIntent");

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
			    new ComponentName(context.getPackageName(), DicWidgetProvider.class.getName()));

		// An empty id array leaves every widget untouched.
		for (int appWidgetId : appWidgetIds) {
				Intent widgetIntent = new Intent(DicConst.INTENT_ACTION_START_SERVICE);
				widgetIntent.setPackage(context.getPackageName());
				// The same intent and request code 0 for each widget yield one shared
				// PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of creating
				// duplicates.
				PendingIntent pendingNew = PendingIntent.getService(context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				remoteViews.setOnClickPendingIntent(R.id.WidgetButtonId, pendingNew);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (DicDebug.DEBUG) Log.d(TAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		if (DicDebug.DEBUG) Log.d(TAG, "onEnabled");
		super.onEnabled(context);

		// The settings are read, one field is changed, and they are written back. This write comes
		// before startService because the service stops itself when it reads mEnableWidget as
		// false.
		DicAppSettings dicAppSets = new DicAppSettings(context);
		dicAppSets.Internalize();
		dicAppSets.mEnableWidget = true;
		dicAppSets.Externalize();

		Intent serviceIntent = new Intent(DicConst.INTENT_ACTION_START_WIDGET_SERVICE);
		// setPackage limits the action intent to this app's own package, so only its service can
		// receive it.
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
		
	}

	@Override
	public void onDisabled(Context context) {
		if (DicDebug.DEBUG) Log.d(TAG, "onDisabled");
		super.onDisabled(context);
		
		// Writing false first also means that a start arriving later makes the service stop
		// itself.
		DicAppSettings dicAppSets = new DicAppSettings(context);
		dicAppSets.Internalize();
		dicAppSets.mEnableWidget = false;
		dicAppSets.Externalize();

		Intent serviceIntent = new Intent(DicConst.INTENT_ACTION_START_WIDGET_SERVICE);
		serviceIntent.setPackage(context.getPackageName());
		// stopService uses an intent equal to the one in onEnabled, so it matches the service
		// started there.
		context.stopService(serviceIntent);
	}

	
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		if (DicDebug.DEBUG) Log.d(TAG, "onUpdate");
		
		prepareWidgetPendingIntent(context);

	}

	
}
