package com.fenberia.recordoid.dictaphone;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Wraps table_recordings in SQLite. It keeps one cursor for the current filter and sort, and row
 * operations address rows by their position in that cursor.
 */
public class RecordingList {
	public final static String TAG = "RecordList";

	final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	SimpleDateFormat mSdf;
	private Activity mContext;            // the main context

	private DicSQLiteOpenHelper mDicSQLiteOpenHelper;
	private SQLiteDatabase mDicSQLiteDatabase;
	public final static int LATITUDE_DEFAULT  = 4096;
	public final static int LONGITUDE_DEFAULT = 4096;

	// If this value is passed, the list won't be filtered by date
	public final static int DATE_FILTER_DISABLED = -1;
	/**
	 * Null until the first successful query. Methods that move the cursor assume a fetch has
	 * already happened.
	 */
	private Cursor mCursor = null;

	private Calendar mDateNow = null;
	private Calendar mDateRecording = null;
	private String DATE_TODAY;
	private String DATE_YESTERDAY;
	private String [] MONTHS;
	/**
	 * The row last loaded by selectElement. The line-text getters read it, so selectElement must
	 * come first.
	 */
	private Recording mRecording;
	/**
	 * The zone's offset at the epoch, subtracted from a duration so that formatting it as a local
	 * time shows elapsed clock time. In UTC+1, 65000 ms becomes new Date(65000 - 3600000), which
	 * formats as 00:01:05.
	 */
	private long mOffsetTime;

	private int mCheckedCount = 0;
	private String mSearchQuery = null;
	private String FORMAT_INFO_3GP;
	private String FORMAT_INFO_WAV;

	public RecordingList(Activity context) {
		mContext = context;

		mSdf = new SimpleDateFormat(DATE_FORMAT_NOW);

		mDateNow = Calendar.getInstance();
		mDateRecording = Calendar.getInstance();

		prepareSQLDB();
		prepareTimeStrings();

		mOffsetTime = mDateNow.getTimeZone().getOffset(0);
		FORMAT_INFO_3GP = mContext.getString(R.string.AudioFormatInfo3gp);
		FORMAT_INFO_WAV = mContext.getString(R.string.AudioFormatInfowav);
	}

	private void prepareSQLDB() {
		mDicSQLiteOpenHelper = new DicSQLiteOpenHelper(mContext);
		// internalizeFromFile runs only when the database did not exist yet, and only after
		// getWritableDatabase has opened it.
		if (!mDicSQLiteOpenHelper.checkDataBase()) {
			if (DicDebug.DEBUG) Log.d(TAG, "prepare data base...");
			mDicSQLiteDatabase = mDicSQLiteOpenHelper.getWritableDatabase();
			mDicSQLiteOpenHelper.internalizeFromFile();
		} else {
			if (DicDebug.DEBUG) Log.d(TAG, "start using db...");
			mDicSQLiteDatabase = mDicSQLiteOpenHelper.getWritableDatabase();
		}
	}

	private void prepareTimeStrings() {
		DATE_TODAY = mContext.getString(R.string.DayToday);
		DATE_YESTERDAY = mContext.getString(R.string.DayYesterday);
		MONTHS = mContext.getResources().getStringArray(R.array.Months);
	}

	public int getCheckedCount() {
		return mCheckedCount;
	}

	/**
	 * Local time now, in the same pattern as DATE_FORMAT_NOW.
	 */
	public static String GetTimeNowString() {
		if (DicDebug.INFO) Log.i(TAG, "SetTimeNow");

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (DicDebug.INFO) Log.i(TAG, "Current time is: " + sdf.format(cal.getTime()));
		return sdf.format(cal.getTime());
	}

	public void AddRecording(String recordingName, String recordingFilePath,
			String note, int format, double latitude, double longitude,
			Date startTime, long recordingLength) {

		if (DicDebug.INFO) Log.i(TAG, "AddRecording name: " + recordingName);
		ContentValues values = new ContentValues();
		values.put(DicSQLiteOpenHelper.RECORDING_NAME, recordingName);
		values.put(DicSQLiteOpenHelper.RECORDING_FILE_PATH, recordingFilePath);
		values.put(DicSQLiteOpenHelper.RECORDING_NOTE, note);
		values.put(DicSQLiteOpenHelper.RECORDING_AUDIO_FORMAT, format);
		values.put(DicSQLiteOpenHelper.RECORDING_LATITUDE, latitude);
		values.put(DicSQLiteOpenHelper.RECORDING_LONGITUDE, longitude);
		// Stored as epoch milliseconds so the date filter and sorting compare plain numbers.
		values.put(DicSQLiteOpenHelper.RECORDING_START_TIME, startTime.getTime());
		values.put(DicSQLiteOpenHelper.RECORDING_LENGTH, recordingLength);

		mDicSQLiteDatabase.insert(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS, null, values);
	}

