package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

/**
 * Search dialog: a name with auto-completion plus an optional date. Both buttons and Back always
 * close it, whatever the observer returns.
 */
public class DialogSearch extends Dialog implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	private AutoCompleteTextView mText;
	private DatePicker mDialogDate;
	private CheckBox mCheckBox;
	private Button mB1Button;
	private Button mB2Button;
	private RecordingNamesAdapter mRecordNamesAdapter;
	private int mViewId;
	private IDialogObserver mObserver;

	private final String TAG = "DialogSearch";
	/**
	 * Starts with the box unchecked and the date picker disabled. onCheckedChanged keeps the two
	 * in step after that.
	 */
	private final boolean INI_STATE = false;

	public DialogSearch(Context context, int viewId,
			IDialogObserver iDialogObserver, RecordingList recordingList) {
		super(context);
		if (DicDebug.INFO) Log.i(TAG, "DialogSearch");

		mContext = context;
		mViewId = viewId;
		mObserver = iDialogObserver;

		// Show an icon on the left of the title
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// Inflate layout.
		setContentView(R.layout.dialog_search);

		// Get the B1 button and set the event handling for it
		mB1Button = (Button) findViewById(R.id.DialogSearch_ButtonB1Id);
		mB1Button.setOnClickListener(this);

		// Get the B2 button and set the event handling for it
		mB2Button = (Button) findViewById(R.id.DialogSearch_ButtonB2Id);
		mB2Button.setOnClickListener(this);

		// Find the check box in the dialog
		mCheckBox = (CheckBox) findViewById(R.id.DialogSearch_CheckBoxId);
		mCheckBox.setChecked(INI_STATE);
		mCheckBox.setOnCheckedChangeListener(this);

		// Find the text and set the set the event handling for it
		mText = (AutoCompleteTextView) findViewById(R.id.DialogSearch_EditTextId);
		mText.setMaxLines(1);
		mText.setSingleLine();

		// Use RecordingNamesAdapter to set a dynamic AutoComplete options
		mRecordNamesAdapter = new RecordingNamesAdapter(mContext, recordingList);
		mText.setAdapter(mRecordNamesAdapter);

		// Get the date picker and set its state to be disabled
		mDialogDate = (DatePicker) findViewById(R.id.DialogSearch_DateId);
		mDialogDate.setEnabled(INI_STATE);

		// Set dialog title
		setTitle(mContext.getString(R.string.SearchDialogTitle));

		// Use app icon
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.dialog_icon);

	}

	// Call the event handlers if the dialog buttons are clicked
	public void onClick(View v) {
		long date;
		if (DicDebug.INFO)
			Log.i(TAG, "onClick checked: " + mCheckBox.isChecked());

		// Get the date in case it is needed.
		date = RecordingList.DATE_FILTER_DISABLED;
		// When the box is unchecked, date stays DATE_FILTER_DISABLED, which tells the list that no
		// date was chosen.
		// DatePicker months start at 0 like GregorianCalendar's, so picking 5 March gives month 2.
		// The result is 00:00 local time on that day.
		if (mCheckBox.isChecked()) {
			GregorianCalendar calendar = new GregorianCalendar(mDialogDate
					.getYear(), mDialogDate.getMonth(), mDialogDate
					.getDayOfMonth());
			date = calendar.getTimeInMillis();
		}

		if (v.getId() == R.id.DialogSearch_ButtonB1Id) {
			if (DicDebug.INFO)
				Log.i(TAG, "onClick B1");
			// Forward click to an external observer
			mObserver.onClickB1(mViewId, mText.getText().toString(), null, date, 0);
			// The observer's return value is ignored here. The dialog closes regardless.
			cancel();
		}

		if (v.getId() == R.id.DialogSearch_ButtonB2Id) {
			if (DicDebug.INFO)
				Log.i(TAG, "onClick B2");
			// Forward click to an external observer
			mObserver.onClickB2(mViewId, null, null, 0, 0);
			cancel();
		}

	}

	public void showDialog() {
		if (DicDebug.INFO)
			Log.i(TAG, "show");
		// Called before every show, not only in the constructor, so the auto-complete names follow
		// the current recording list.
		mRecordNamesAdapter.HandleDataChange();
		super.show();
	}

	// Handle the case where a user hits a button
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (DicDebug.INFO)
			Log.i(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mObserver.onClickB2(mViewId, null, null, 0, 0);
			cancel();
		}
		// Every key is reported as handled, so only the Back branch above can close the dialog.
		return true;
	}

	// Handle search by date check box click
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (DicDebug.INFO)
			Log.i(TAG, "onCheckedChanged isChecked: " + isChecked);
		mDialogDate.setEnabled(isChecked);
	}

}
