/*
 * Handles media-button broadcasts. For each key-down event, it passes the key code to a
 * DicMainView held in a static field, then aborts the broadcast.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

	private final String TAG = "MediaButtonReceiver";
	/**
	 * Static, so an instance built with the no-argument constructor still reaches an observer set
	 * by SetObserver or the other constructor.
	 */
	private static DicMainView mObserver = null;

	public MediaButtonReceiver() {
		super();
	}

	public MediaButtonReceiver(DicMainView observer) {
		super();

		mObserver = observer;
		if (DicDebug.INFO) {
			Log.i(TAG, "MediaButtonReceiver");
		}
	}

	public static void SetObserver(DicMainView observer) {
		mObserver = observer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DicDebug.INFO) {
			Log.i(TAG, "onReceive");
		}

		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (DicDebug.INFO) {
			Log.i(TAG, "onReceive action: " + event.getAction() + " code: " + event.getKeyCode());
		}

		if (null != mObserver) {
			// Key-up events are ignored, so one press produces one HandleMediaKeyMsg call.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mObserver.HandleMediaKeyMsg(event.getKeyCode());
			}
		}

		// Stops the ordered broadcast from reaching lower-priority receivers, even when no
		// observer is set.
		abortBroadcast();
	}

}
