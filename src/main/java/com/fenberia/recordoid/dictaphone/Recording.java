/*
 * Holds one recording's path, name, note, start time, length, location, format and checked flag in
 * public fields that callers set directly; strings start empty and the start time is the current
 * time.
 */
package com.fenberia.recordoid.dictaphone;

import java.util.Date;

public class Recording {
    public boolean mChecked;
    public int mID;
    public double mLatitude;
    public double mLongitude;
    public int mRecAudioFormat;
    public String mRecordingFilePath;
    public long mRecordingLength;
    public String mRecordingName;
    public String mRecordingNote;
    public Date mStartTime;

    public Recording() {
        this.mRecordingFilePath = new String();
        this.mRecordingName = new String();
        this.mRecordingNote = new String();
        this.mStartTime = new Date();
        // Unlike a completed RecordNote, a fresh Recording can hold a length of zero.
        this.mRecordingLength = 0;
        this.mChecked = false;
        // Same out-of-range starting coordinates as RecordNote.
        this.mLatitude = RecordingList.LATITUDE_DEFAULT;
        this.mLongitude = RecordingList.LONGITUDE_DEFAULT;
    }
}
