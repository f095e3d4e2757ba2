/*
 * Holds the application settings in public fields that other classes, such as DialogSettings, read
 * and write directly, with defaults set when the object is created. Internalize replaces every
 * field with the value stored in a private preferences file, falling back to a default for each
 * missing key. Externalize writes every field back and commits. Nothing loads or saves on its own,
 * so callers choose when to call the two methods.
 */
package com.fenberia.recordoid.dictaphone;

import android.content.Context;
import android.content.SharedPreferences;

public class DicAppSettings 
{
	/**
	 * Name of the preferences file; changing it or any key below makes previously stored values
	 * unreachable, so they fall back to defaults.
	 */
	private final String SETTINGS_NAME = "DictSettings";
	
	private static final String CAPACITY_VAL_TAG = "Capacity";
	private static final String ADD_LOCATION_TAG = "AddLocation";
	private static final String ENABLE_SOUND_EFFECTS_TAG = "EnableSoundEffects";
	private static final String ENABLE_VISUAL_EFFECTS_TAG = "EnableVisualEffects";
	private static final String ENABLE_WIDGET_TAG = "EnableWidget"; 
	private static final String SPEAKER_VOLUME_TAG = "SepakerVolume";
	private static final String REC_AUDIO_FORMAT_TAG = "AudioFormat";
	private static final String DEFAULT_EMAIL_ADDRESS_TAG = "DefaultEmailAddress";
	private static final String DEFAULT_PHONE_NUMBER_TAG = "DefaultPhoneNumber";
	private static final String IDX_MAX_TAG = "IdxMax";
	private static final String SORT_TYPE = "SortType";
	private static final String BACKUP_ENABLED_TAG = "BackupEnabled";
	private static final String BACKUP_LOGIN_TAG = "BackupLogin";
	private static final String BACKUP_PASSWD_TAG = "BackupPasswd";
	
	private Context mContext;
	
	/**
	 * These initial values apply only until Internalize runs; after that, a missing key takes the
	 * default passed in Internalize.
	 */
	public int mCapacityIdx = Capacity.CAPACITY_IDX_DEFAULT;
	public boolean mAddLocation = false;
	public boolean mEnableSoundEffects = true;
	public int mSpeakerVolume = DicConst.DEFAULT_SEPAKER_VOLUME;
	public int mRecAudioFormat = DicConst.REC_FILE_3GP;
	public String mDefaultEmailAddress = DicConst.DEFAULT_EMAIL_ADDRESS;
	public String mDefaultPhoneNumber = DicConst.DEFAULT_PHONE_NUMBER;
	public int mIdxMax = 1;
	public int mSortType = DicConst.SORT_TIME_ASC;
	public boolean mEnableVisualEffects = false;
	public boolean mEnableWidget = false;
	public boolean mBackupEnabled = false;
	public String mBackupLogin = DicConst.DEFAULT_BACKUP_LOGIN;
	public String mBackupPasswd = DicConst.DEFAULT_BACKUP_PASSWD;
	
	public DicAppSettings(Context context)
	{
		mContext = context;
	}
	
	public void Internalize()
	{
		// Uses the same file name and mode as Externalize, so both methods touch the same store.
		SharedPreferences settings = mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		
		mSpeakerVolume = settings.getInt(SPEAKER_VOLUME_TAG, DicConst.DEFAULT_SEPAKER_VOLUME);		
		// A stored capacity outside CAPACITY_IDX_MIN..CAPACITY_IDX_MAX is reset to the default,
		// because DialogSettings indexes the Capacity text arrays with it. For example, a stored
		// CAPACITY_IDX_MAX + 1 loads as CAPACITY_IDX_DEFAULT. No other value is range-checked.
		mCapacityIdx = settings.getInt(CAPACITY_VAL_TAG, Capacity.CAPACITY_IDX_DEFAULT);
		if (mCapacityIdx > Capacity.CAPACITY_IDX_MAX || mCapacityIdx < Capacity.CAPACITY_IDX_MIN)
			mCapacityIdx = Capacity.CAPACITY_IDX_DEFAULT;
		
		mAddLocation = settings.getBoolean(ADD_LOCATION_TAG, false);
		mEnableSoundEffects = settings.getBoolean(ENABLE_SOUND_EFFECTS_TAG, true);
		mRecAudioFormat = settings.getInt(REC_AUDIO_FORMAT_TAG, DicConst.REC_FILE_3GP);
		mDefaultEmailAddress = settings.getString(DEFAULT_EMAIL_ADDRESS_TAG, DicConst.DEFAULT_EMAIL_ADDRESS);
		mDefaultPhoneNumber = settings.getString(DEFAULT_PHONE_NUMBER_TAG, DicConst.DEFAULT_PHONE_NUMBER);
		mIdxMax = settings.getInt(IDX_MAX_TAG, 1);
		mSortType = settings.getInt(SORT_TYPE, DicConst.SORT_TIME_DESC);
		mEnableVisualEffects = settings.getBoolean(ENABLE_VISUAL_EFFECTS_TAG, true);
		mEnableWidget = settings.getBoolean(ENABLE_WIDGET_TAG, false);
		
		mBackupEnabled = settings.getBoolean(BACKUP_ENABLED_TAG, false);
		mBackupLogin = settings.getString(BACKUP_LOGIN_TAG, DicConst.DEFAULT_BACKUP_LOGIN);
		mBackupPasswd = settings.getString(BACKUP_PASSWD_TAG, DicConst.DEFAULT_BACKUP_PASSWD);
	}
	
	/**
	 * Puts all fourteen fields under the same keys Internalize reads. The editor buffers them
	 * until commit(), which writes synchronously; its success result is ignored.
	 */
	public void Externalize()
	{
		SharedPreferences settings = mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    	    
	    editor.putInt(SPEAKER_VOLUME_TAG, mSpeakerVolume);	    
	    editor.putInt(CAPACITY_VAL_TAG, mCapacityIdx);
	    editor.putBoolean(ADD_LOCATION_TAG, mAddLocation);
	    editor.putBoolean(ENABLE_SOUND_EFFECTS_TAG, mEnableSoundEffects);
	    editor.putInt(REC_AUDIO_FORMAT_TAG, mRecAudioFormat);
	    editor.putString(DEFAULT_EMAIL_ADDRESS_TAG, mDefaultEmailAddress);	    
	    editor.putString(DEFAULT_PHONE_NUMBER_TAG, mDefaultPhoneNumber);	    	    	    	    
	    editor.putInt(IDX_MAX_TAG, mIdxMax);
	    editor.putInt(SORT_TYPE, mSortType);
	    editor.putBoolean(ENABLE_VISUAL_EFFECTS_TAG, mEnableVisualEffects);
	    editor.putBoolean(ENABLE_WIDGET_TAG, mEnableWidget);
	    
	    editor.putBoolean(BACKUP_ENABLED_TAG, mBackupEnabled);
	    editor.putString(BACKUP_LOGIN_TAG, mBackupLogin);
	    editor.putString(BACKUP_PASSWD_TAG, mBackupPasswd);
	    
	    editor.commit();
	}
}