	//re-runs the last search filter
	//the sort filter must be used again !
	public void reFetchFromSQ(int sortType) {
		// The SORT_ codes pick the order. Any other value leaves sortArg null, so the rows come back
		// in the database's default order.
		String sortArg = null;
		switch(sortType) {
		case DicConst.SORT_TIME_DESC:
			sortArg = DicSQLiteOpenHelper.RECORDING_START_TIME + " DESC";
			break;
		case DicConst.SORT_TIME_ASC:
			sortArg = DicSQLiteOpenHelper.RECORDING_START_TIME + " ASC";
			break;
		case DicConst.SORT_NAME_DESC:
			sortArg = DicSQLiteOpenHelper.RECORDING_NAME + " DESC";
			break;
		case DicConst.SORT_NAME_ASC:
			sortArg = DicSQLiteOpenHelper.RECORDING_NAME + " ASC";
			break;
		}

		// Reuses mSearchQuery from the last fetchFromSQL. If the query throws, mCursor keeps the
		// previous cursor. Like fetchFromSQL, the new cursor is handed to the activity, which
		// closes it with the earlier ones.
		try {
			mCursor = mDicSQLiteDatabase.query(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS,
					null, //all colums
					mSearchQuery, //filter arg
					null,  // selection args
					null, // group by
					null, //having
					sortArg);  //sort
		} catch (SQLiteException e) {
			if (DicDebug.ERROR) Log.e(TAG, "CAN NOT QUERY FROM DB");
		}
		mContext.startManagingCursor(mCursor);
	}

	public void fetchFromSQL(String searchTxt, long filterDate, int sortType) {
		if (DicDebug.INFO) Log.i(TAG, "InternalizeFromSQL");

		// The filter is rebuilt from scratch on every fetch.
		mSearchQuery = null;
		// by default the search will return all phrases
		if (filterDate != DATE_FILTER_DISABLED) {
			// 86,400,000 ms, which fits in an int. Both window ends are inclusive, so a filterDate
			// at midnight also matches rows at the next midnight.
			long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
			mSearchQuery = "("	+ DicSQLiteOpenHelper.RECORDING_START_TIME + ">=" + filterDate
					+ " AND " + DicSQLiteOpenHelper.RECORDING_START_TIME + "<=" + (filterDate + MILLIS_PER_DAY) + ")";
		}

		if (searchTxt != null && searchTxt.length() > 0) {
			if (mSearchQuery != null) {
				// The date and text clauses are joined with AND, so a row must match both.
				mSearchQuery += " AND ";
			} else {
				mSearchQuery = "";
			}

			// quotes are doubled so the text stays inside the SQL string literal
			String escapedTxt = searchTxt.replace("'", "''");

			// search for the string in the name and note of a recording
			mSearchQuery += "(" + DicSQLiteOpenHelper.RECORDING_NAME + " LIKE '%" + escapedTxt + "%'";
			// % on both sides matches the text anywhere in the name or note. For example, it's
			// becomes '%it''s%'.
			mSearchQuery += " OR " + DicSQLiteOpenHelper.RECORDING_NOTE + " LIKE " + "'%" + escapedTxt + "%')";
		}

		String sortArg = null;
		switch(sortType) {
		case DicConst.SORT_TIME_DESC:
			sortArg = DicSQLiteOpenHelper.RECORDING_START_TIME + " DESC";
			break;
		case DicConst.SORT_TIME_ASC:
			sortArg = DicSQLiteOpenHelper.RECORDING_START_TIME + " ASC";
			break;
		case DicConst.SORT_NAME_DESC:
			sortArg = DicSQLiteOpenHelper.RECORDING_NAME + " DESC";
			break;
		case DicConst.SORT_NAME_ASC:
			sortArg = DicSQLiteOpenHelper.RECORDING_NAME + " ASC";
			break;
		}

		if (DicDebug.DEBUG) Log.d(TAG, "query: " + mSearchQuery);

		try {
			mCursor = mDicSQLiteDatabase.query(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS,
					null, //all colums
					mSearchQuery, //filter arg
					null,  // selection args
					null, // group by
					null, //having
					sortArg);  //sort
		} catch (SQLiteException e) {
			if (DicDebug.ERROR) Log.e(TAG, "CAN NOT QUERY FROM DB");
		}

		// Hands the cursor's lifecycle to the activity, as reFetchFromSQ does.
		mContext.startManagingCursor(mCursor);
	}

