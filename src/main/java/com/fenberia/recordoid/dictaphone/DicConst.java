/*
 * Constants and shared settings for the dictaphone app. They cover storage paths and file
 * extensions, audio format codes, sort orders, timings, screen sizes, intent actions and extra
 * keys, and service message codes. Most values are final, but several are plain mutable statics,
 * such as the root directories, screen flags, begin and end positions, and version flags, so any
 * class can overwrite them at run time. Those fields are read directly; nothing here checks or
 * syncs them.
 */
package com.fenberia.recordoid.dictaphone;

public final class DicConst {
	
	//TODO: change this value for official version in case of audioRecorder is not working
	public static final boolean FORCE_DROID_RESOULUTION = false;
	
	//TODO: change this value for LITE vs full version of the application
	public static boolean APP_FULL_VERSION = false;
	
	
	public static final int PERIOD_UPDATE_PLAYER_TIME = 100;
	
	
	//TODO: those must be properly set 
	public static boolean IS_HDPI_SCREEN = false;
	public static final int X_BEGIN_POS_MDPI = 10; 
	public static final int X_BEGIN_POS_HDPI = 10;
	public static final int X_END_POS_MDPI = 290;
	public static final int X_END_POS_HDPI = 450;
	/**
	 * Starts at the MDPI values; IS_HDPI_SCREEN does not select the HDPI pair here, so a caller
	 * must assign X_BEGIN_POS and X_END_POS itself.
	 */
	public static int X_BEGIN_POS = X_BEGIN_POS_MDPI; 
	public static int X_END_POS = X_END_POS_MDPI;
	
	public static String ROOT_DIR = "/sdcard/dictaphone";
	/**
	 * Built once when the class initializes, so assigning ROOT_DIR later leaves this pointing
	 * under the old directory.
	 */
	public static String ROOT_DIR_TEMP = ROOT_DIR + "/tmp";
	public static final String REC_FILE_EXT_WAV = ".wav";
	public static final String REC_FILE_EXT_3GP = ".3gp";
	public static final String REC_FILE_EXT_TMP = ".tmp";
	/**
	 * Audio format codes that DicSQLiteOpenHelper.internalizeFromFile stores in the audio_format
	 * column: ".wav" maps to 11 and ".3gp" to 10, and any other extension is stored as -1.
	 */
	public static final int REC_FILE_WAV = 11;
	public static final int REC_FILE_3GP = 10; 
			
	public static final int DEFAULT_SEPAKER_VOLUME = 90;
	public static final int MAIN_LIST_DIVIDER_HEIGHT = 0;
	
	/**
	 * The four sort orders are distinct values from 200 to 203, so an int holding any of them
	 * identifies one order unambiguously.
	 */
	public static final int SORT_TIME_DESC = 200;
	public static final int SORT_TIME_ASC = 201; 
	public static final int SORT_NAME_DESC = 202; 
	public static final int SORT_NAME_ASC = 203;
	/**
	 * Zoom level that DicLocationView passes to MapController.setZoom after centering on a
	 * recording.
	 */
	public static final int MAP_ZOOM_LEVEL = 12;
	
	/**
	 * These paths are fixed literals, not derived from ROOT_DIR, so they do not follow a change of
	 * ROOT_DIR.
	 */
	public static String OUTPUT_TEMP_FILE = "/sdcard/dictaphone/rec.tmp";
	public static String RINGTONE_FILE_3GP = "/sdcard/dictaphone/ringtone.3gp";
	public static String RINGTONE_FILE_WAV = "/sdcard/dictaphone/ringtone.wav";
	
	public static final String DEFAULT_EMAIL_ADDRESS = "my@email.com";
	public static final String DEFAULT_PHONE_NUMBER = "000000000";
	public static final int WAV_SAMPLE_RATE = 16000;
	
	public static final String HOME_PAGE_ADDR = "http://www.dictaphone.example/app";
	
	public static final float CLICK_VOLUME = 0.03f;
	
	public static final String DEFAULT_BACKUP_LOGIN = "mygmaillogin";
	public static final String DEFAULT_BACKUP_PASSWD = "passwd";
	
	public static final long PERIOD_LCD_DIGITS_TASK = 200;
	public static final long PERIOD_LCD_REC_TASK = 500;
	
	public static final long TAPE_ANIM_LENGTH = 4000;
	public static final long TAPE_ANIM_LENGTH_MUL = 1;
	
	public static final int TIME_SEARCH_ANIMATION = 750;
	public static final int TIME_PLAYER_ANIMATION = 750;
	public static final int TIME_OPEN_TAPE = 750;
	
	public static final int TIME_DELAY_SPLASH = 1500;
	public static final int TIME_DELAY_SPLASH_ANIMATION = 500;
	public static final int TIME_DELAY_REC = 100;

	public static final String INTENT_SRV_NOTIFY_UI = "com.fenberia.recordoid.dictaphone.SRV_NOTIFY_UI";
	public static final String INTENT_ACTION_START_SERVICE = "com.fenberia.recordoid.dictaphone.SERVICE"; 
	/**
	 * DicWidgetProvider starts this action in onEnabled and stops it in onDisabled. The widget
	 * button's PendingIntent targets INTENT_ACTION_START_SERVICE instead.
	 */
	public static final String INTENT_ACTION_START_WIDGET_SERVICE = "com.fenberia.recordoid.dictaphone.WIDGET_SERVICE"; 
	public static final String INTENT_DATA_START_SERVICE_MODE = "mode"; 
	public static final int START_SERVICE_MODE_FROM_UI = 1000;
	
	public static final String INTENT_ACTION_LOCATION = "com.fenberia.recordoid.dictaphone.SHOW_LOCATION_VIEW";
	/**
	 * Extra keys that DicLocationView reads with getDoubleExtra. A sender must put the coordinates
	 * as doubles under exactly these keys.
	 */
	public static final String INTENT_ACTION_LOCATION_LATITUDE = "LATITUDE";
	public static final String INTENT_ACTION_LOCATION_LONGITUDE = "LONGITUDE";
	
	public static int DISPLAY_HVGA = 1;
	public static int HVGA_WIDTH = 320;
	public static int HVGA_HEIGHT = 480;
	
	public static int DISPLAY_WVGA = 2;
	public static int WVGA_WIDTH = 480;
	public static int WVGA_HEIGHT = 854;
	
	public static int WVGA_WIDTH1 = 320;
	public static int WVGA_HEIGHT1 = 569;
	
	////////////////////////////////////////////////////////////////////////////////////
	public static boolean APP_FULL_VERSION_SLIDE_ME = false;
	public static boolean APP_FULL_VERSION_FORCE_SLIDE_ME = false;
	////////////////////////////////////////////////////////////////////////////////////

	public static final String MSG_NAME = "SERVMSG";
	/**
	 * Message codes are distinct values from 100 to 106, paired with the MSG_NAME key.
	 */
	public static final int MSG_UKNOWN = 100;
	public static final int MSG_INTERRUPTED_MEMCARD = 101;
	public static final int MSG_INTERRUPTED_TIME = 102;
	public static final int MSG_SERVICE_STARTED = 103;
	public static final int MSG_REC_PAUSE = 104;
	public static final int MSG_REC_STOPPED = 105;
	public static final int MSG_REC_RECORDING = 106;
}
