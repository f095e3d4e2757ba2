/*
 * Shows a single-button dialog with a left title icon and reports the button press to an
 * IDialogObserver, tagged with its view id. Both the button and the back key call onClickB1 with
 * zero arguments, and the dialog closes only when the observer returns true. Logging here runs
 * unconditionally, not behind the DicDebug flags, and every key event is consumed.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class DialogLimit extends Dialog implements View.OnClickListener {
	private final String TAG = "DialogLimit";
	
	private IDialogObserver mObserver;
	private Context mContext;
	private Button mB1Button;
	private int mViewId;
	
	public DialogLimit(Context context, int viewId, IDialogObserver observer) {
		super(context);
        Log.i(TAG, "DialogLimit");

		mViewId = viewId;
		mContext = context;
		mObserver = observer;

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
		setContentView(R.layout.dialog_limit);

		mB1Button = (Button) findViewById(R.id.DialogLimit_ButtonB1Id);
		mB1Button.setOnClickListener(this);
		
		setTitle(mContext.getString(R.string.LimitDialogTitle));
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
	}

	public void onClick(View v) {
		Log.i(TAG, "onClick");
		if (v.getId() == mB1Button.getId()) {
			Log.i(TAG, "onClick B2");
			if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
				cancel();
			}
		}
		else {
			// Clicks from any view other than the button are logged as a warning and otherwise
			// ignored.
			Log.w(TAG, "onClick uknown");
		}
	}

	public void showDialog() {
		super.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, "back key");
			if (mObserver.onClickB1(mViewId, null, null, 0, 0)) {
				cancel();
			}
			break;
		}
		// Returning true for every key consumes all key presses, not only back.
		return true;
	}
}
