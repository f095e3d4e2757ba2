/*
 * Builds the text note for one recording. The constructor writes a localized start label and the
 * start time, using the yyyy-MM-dd HH:mm:ss pattern. CompleteNote, called afterwards, adds the
 * stop label and stop time on a new line and stores the length. Each call to CompleteNote adds
 * another stop line to the note.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecordNote {
    static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    private Context mContext;
    public double mLatitude;
    public double mLongitude;
    public String mNote = new String();
    public long mRecordingLength;
    public Date mStartDate = new Date();
    private Date mStopDate = new Date();

    public RecordNote(Context context) {
        this.mContext = context;
        // The defaults lie outside any real latitude or longitude, and Recording starts from the
        // same value.
        this.mLongitude = RecordingList.LONGITUDE_DEFAULT;
        this.mLatitude = RecordingList.LATITUDE_DEFAULT;
        this.mStartDate = Calendar.getInstance().getTime();
        this.mNote = this.mContext.getString(R.string.RecordNoteStartTime);
        this.mNote += " " + new SimpleDateFormat(DATE_FORMAT_NOW).format(this.mStartDate);
    }

    public void CompleteNote(long recordingLength) {
        this.mStopDate = Calendar.getInstance().getTime();
        this.mNote += "\n" + this.mContext.getString(R.string.RecordNoteStopTime) + " ";
        this.mNote += new SimpleDateFormat(DATE_FORMAT_NOW).format(this.mStopDate);
        // A length of zero is stored as 1, so a completed note never reports zero length.
        if (recordingLength == 0) {
            recordingLength = 1;
        }
        this.mRecordingLength = recordingLength;
    }
}
