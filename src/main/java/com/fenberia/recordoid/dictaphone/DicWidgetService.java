/*
 * Keeps widget buttons bound while widgets are enabled. On its first start it reads mEnableWidget
 * from the app settings and stops itself if the flag is false. Otherwise it registers a receiver
 * for configuration-change broadcasts, and each broadcast calls HandleMsg to rebind every widget's
 * button to a PendingIntent that starts the main service. mIsRunning makes later starts return
 * early, so the receiver is registered once per service instance, and onDestroy unregisters it.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

public class DicWidgetService extends Service {
	private static String TAG = "DicWidgetService";
	
    /**
     * Created and registered in onStart; it stays null if onStart returns before that step.
     */
    DicWidgetServiceReceiver mDicWidgetServiceReceiver = null;
    IntentFilter mIntentFilter = null;
    /**
     * Set only after the receiver is registered, so a start that stopped the service for a
     * disabled widget leaves this false.
     */
    boolean mIsRunning = false;

    
    public void HandleMsg() {
        if (DicDebug.DEBUG) Log.w(TAG, "^^^^HandleMsg");

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
			    new ComponentName(this.getPackageName(), DicWidgetProvider.class.getName()));

		for (int appWidgetId : appWidgetIds) {
				Intent widgetIntent = new Intent(DicConst.INTENT_ACTION_START_SERVICE);
				widgetIntent.setPackage(this.getPackageName());
				// Request code 0 and an identical intent give every widget the same PendingIntent,
				// with FLAG_UPDATE_CURRENT reusing it.
				PendingIntent pendingNew = PendingIntent.getService(this, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_layout);
				remoteViews.setOnClickPendingIntent(R.id.WidgetButtonId, pendingNew);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		
  	  }

	
	@Override
	public IBinder onBind(Intent intent) {
        if (DicDebug.DEBUG) Log.w(TAG, "^^^^onBind");
		
		return null;
	}

	
	/**
	 * onReceive needs mObserver, which only the one-argument constructor sets; onStart uses that
	 * constructor.
	 */
	public class DicWidgetServiceReceiver extends BroadcastReceiver {
	    private DicWidgetService mObserver = null;

	    public DicWidgetServiceReceiver() {
	    }

	    public DicWidgetServiceReceiver(DicWidgetService observer) {
	        mObserver = observer;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        
	        
	        mObserver.HandleMsg();
	        
	    }
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
        if (DicDebug.DEBUG) Log.w(TAG, "^^^^onStart");
        
        // Every startService call arrives here, so this check stops a second registration of the
        // receiver.
        if (mIsRunning == true) {
            if (DicDebug.DEBUG) Log.w(TAG, "^^^^is running");
            return;
        }
        
		super.onStart(intent, startId);
		
		DicAppSettings dicAppSets = new DicAppSettings(this);
		dicAppSets.Internalize();

		if (dicAppSets.mEnableWidget == false) {
	        if (DicDebug.DEBUG) Log.w(TAG, "^^^^widget disabled, stop service");
			// mIsRunning stays false, so a later start checks the settings again.
			this.stopSelf();
			return;
		} 
		      
        mDicWidgetServiceReceiver = new DicWidgetServiceReceiver(this);
        // Configuration-change broadcasts are delivered only to receivers registered at run time,
        // which is why this is done in code.
        mIntentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        this.registerReceiver(mDicWidgetServiceReceiver, mIntentFilter);
        
        mIsRunning = true;

	}

	@Override
	public void onDestroy() {
        if (DicDebug.DEBUG) Log.w(TAG, "^^^^onDestroy");
		super.onDestroy();
		
        try {
            // If onStart never registered the receiver, unregisterReceiver throws
            // IllegalArgumentException, which is caught here so shutdown goes on.
            this.unregisterReceiver(mDicWidgetServiceReceiver);
        } catch(IllegalArgumentException e) {
            if (DicDebug.DEBUG) Log.e(TAG,"^^^^cannot unregister receiver!");
        }

	}

	@Override
	public void onCreate() {
		super.onCreate();
        if (DicDebug.DEBUG) Log.w(TAG, "^^^^onCreate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        if (DicDebug.DEBUG) Log.w(TAG, "^^^^onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	
}
