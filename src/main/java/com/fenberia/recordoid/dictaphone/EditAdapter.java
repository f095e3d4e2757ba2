/*
 * Shows a fixed list of four edit options, each row pairing a label from string resources with an
 * icon drawable. The labels and icons are built once in the constructor and kept in two parallel
 * arrays indexed by list position. The labels are also added to the adapter's own list, which sets
 * the row count. getView then reads both arrays at the row's position.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

public class EditAdapter extends ArrayAdapter<String> {

	private final String TAG = "EditAdapter";
	private LayoutInflater mInflater = null;

	private Activity mActivity = null;
	/**
	 * Sets the length of both parallel arrays and the number of items added. getView indexes the
	 * arrays by position, so the adapter must never hold more items than this.
	 */
	private final int OPTIONS_COUNT = 4;
	private String[] mEditOptionsTxt = null;
	private Drawable[] mEditOptionsDrawable = null;

	EditAdapter(Activity activity) {
		super(activity, R.layout.row_edit, new LinkedList<String>());
		if (DicDebug.DEBUG) {
			Log.d(TAG, "EditAdapter...");
		}

		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);

		// Must run after mActivity is set, because it loads every string and drawable through it.
		PrepareList();
	}

	private void PrepareList() {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "PrepareList");
		}
		// Empties the backing list first, so the adapter ends up holding exactly the four labels.
		clear();

		mEditOptionsTxt = new String[OPTIONS_COUNT];
		mEditOptionsTxt[0] = mActivity.getString(R.string.EditOption0);
		mEditOptionsTxt[1] = mActivity.getString(R.string.EditOption1);
		mEditOptionsTxt[2] = mActivity.getString(R.string.EditOption2);
		mEditOptionsTxt[3] = mActivity.getString(R.string.EditOption3);

		mEditOptionsDrawable = new Drawable[OPTIONS_COUNT];
		mEditOptionsDrawable[0] = mActivity.getResources().getDrawable(R.drawable.edit_option0);
		mEditOptionsDrawable[1] = mActivity.getResources().getDrawable(R.drawable.edit_option1);
		mEditOptionsDrawable[2] = mActivity.getResources().getDrawable(R.drawable.edit_option2);
		mEditOptionsDrawable[3] = mActivity.getResources().getDrawable(R.drawable.edit_option3);

		if (DicDebug.DEBUG) {
			Log.d(TAG, "PrepareList count: " + mEditOptionsTxt.length);
		}

		// The added strings only set the row count. Row content comes from the arrays in getView.
		for (int i = 0; i < OPTIONS_COUNT; i++) {
			add(mEditOptionsTxt[i]);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "getView position: " + position);
		}

		// A new row is inflated on every call; convertView is not reused.
		convertView = mInflater.inflate(R.layout.row_edit, null);

		TextView line = (TextView) convertView.findViewById(R.id.EditRow_Line1Id);
		ImageView icon = (ImageView) convertView.findViewById(R.id.EditRow_IconId);

		line.setText(mEditOptionsTxt[position]);
		icon.setImageDrawable(mEditOptionsDrawable[position]);

		return convertView;
	}
}
