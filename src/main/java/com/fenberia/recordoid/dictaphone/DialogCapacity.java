/*
 * Shows a single-button dialog with a left title icon and reports the button press to an
 * IDialogObserver, tagged with the view id the dialog was built with. The dialog closes only when
 * the observer's onClickB1 returns true. The back key, by contrast, cancels at once without asking
 * the observer, and every key event is consumed.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class DialogCapacity extends Dialog implements View.OnClickListener {
	private final String TAG = "DialogCapacity";
	private IDialogObserver mObserver;
	private Context mContext;
	private Button mB1Button;
	private int mViewId;
	
	public DialogCapacity(Context context, int viewId, IDialogObserver observer) {
		super(context);
		if (DicDebug.DEBUG) Log.d(TAG, "DialogCapacity");

		mViewId = viewId;
		mContext = context;
		mObserver = observer;

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
		setContentView(R.layout.dialog_capacity);

		mB1Button = (Button) findViewById(R.id.DialogCapacity_ButtonB1Id);
		mB1Button.setOnClickListener(this);
		
		setTitle(mContext.getString(R.string.CapacityDialogTitle));
		
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
	}

	/**
	 * Clicks from any view other than the button are only logged.
	 */
	public void onClick(View v) {
		if (DicDebug.DEBUG) Log.d(TAG, "onClick");
		if (v.getId() == mB1Button.getId()) {
			if (DicDebug.DEBUG) Log.d(TAG, "onClick B2");
			if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
				cancel();
			}
		}
		else {
			if (DicDebug.WORNING) Log.w(TAG, "onClick uknown");
		}
	}

	public void showDialog() {
		super.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (DicDebug.DEBUG) Log.d(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (DicDebug.DEBUG) Log.d(TAG, "back key");
			cancel();
			break;
		}
		// Returning true for every key consumes all key presses, not only back.
		return true;
	}
}
