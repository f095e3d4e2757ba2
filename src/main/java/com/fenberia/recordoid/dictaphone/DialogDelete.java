/*
 * Shows a two-button confirmation whose title, command code and selected item index are supplied
 * per showing through showDialog. Each button reports to the observer's onClickB1 or onClickB2
 * with those stored values, and the back key behaves like the first button. The dialog closes only
 * when the observer's callback returns true, and every key event is consumed.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class DialogDelete extends Dialog implements View.OnClickListener {

	private IDialogObserver mObserver;
	/**
	 * Stays −1 until showDialog sets it; callbacks pass the value set by the latest showDialog
	 * call.
	 */
	private int mSelectedIdx = -1;
	private Button mB1Button;
	private Button mB2Button;
	private int mViewId;
	private int mDeleteCmd;

	public DialogDelete(Context context, int viewId, IDialogObserver observer) {
		super(context);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_delete);
		mObserver = observer;
		mViewId = viewId;
		mB1Button = (Button) findViewById(R.id.DialogDelete_ButtonB1Id);
		mB1Button.setOnClickListener(this);
		mB2Button = (Button) findViewById(R.id.DialogDelete_ButtonB2Id);
		mB2Button.setOnClickListener(this);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
	}

	/**
	 * Stores the command and index before showing, so the button and back-key callbacks echo them
	 * to the observer.
	 */
	public void showDialog(String title, int deleteCmd, int selectedIdx) {
		setTitle(title);
		mDeleteCmd = deleteCmd;
		mSelectedIdx = selectedIdx;
		super.show();
	}
	
	public void onClick(View v) {
		if (v.getId() == mB1Button.getId()) {
			if (mObserver.onClickB1(mViewId, null, null, mDeleteCmd, mSelectedIdx)) {
				cancel();
			}
		}
		else if (v.getId() == mB2Button.getId()) {
			if (mObserver.onClickB2(mViewId, null, null, mDeleteCmd, mSelectedIdx)) {
				cancel();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is treated as the first button, with the same command and index.
			if (mObserver.onClickB1(mViewId, null, null, mDeleteCmd, mSelectedIdx))
				cancel();
			break;
		}
		return true;
	}
}
