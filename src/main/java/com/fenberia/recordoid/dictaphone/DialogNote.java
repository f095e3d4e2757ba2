/*
 * Lets the user edit a text note for a recording and returns the field's text to an
 * IDialogObserver. showDialog loads the note and the record index, then shows the dialog. The
 * first button and the back key send the text through onClickB1 with index 0, while the second
 * button sends it through onClickB2 with the stored record index. The dialog closes only when the
 * observer returns true.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DialogNote extends Dialog implements View.OnClickListener {
	private final String TAG = "DialogNote";
	private IDialogObserver mObserver;
	private Context mContext;
	private Button mB1Button;
	private Button mB2Button;
	private int mViewId;
	private EditText mTextEdit;
	/**
	 * Stays −1 until showDialog sets it; only the second button passes it to the observer.
	 */
	private int mRecordIdx = -1;
	
	/**
	 * The field is fixed at this many visible lines, both as its height and as its maximum.
	 */
	private final int NUM_LINES = 8;
	/**
	 * Six newlines appended after the loaded note. The text sent back is the field's full content,
	 * so these newlines are included unless the user deletes them.
	 */
	private final String EMPTY_LINES = "\n\n\n\n\n\n";
	
	public DialogNote(Context context, int viewId, IDialogObserver observer) {
		super(context);
		if (DicDebug.INFO) Log.i(TAG, "DialogNote");

		mViewId = viewId;
		mContext = context;
		mObserver = observer;

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
		setContentView(R.layout.dialog_note);

		mB1Button = (Button) findViewById(R.id.DialogNote_ButtonB1Id);
		mB1Button.setOnClickListener(this);
		mB2Button = (Button) findViewById(R.id.DialogNote_ButtonB2Id);
		mB2Button.setOnClickListener(this);
		
		mTextEdit = (EditText) findViewById(R.id.DialogNote_TextEditId);
		mTextEdit.setLines(NUM_LINES);
		mTextEdit.setMaxLines(NUM_LINES);

		setTitle(mContext.getString(R.string.NoteDialogTitle));
		mTextEdit.setText("");
		
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
	}

	public void onClick(View v) {
		if (DicDebug.INFO) Log.i(TAG, "onClick");
		if (v.getId() == mB1Button.getId()) {
			if (DicDebug.INFO) Log.i(TAG, "onClick B1");
			// The first button reports the current text with index 0, not the record index.
			if (mObserver.onClickB1(mViewId, mTextEdit.getText().toString(), null, 0, 0)) {
				cancel();
			}
		}
		else if (v.getId() == mB2Button.getId()) {
			if (DicDebug.INFO) Log.i(TAG, "onClick B2");
			if (mObserver.onClickB2(mViewId, mTextEdit.getText().toString(), null, 0, mRecordIdx)) {
				cancel();
			}
		}
	}

	public void showDialog(String note, int recordIdx) {
		mTextEdit.setText(note + EMPTY_LINES);
    mRecordIdx = recordIdx;
		super.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (DicDebug.INFO) Log.i(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back behaves like the first button, so the edited text still goes to the observer.
			if (mObserver.onClickB1(mViewId, mTextEdit.getText().toString(), null, 0, 0))
				cancel();
			break;
		}
		return true;
	}
}