	public void Release() {
		mDicSQLiteOpenHelper.close();
	}

	public void Externalize() {
		if (DicDebug.INFO) Log.i(TAG, "Externalize");
	}


	/**
	 * idxOnList is the position in the current cursor.
	 */
	public void updateRecordingNote(int idxOnList, String recordingNote) {
		if (DicDebug.DEBUG) Log.d(TAG, "updateRecordingNote");
		mCursor.moveToPosition(idxOnList);
		int id = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		String sqlQuery = DicSQLiteOpenHelper.RECORDING_ID + "=" + id;
		ContentValues values = new ContentValues();
		values.put(DicSQLiteOpenHelper.RECORDING_NOTE, recordingNote);

		updateSQL(values, sqlQuery);
	}

	/**
	 * The cursor is requeried after every update so positions and values match the table.
	 */
	private void updateSQL(ContentValues values, String sqlQuery) {
		try {
			mDicSQLiteDatabase.update(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS,
					values, //values
					sqlQuery, //filter arg
					null);
		} catch (SQLiteException e) {
			if (DicDebug.ERROR) Log.e(TAG, "CAN NOT UPDATE");
		}

		//this is not very good, but it works...
		mCursor.requery();
	}

	/**
	 * A null where clause clears checked on every row, and the counter is reset to match.
	 */
	public void uncheckAll() {
		mCheckedCount = 0;
		ContentValues values = new ContentValues();
		values.put(DicSQLiteOpenHelper.RECORDING_CHECKED, false);
		updateSQL(values, null);
	}

	public boolean isEmptyList() {
		if (mCursor != null) {
			return mCursor.getCount() == 0;
		} else {
			// the database has not been initialized yet
			return true;
		}
	}

	/**
	 * The counter is adjusted before the write and never recounted from the table. Each call must
	 * therefore be a real toggle.
	 */
	public void updateRecordingChecked(int idxOnList, boolean checked) {
		if (DicDebug.DEBUG) Log.d(TAG, "updateRecordingChecked");
		if (checked)
			mCheckedCount++;
		else
			mCheckedCount--;

		mCursor.moveToPosition(idxOnList);
		int id = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		String sqlQuery = DicSQLiteOpenHelper.RECORDING_ID + "=" + id;
		ContentValues values = new ContentValues();
		values.put(DicSQLiteOpenHelper.RECORDING_CHECKED, checked);

		updateSQL(values, sqlQuery);
	}

	public void updateRecordingNameAndPath(int idxOnList, String recordingName, String recordingFilePath) {
		if (DicDebug.DEBUG) Log.d(TAG, "updateRecordingNameAndPath");
		mCursor.moveToPosition(idxOnList);
		int id = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		String sqlQuery = DicSQLiteOpenHelper.RECORDING_ID + "=" + id;
		if (DicDebug.DEBUG) Log.d(TAG, "query: " + sqlQuery);

		ContentValues values = new ContentValues();
		values.put(DicSQLiteOpenHelper.RECORDING_NAME, recordingName);
		values.put(DicSQLiteOpenHelper.RECORDING_FILE_PATH, recordingFilePath);

		updateSQL(values, sqlQuery);
	}

	public void deleteAll() {
		mDicSQLiteDatabase.delete(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS, null, /* delete all rows */null);
		mCursor.requery();
		// Also clears the cached selection.
		mRecording = null;
	}

	public void delete(int idxOnList) {
		if (DicDebug.INFO) Log.i(TAG, "delete: " + idxOnList);
		mCursor.moveToPosition(idxOnList);
		int id = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		if (mCursor.getInt(DicSQLiteOpenHelper.RECORDING_CHECKED_IDX) != 0)
			mCheckedCount--;
		String sqlQuery = DicSQLiteOpenHelper.RECORDING_ID + "=" + id;
		if (DicDebug.DEBUG) Log.d(TAG, "query: " + sqlQuery);
		mDicSQLiteDatabase.delete(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS, sqlQuery, null);
		mCursor.requery();
	}

