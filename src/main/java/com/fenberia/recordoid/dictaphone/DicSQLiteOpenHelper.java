/*
 * Creates and opens the recordings SQLite database, which has one table whose column names are the
 * constants below. checkDataBase probes whether the database file can be opened read-only.
 * internalizeFromFile moves recording metadata from a binary records.dat file under ROOT_DIR into
 * that table, deriving each row's name and audio format from its file name. It deletes the file
 * once every record has been inserted.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DicSQLiteOpenHelper extends SQLiteOpenHelper {

	private final String TAG = "DicSQLiteOpenHelper";
	
    public static final String RECORDING_ID = "_id";
    public static final String RECORDING_NAME = "recording_name";
    public static final String RECORDING_FILE_PATH = "recording_file_path";
    public static final String RECORDING_NOTE = "recording_note";
    public static final String RECORDING_AUDIO_FORMAT = "audio_format";
    public static final String RECORDING_LATITUDE = "latitude";
    public static final String RECORDING_LONGITUDE = "longitude";
    public static final String RECORDING_START_TIME = "start_time";
    public static final String RECORDING_LENGTH = "length";
    public static final String RECORDING_CHECKED = "checked";
    public static final String DATABASE_TABLE_RECORDINGS = "table_recordings";

    /**
     * These positions follow the column order of the create statement in onCreate; reordering or
     * inserting a column there means renumbering them.
     */
    public static final int RECORDING_ID_COL_IDX = 0;
    public static final int RECORDING_NAME_COL_IDX = 1;
    public static final int RECORDING_FILE_PATH_COL_IDX = 2;
    public static final int RECORDING_NOTE_COL_IDX = 3;
    public static final int RECORDING_AUDIO_FORMAT_COL_IDX = 4;
    public static final int RECORDING_LATITUDE_COL_IDX = 5;
    public static final int RECORDING_LONGITUDE_COL_IDX = 6;
    public static final int RECORDING_START_TIME_COL_IDX = 7;
    public static final int RECORDING_LENGTH_COL_IDX = 8;
    public static final int RECORDING_CHECKED_IDX = 9;
    
    private static final String DATABASE_NAME = "recordings.db";
    /**
     * onUpgrade does nothing, so raising this number would change no schema.
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Used to resolve the database file path in checkDataBase and internalizeFromFile.
     */
    private Context mContext;
    
	public DicSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
       	if (DicDebug.DEBUG) Log.e(TAG, "@@DicSQL");
	}
    
    /**
     * Returns true only when the file opens read-only. An SQLiteException, e.g. when no database
     * file exists yet, is swallowed and yields false. The probe handle is closed at once, so
     * nothing stays open.
     */
    boolean checkDataBase() {  
       	if (DicDebug.DEBUG) Log.e(TAG, "@@checkDataBase");
    	SQLiteDatabase checkDB = null;    
       try{        
            String myPath = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();  
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);        
        }catch(SQLiteException e){ }   
       
       if(checkDB != null){        
             checkDB.close();    	 
       }     
       return checkDB != null;
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
       	if (DicDebug.DEBUG) Log.e(TAG, "@@onCreate");
        
         // The order of columns here fixes the *_COL_IDX values. The checked column is the last
         // one, at index 9.
         String sql = "create table " + DATABASE_TABLE_RECORDINGS + "("
       	+ " " + RECORDING_ID + " integer primary key autoincrement,"
       	+ " " + RECORDING_NAME + " VARCHAR(255),"
       	+ " " + RECORDING_FILE_PATH + " VARCHAR(255),"
       	+ " " + RECORDING_NOTE + " VARCHAR(255),"
       	+ " " + RECORDING_AUDIO_FORMAT + " INT,"
        + " " + RECORDING_LATITUDE + " DOUBLE,"
        + " " + RECORDING_LONGITUDE + " DOUBLE,"
        + " " + RECORDING_START_TIME + " BIGINT,"
        + " " + RECORDING_LENGTH + " BIGINT,"
        + " " + RECORDING_CHECKED + " TINYINT );";
        
        
        // Logged without a DicDebug check, unlike the other log calls in this class.
        Log.d("EventsData", "onCreate: " + sql);
        db.execSQL(sql);

	}

	/**
	 * A version change leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       	if (DicDebug.DEBUG) Log.d(TAG, "@@onUpgrade");

	}
	
	// this works only in case there is some data in the main application directory
	public void internalizeFromFile() {
		if (DicDebug.INFO) Log.i(TAG, "InternalizeFromFile");
		
        // Imports rows from ROOT_DIR/records.dat, then deletes that file. If the file is absent,
        // the method only closes the database again.
        String headerRecords = DicConst.ROOT_DIR + "/" + "records.dat";
        
        SQLiteDatabase dataBase;
        DataInputStream dis = null;
        // Opens the file directly rather than through the helper, so it must already exist. This
        // call is outside the try block, so a failure here reaches the caller.
        dataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DicSQLiteOpenHelper.DATABASE_NAME).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        
        try {
        	File headerFile = new File(headerRecords);
        	if (!headerFile.exists()) {
               	if (DicDebug.INFO) Log.i(TAG, "NOT EXISTS - RETURN");
               	dataBase.close();
        		return;
        	}
        	
        	FileInputStream fis = new FileInputStream(headerRecords);
        	dis = new DataInputStream(fis);
        	
        	// Layout: int idxMax, int count, then count records. Each record is UTF file name,
        	// UTF note, long start time, long length, double latitude, double longitude. Reads
        	// must follow exactly the order the file was written in.
        	int idxMax = dis.readInt();     		     		
        	int count = dis.readInt();
        	if (DicDebug.DEBUG) Log.d(TAG, "mIdxMax" + idxMax + " tracks count: " + count);
        	
    		// A single ContentValues is reused for every record. Each iteration puts every key
    		// again, so no value carries over from the previous row; the checked column is never
    		// put and stays null.
    		ContentValues values = new ContentValues();

    		String filePath = new String();
    		String fileName = new String();
    		String fileExt = new String();
        	int audioFormat = -1;
    		int idxPoint;
    		
        	// If count exceeds the records actually present, a read throws EOFException, which is
        	// caught below. Rows inserted so far remain, and records.dat is not deleted.
        	for (int index = 0; index < count; index++) {
        		String recordFileName = dis.readUTF();     
        		if (DicDebug.DEBUG) Log.d(TAG, "file: " + recordFileName);

                
                values.put(DicSQLiteOpenHelper.RECORDING_NOTE, dis.readUTF());
                values.put(DicSQLiteOpenHelper.RECORDING_START_TIME, dis.readLong());
                values.put(DicSQLiteOpenHelper.RECORDING_LENGTH, dis.readLong());
                values.put(DicSQLiteOpenHelper.RECORDING_LATITUDE, dis.readDouble());
                values.put(DicSQLiteOpenHelper.RECORDING_LONGITUDE, dis.readDouble());            

        		// With the default ROOT_DIR, "memo.wav" is stored as
        		// "/sdcard/dictaphone/memo.wav".
        		filePath = DicConst.ROOT_DIR + "/" + recordFileName;
        		values.put(DicSQLiteOpenHelper.RECORDING_FILE_PATH, filePath);
        			            	
        		// Splits at the first dot, so "memo.wav" gives "memo" and ".wav". The split is
        		// applied only when the dot follows at least one character; otherwise the whole
        		// file name is the name, with no extension.
        		idxPoint = recordFileName.indexOf(".");
        		// Because the split is at the first dot, "memo.v2.wav" gives the name "memo" and
        		// the extension ".v2.wav", which matches neither format and so gets -1.
        		if (idxPoint > 0) {
        			fileName = recordFileName.substring(0, idxPoint);
        			fileExt = recordFileName.substring(idxPoint, recordFileName.length());
        		} else {
        			fileName = recordFileName;
        			fileExt = "";
        		}
        		
        		// The comparison is case-sensitive, so ".WAV" matches neither extension and, like
        		// any other extension, gives -1.
        		if (fileExt.compareTo(DicConst.REC_FILE_EXT_WAV) == 0) {
        			audioFormat = DicConst.REC_FILE_WAV;
        		} else if (fileExt.compareTo(DicConst.REC_FILE_EXT_3GP) == 0) {
        			audioFormat = DicConst.REC_FILE_3GP;
        		} else {
        			audioFormat = -1;
        		}
        		
                values.put(DicSQLiteOpenHelper.RECORDING_NAME, fileName);
                values.put(DicSQLiteOpenHelper.RECORDING_AUDIO_FORMAT, audioFormat);

                // insert signals failure by returning -1 rather than throwing, so a row that fails
                // does not stop the loop.
                dataBase.insert(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS, null, values);
        		
        	}
        	// The stream is closed before the delete so the file is no longer held open when it is
        	// removed.
        	dis.close();
        	// the records are imported, the header file is no longer needed
        	headerFile.delete();
        	
        } catch (Exception e) {
        	// Any failure, such as a truncated file, ends the import here. The stream is closed
        	// and records.dat stays in place, so a later call reads it again from the start.
        	e.printStackTrace();
        	try {
        		if (dis != null) dis.close();
        	} catch (IOException closeErr) {
        	}
        	dataBase.close();
        }
        
        // Reached both after a full import and after a caught error.
        dataBase.close();
		
	}

}
