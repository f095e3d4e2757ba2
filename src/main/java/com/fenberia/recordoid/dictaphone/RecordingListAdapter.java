/*
 * Shows the recordings as a list: each ordinary row gives name, date, format and a checkbox, and
 * the one active row becomes an inflated player panel. Row data is not kept here; getView calls
 * RecordingList.selectElement(position), which moves the shared cursor and sets the current
 * recording, and only then reads the line texts, so that order must hold. HandleDataChange
 * switches the active row, and a reset fades the player out, with the redraw coming from
 * onAnimationEnd. Checkbox changes are written to the database through RecordingList and reported
 * to the observer's listener.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

public class RecordingListAdapter extends ArrayAdapter<String> implements Animation.AnimationListener {
	private final String TAG = "RecordListAdapter";
	public final static int ACTION_ACTIVATE = 0;
	public final static int ACTION_RESET = 1;
	public final static int ACTION_DELETE = 2;

	private Activity mActivity;
	private RecordingList mList;
	private LayoutInflater mInflater = null;
	/**
	 * -1 means no row shows the player, since list positions start at 0.
	 */
	private int mActiveIdx = -1; //the obj selected for operations
	/**
	 * The current player row's view, kept so a reset can fade it out; it is null when no player is
	 * shown.
	 */
	private View mRowPlayerView = null;
	private IPlayerPanelObserver mObserver;
	private AlphaAnimation mShowAnimation ;
	private AlphaAnimation mHideAnimation;

	RecordingListAdapter(Activity activity, RecordingList list, IPlayerPanelObserver observer) {
		super(activity,
				R.layout.row2lines,
				new LinkedList<String>());

		if (DicDebug.DEBUG) Log.d(TAG, "IconicAdapter");
		mActivity = activity;
		mList = list;
		mObserver = observer;

		mInflater = mActivity.getLayoutInflater();
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(DicConst.TIME_PLAYER_ANIMATION);
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(DicConst.TIME_PLAYER_ANIMATION);
		// Only the hide animation reports back to this adapter, so onAnimationEnd runs after a
		// fade-out and never after a fade-in.
		mHideAnimation.setAnimationListener(this);
		PrepareList();
	}

	/**
	 * Each item is only the recording's ID as text, so the adapter's count matches the cursor.
	 * getView works from the position and ignores these strings. selectElement moves the cursor on
	 * every pass, so it ends on the last row.
	 */
	public void PrepareList() {
		this.clear();  // delete the old one

		int count = mList.getElementCount();
		for (int i = 0; i < count; i++) {
			this.add(Integer.toString(mList.selectElement(i).mID)); //Recording objects are in mList and will be retrieved as needed
		}
	}

	//in some cases the row has to be invalidated and the data to be recalculated
	public void HandleDataChange(int action, int param) {
		boolean bNotifyUpdate = true;
		switch (action) {
		case ACTION_ACTIVATE:
			mActiveIdx = param;
			break;
		case ACTION_RESET:
			ResetRowPlayer();
			mActiveIdx = -1;
			bNotifyUpdate = false;
			break;
		case ACTION_DELETE:
			mActiveIdx = -1;
			PrepareList();
			break;
		}

		if (bNotifyUpdate) {
			notifyDataSetChanged();
		}
	}

	private void ResetRowPlayer() {
		if (DicDebug.DEBUG) Log.d(TAG, "ResetRowPlayer");
		if (mRowPlayerView != null) {
			mRowPlayerView.startAnimation(mHideAnimation);
		}
	}

	// prepare the list item for the ListView
	private View PrepareRow2Lines(View convertView, final int position) {
		if (DicDebug.DEBUG) Log.d(TAG, "PrepareRow2Lines");
		View view = convertView;
		ViewHolder holder;

		// Player rows get no tag, so a recycled player view fails this test and a new two-line row
		// is inflated instead.
		if (view != null && view.getTag() != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			if (DicDebug.DEBUG) Log.d(TAG, "PrepareRow2Lines inflate");
			view = mInflater.inflate(R.layout.row2lines, null);
			holder = PrepareHolder(view);
			view.setTag(holder);
		}

		// This must come before the getElementLine calls, which read the recording and cursor
		// position it sets.
		Recording rec = mList.selectElement(position);

		holder.mLine1.setText(mList.getElementLine1Txt());
		holder.mLine2.setText(mList.getElementLine2Txt());
		holder.mLine4.setText(mList.getElementLine4Txt());

		// No listener is attached while the stored check is set, so binding is not counted as a
		// user's check, and the old listener, bound to the recycled view's previous position,
		// updates no row.
		holder.mCheckBox.setOnCheckedChangeListener(null);
		holder.mCheckBox.setChecked(rec.mChecked);
		// The listener keeps this position, so a later tap updates the row bound here.
		holder.mCheckBox.setOnCheckedChangeListener(new CheckBoxListener(position, mObserver.GetListener()));

		return view;
	}

	/**
	 * convertView is ignored; a fresh player layout is inflated on every call, sized for the
	 * screen density.
	 */
	private View PrepareRowPlayer(View convertView, final int position) {
		View view;
		if (DicConst.IS_HDPI_SCREEN) {
			view = mInflater.inflate(R.layout.row_player_hdpi, null);
		} else {
			view = mInflater.inflate(R.layout.row_player_mdpi, null);
		}
		ViewHolder holder = PrepareHolder(view);

		//prepare list data
		Recording rec = mList.selectElement(position);
		holder.mLine1.setText(mList.getElementLine1Txt());
		holder.mLine2.setText(mList.getElementLine2Txt());
		holder.mLine3.setText(mList.getElementLine3Txt());
		holder.mImage.setImageResource(R.drawable.row_list_icon);

		// The observer gets the player's buttons, title, progress bar and panel by ID so it can
		// drive playback from this row.
		mObserver.RegisterControl(R.id.Player_ButtonPlayId, view.findViewById(R.id.Player_ButtonPlayId));
		mObserver.RegisterControl(R.id.Player_ButtonStopId, view.findViewById(R.id.Player_ButtonStopId));
		mObserver.RegisterControl(R.id.Player_ButtonViewNoteId, view.findViewById(R.id.Player_ButtonViewNoteId));
		mObserver.RegisterControl(R.id.Player_ButtonShowLocationId, view.findViewById(R.id.Player_ButtonShowLocationId));
		mObserver.RegisterControl(R.id.Player_ButtonEditId, view.findViewById(R.id.Player_ButtonEditId));
		mObserver.RegisterControl(R.id.Player_ButtonDeleteId, view.findViewById(R.id.Player_ButtonDeleteId));

		mObserver.RegisterControl(R.id.RowList_Line1Id, view.findViewById(R.id.RowList_Line1Id));
		mObserver.RegisterControl(R.id.Player_ProgressBarId, view.findViewById(R.id.Player_ProgressBarId));
		mObserver.RegisterControl(R.id.Player_PanelId, view.findViewById(R.id.Player_PanelId));
		mObserver.RegisterValue(IPlayerPanelObserver.DEFAULT_VALUE, (int) rec.mRecordingLength); //recording length

		// Replaces any earlier player view, so a reset fades out only the newest one.
		mRowPlayerView = view;

		//set animation and override old row data
		mRowPlayerView.startAnimation(mShowAnimation);

		return view;
	}

	/**
	 * Looks up every line, the icon and the checkbox; a view lacking one of these IDs gets a null
	 * field, as the player layout may for the checkbox.
	 */
	private ViewHolder PrepareHolder(View view) {
		ViewHolder holder = new ViewHolder();

		holder.mLine1 = (TextView) view.findViewById(R.id.RowList_Line1Id);
		holder.mLine2 = (TextView) view.findViewById(R.id.RowList_Line2Id);
		holder.mLine3 = (TextView) view.findViewById(R.id.RowList_Line3Id);
		holder.mLine4 = (TextView) view.findViewById(R.id.RowList_Line4Id);
		holder.mImage = (ImageView) view.findViewById(R.id.RowList_IconId);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.RowList_CheckBoxId);

		return holder;
	}

	// the list item for display in list view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the position equal to mActiveIdx gets the player layout.
		return (position == mActiveIdx) ? PrepareRowPlayer(convertView, position):PrepareRow2Lines(convertView, position);
	}

	class ViewHolder {
		TextView mLine1;
		TextView mLine2;
		TextView mLine3;
		TextView mLine4;
		ImageView mImage;
		CheckBox mCheckBox;
	}

	class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
		private int mPosition;
		DialogRecordings.CheckButtonsListener mMainListener;

		public CheckBoxListener(int position, Object mainListener) {
			mPosition = position;
			// The observer's listener must be a DialogRecordings.CheckButtonsListener, or this
			// cast throws.
			mMainListener = (DialogRecordings.CheckButtonsListener) mainListener;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (DicDebug.DEBUG) Log.d(TAG, "POSITION " + mPosition);
			// Writes the flag to the database and changes the checked count before the dialog is
			// told.
			mList.updateRecordingChecked(mPosition, isChecked);
			mMainListener.NotifyChange();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		//reset the view to 2 line row mode
		mRowPlayerView = null;
		notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