	/**
	 * The cursor stays on this position for getElementLine3Txt and getElementLine4Txt.
	 */
	public Recording selectElement(int position) {
		mCursor.moveToPosition(position);

			mRecording = new Recording();
			mRecording.mID = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_ID_COL_IDX);
			mRecording.mRecordingName = mCursor.getString(DicSQLiteOpenHelper.RECORDING_NAME_COL_IDX);
			mRecording.mRecordingFilePath = mCursor.getString(DicSQLiteOpenHelper.RECORDING_FILE_PATH_COL_IDX);
			mRecording.mRecordingNote = mCursor.getString(DicSQLiteOpenHelper.RECORDING_NOTE_COL_IDX);
			mRecording.mRecAudioFormat = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_AUDIO_FORMAT_COL_IDX);
			mRecording.mLatitude = mCursor.getDouble(DicSQLiteOpenHelper.RECORDING_LATITUDE_COL_IDX);
			mRecording.mLongitude = mCursor.getDouble(DicSQLiteOpenHelper.RECORDING_LONGITUDE_COL_IDX);
			mRecording.mStartTime = new Date(mCursor.getLong(DicSQLiteOpenHelper.RECORDING_START_TIME_COL_IDX));
			mRecording.mRecordingLength = mCursor.getLong(DicSQLiteOpenHelper.RECORDING_LENGTH_COL_IDX);
			// Any non-zero value counts as checked.
			if (mCursor.getInt(DicSQLiteOpenHelper.RECORDING_CHECKED_IDX) == 0) {
				mRecording.mChecked = false;
			} else {
				mRecording.mChecked = true;
			}
		return mRecording;
	}

	public int getElementCount() {
		return (mCursor != null) ? mCursor.getCount() : 0; //0 is the default when DB is not yet initialized
	}

	public String getElementLine1Txt() {
		return mRecording.mRecordingName;
	}

	public String getElementLine2Txt() {
		String ret = null;
		try {
			String dateString = mSdf.format(mRecording.mStartTime); //2010-06-15 16:52:33
			mDateRecording.setTime(mRecording.mStartTime);

			// mDateNow is set when the list is built, so "today" is relative to that moment. The
			// day-of-year fields are compared, and each year between adds the days of the
			// recording's year.
			int dayDiff = mDateNow.get(Calendar.DAY_OF_YEAR) - mDateRecording.get(Calendar.DAY_OF_YEAR)
					+ (mDateNow.get(Calendar.YEAR) - mDateRecording.get(Calendar.YEAR)) * mDateRecording.getActualMaximum(Calendar.DAY_OF_YEAR);
			if (dayDiff == 0) {
				ret = DATE_TODAY;
			}
			else if (dayDiff == 1) {
				ret =  DATE_YESTERDAY;
			}
			else {
				// For 2010-06-15 16:52:33 this gives "15 " + MONTHS[5] + " 2010". getMonth is
				// zero-based, so MONTHS is indexed 0–11.
				ret = dateString.substring(8, 10) + " " + MONTHS[mRecording.mStartTime.getMonth()] + " " + dateString.substring(0, 4);
			}

			ret += ", ";
			// Characters 11–15 give "16:52".
			ret += dateString.substring(11, 16); //2010-06-15 16:52:33
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void deleteSelected() {
		// Checked rows are stored as 1.
		String sqlQuery = DicSQLiteOpenHelper.RECORDING_CHECKED + "=1";
		if (DicDebug.DEBUG) Log.d(TAG, "query: " + sqlQuery);
		mDicSQLiteDatabase.delete(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS, sqlQuery, null);
		mCheckedCount = 0;
		//this is not very good, but it works...
		mCursor.requery();
	}

	public String getElementLine3Txt() {
		// Reads whichever row the cursor is on, normally the last one selected.
		long length = mCursor.getLong(DicSQLiteOpenHelper.RECORDING_LENGTH_COL_IDX);
		// Characters 11–18 give HH:mm:ss. A length of 24 hours or more wraps around.
		return mSdf.format((new Date(length - mOffsetTime))).substring(11, 11 + 8);
	}

	public String getElementLine4Txt() {
		String ret = null;
		int audioFormat = mCursor.getInt(DicSQLiteOpenHelper.RECORDING_AUDIO_FORMAT_COL_IDX);

		// 3GP and WAV only. Any other format returns null.
		if (audioFormat == DicConst.REC_FILE_3GP) {
			ret = FORMAT_INFO_3GP;
		} else if (audioFormat == DicConst.REC_FILE_WAV) {
			ret = FORMAT_INFO_WAV;
		}

		return ret;
	}
}
