package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog for entering one line of text. The text, the view id and the extra argument go to the
 * observer, and the observer's return value decides whether the dialog closes.
 */
public class DialogSave extends Dialog implements View.OnClickListener {
	private Context mContext;
	private EditText mTextEdit;
	private Button mB1Button;
	private Button mB2Button;
	private int mViewId;
	private IDialogObserver mObserver;
	private int mArg;

	private final String TAG = "DialogSave";

	public DialogSave(Context context, IDialogObserver iDialogObserver) {
		super(context);
		if (DicDebug.INFO) Log.i(TAG, "DialogSave");

		mContext = context;
		mObserver = iDialogObserver;

		// Show an icon on the left of the title
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// Inflate layout
		setContentView(R.layout.dialog_save);
		
		// Initialize B1 button
		mB1Button = (Button) findViewById(R.id.DialogSave_B1Id);
		mB1Button.setOnClickListener(this);
		
		// Initialize B2 button
		mB2Button = (Button) findViewById(R.id.DialogSave_B2Id);
		mB2Button.setOnClickListener(this);

		// Initialize EditText
		mTextEdit = (EditText) findViewById(R.id.DialogSave_EditTextId);
		mTextEdit.setMaxLines(1);
		mTextEdit.setSingleLine();

		//Set title and default text
		setTitle(mContext.getString(R.string.SaveDialogTitle));
		mTextEdit.setText("");

		// Use app icon
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.dialog_icon);

	}

	// Call the event handlers if the dialog buttons are clicked
	public void onClick(View v) {
		if (DicDebug.INFO) Log.i(TAG, "onClick");
		if (v.getId() == R.id.DialogSave_B1Id) {
			// Forward click to an external observer
			if (DicDebug.INFO) Log.i(TAG,"onClick B1");
			// If the observer returns false the dialog stays open with the typed text kept, so it
			// can be corrected and submitted again.
			if(mObserver.onClickB1(mViewId, mTextEdit.getText().toString(), null, 0, mArg))
		    	cancel();
		} else if (v.getId() == R.id.DialogSave_B2Id) {
			if (DicDebug.INFO) Log.i(TAG,"onClick B2");
			if(mObserver.onClickB2(mViewId, mTextEdit.getText().toString(), null, 0, mArg))
		    	cancel();
		} else {
			if (DicDebug.INFO) Log.i(TAG,"onClick uknown");			
		}
	}

	// If one wants to show this dialog, call this method
	public void showDialog(String text, int viewId, int arg) {
		// viewId and arg are only stored here and handed back unchanged on every observer call.
		mViewId = viewId;
		mTextEdit.setText(text);
		mArg=arg;
		super.show();
	}

	// Call key down event in case user hits a button
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (DicDebug.INFO) Log.i(TAG,"onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			if (DicDebug.INFO) Log.i(TAG,"back key");
			// Back is routed through the same onClickB2 handler as the B2 button, so it closes the
			// dialog only when the observer agrees.
			if(mObserver.onClickB2(mViewId, mTextEdit.getText().toString(), null, 0, mArg)) {
		    	cancel();
			}
		}
		// Every key is reported as handled, so closing on Back depends only on the observer's
		// answer.
		return true;
	}


}
