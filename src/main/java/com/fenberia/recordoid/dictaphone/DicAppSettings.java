package com.fenberia.recordoid.dictaphone;

import android.content.Context;
import android.content.SharedPreferences;

public class DicAppSettings 
{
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
	
	public int mCapacityIdx = Capacity.CAPACITY_IDX_DEFAULT;
	public boolean mAddLocation = false;
	public boolean mEnableSoundEffects = true;
	public int mSpeakerVolume = 90;
	public int mRecAudioFormat = 10;
	public String mDefaultEmailAddress = "my@email.com";
	public String mDefaultPhoneNumber = "000000000";
	public int mIdxMax = 1;
	public int mSortType = 201;
	public boolean mEnableVisualEffects = false;
	public boolean mEnableWidget = false;
	public boolean mBackupEnabled = false;
	public String mBackupLogin = "mygmaillogin";
	public String mBackupPasswd = "passwd";
	
	public DicAppSettings(Context context)
	{
		mContext = context;
	}
	
	public void Internalize()
	{
		SharedPreferences settings = mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		
		mSpeakerVolume = settings.getInt(SPEAKER_VOLUME_TAG, 90);		
		mCapacityIdx = settings.getInt(CAPACITY_VAL_TAG, Capacity.CAPACITY_IDX_DEFAULT);
		if (mCapacityIdx > Capacity.CAPACITY_IDX_MAX || mCapacityIdx < 0)
			mCapacityIdx = Capacity.CAPACITY_IDX_DEFAULT;
		
		mAddLocation = settings.getBoolean(ADD_LOCATION_TAG, false);
		mEnableSoundEffects = settings.getBoolean(ENABLE_SOUND_EFFECTS_TAG, true);
		mRecAudioFormat = settings.getInt(REC_AUDIO_FORMAT_TAG, 10);
		mDefaultEmailAddress = settings.getString(DEFAULT_EMAIL_ADDRESS_TAG, "my@email.com");
		mDefaultPhoneNumber = settings.getString(DEFAULT_PHONE_NUMBER_TAG, "000000000");
		mIdxMax = settings.getInt(IDX_MAX_TAG, 1);
		mSortType = settings.getInt(SORT_TYPE, 200);
		mEnableVisualEffects = settings.getBoolean(ENABLE_VISUAL_EFFECTS_TAG, true);
		mEnableWidget = settings.getBoolean(ENABLE_WIDGET_TAG, false);
		
		mBackupEnabled = settings.getBoolean(BACKUP_ENABLED_TAG, false);
		mBackupLogin = settings.getString(BACKUP_LOGIN_TAG, "mygmaillogin");
		mBackupPasswd = settings.getString(BACKUP_PASSWD_TAG, "passwd");
	}
	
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
