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
 * Dialog for editing a phone number for the recording chosen in showDialog. The button handlers
 * close it only when the observer returns true.
 */
public class DialogSendSMS extends Dialog implements View.OnClickListener {
	private Context mContext;
	private EditText mTextEdit;
	private Button mB1Button;
	private Button mB2Button;
	private String mPhoneNumber;
	/**
	 * Stays -1 until showDialog is first called, so a click before that passes -1 to the observer.
	 */
	private int mRecordIdx = -1;
	private int mViewId;
	private IDialogObserver mObserver;
	
	private final int NUM_LINES = 1;
	private final String TAG = "DialogSendSMS"; 

	public DialogSendSMS(Context context, int viewId, IDialogObserver iDialogObserver) {
		super(context);
		if(DicDebug.INFO) Log.i(TAG, "DialogSendSMS");
		
		mViewId=viewId;
		mContext = context;
		mObserver = iDialogObserver;
		
		// Show an icon on the left of the title
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		// Inflate layout
		setContentView(R.layout.dialog_sendsms);
		
		// Initialize B1 button
		mB1Button = (Button) findViewById(R.id.DialogSendSMS_B1Id);
		mB1Button.setOnClickListener(this);
		
		// Initialize B2 button
		mB2Button = (Button) findViewById(R.id.DialogSendSMS_B2Id);
		mB2Button.setOnClickListener(this);

		// Initialize EditText
		mTextEdit = (EditText) findViewById(R.id.DialogSendSMS_EditTextId);
		mTextEdit.setLines(1);
		mTextEdit.setMaxLines(1);

		//Set title and default text
		setTitle(mContext.getString(R.string.SendSMSDialogTitle));
		mTextEdit.setText("");

		// Use app icon
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.dialog_icon);

	}

	// Call the event handlers if the dialog buttons are clicked
	public void onClick(View v) {
		if(DicDebug.INFO) Log.i(TAG, "onClick");
		if (v.getId() == R.id.DialogSendSMS_B1Id) {
			// Forward click to an external observer
			if(DicDebug.INFO) Log.i(TAG, "onClick B1");
			// The record index travels as the last argument so the observer knows which recording
			// is meant.
			if(mObserver.onClickB1(mViewId, mTextEdit.getText().toString(), null, 0, mRecordIdx))
		    	cancel();
			
		} else if (v.getId() == R.id.DialogSendSMS_B2Id) {
			if(DicDebug.INFO) Log.i(TAG, "onClick B2");
			if(mObserver.onClickB2(mViewId, mTextEdit.getText().toString(), null, 0, mRecordIdx))
		    	cancel();

		}
	}

	// If one wants to show this dialog, call this method
	public void showDialog(String phoneNumber, int recordIdx) {
		if(DicDebug.INFO) Log.i(TAG, "showDialog" + recordIdx );
		// Stored so both button handlers can pass it back to the observer.
		mRecordIdx = recordIdx;
		mPhoneNumber = phoneNumber;
		mTextEdit.setText(mPhoneNumber);
		super.show();
	}

	// Call key down event in case user hits a button
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if(DicDebug.INFO) Log.i(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mObserver.onClickB1(mViewId, mTextEdit.getText().toString(), null, 0, mRecordIdx))
		    	cancel();
		}
		// Every key is reported as handled, so Back closes the dialog only through the observer
		// call above.
		return true;
	}


}
