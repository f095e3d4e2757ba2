/*
 * Runs the dictaphone's main screen: a cassette-deck UI with an LCD timer that drives a separate
 * recording service through its bound IDicRecorderEngine interface, and manages the saved
 * recordings through a set of dialogs. Startup is split into steps: onCreate only registers the
 * broadcast receiver and starts the service, the service's MSG_SERVICE_STARTED broadcast leads to
 * binding, and onServiceConnected then builds the UI either fresh (splash, then main view) or
 * around a take the service kept running. mState decides which buttons act and mContent tells
 * which layout is shown; together they gate key, touch and click handling. Delays and periodic
 * work go through Handler messages: recording start and resume wait TIME_DELAY_REC, the LCD digits
 * and the blinking REC icon re-post themselves, and the tape-open exit waits TIME_OPEN_TAPE.
 * Dialogs report back through onClickB1 and onClickB2 with their dialog id, and these dispatch to
 * saving, renaming, deleting, sending and ringtone actions.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * The dialogs built in PrepareDialogs receive this activity as their observer and call onClickB1
 * or onClickB2 with the dialog id given at construction; the touch listener is attached only to
 * the splash image.
 */
public class DicMainView extends Activity implements IDialogObserver, View.OnTouchListener{
	
	/* log TAG */
	private final String TAG = "DicMainView";
	
	/* handlers and messages */
	private final int MSG_LCD_DIGITS 	 	= 4097;
	/**
	 * MSG_LCD_DIGITS and MSG_LCD_REC go to mLCDMsgHandler, MSG_HIDE_SPLASH to splashHandler,
	 * MSG_REC_START and MSG_REC_RESUME to recHandler, and MSG_OPEN_TAPE_AND_EXIT to
	 * mTapeEffectsHandler; each handler switches only on its own codes, so a code sent to another
	 * handler is ignored.
	 */
	private final int MSG_LCD_REC			= 4098;
	private final int MSG_HIDE_SPLASH	 	= 4099;
	private final int MSG_REC_START		 	= 4101;
	private final int MSG_REC_RESUME		= 4102;
	private final int MSG_OPEN_TAPE_AND_EXIT= 4103;

	/* state constants */
	private final int STATE_NOTREADY 			= 0x0100;
	/**
	 * mState starts at STATE_NOTREADY in onCreate and leaves it when CloseTape succeeds or
	 * SetControlsActive applies a service state. STATE_PENDING_ASYNC is set while a button action
	 * is under way and makes the click listener drop every click; STATE_CLOSING is set by OpenTape
	 * and disables all buttons until finish. SetButtonsState takes the same values for painting,
	 * so a value can be painted without being stored in mState and the reverse.
	 */
	private final int STATE_IDLE       	  = 0x0;
	private final int STATE_STOP       	  = 0x1;
	private final int STATE_RECORDING  	  = 0x2;
	private final int STATE_PLAYING    	  = 0x3;
	private final int STATE_SETTIGNS      = 0x4;
	private final int STATE_SEARCH        = 0x5;
	private final int STATE_PAUSE  		    = 0x6;
	private final int STATE_PENDING_ASYNC = 0x7;
	private final int STATE_CLOSING 	    = 0x8;
	
	/* dialog constants */
	private final int DIALOG_SAVE    		  = 1;
	/**
	 * Each value is given to one dialog at construction and comes back as viewId in onClickB1 and
	 * onClickB2. DIALOG_SAVE and DIALOG_RENAME both use mDialogSave and are passed per call to
	 * showDialog, so the one dialog is told apart by the id it returns.
	 */
	private final int DIALOG_SEARCH 		  = 2; 
	private final int DIALOG_SETTINGS   	= 3;
	private final int DIALOG_RECORDINGS 	= 4;
	private final int DIALOG_LIMIT      	= 6;
	private final int DIALOG_DELETE     	= 7;
	private final int DIALOG_NOTE       	= 8;
	private final int DIALOG_SDCARD       = 9;
	private final int DIALOG_RENAME      	 = 16;
	private final int DIALOG_EDIT      	   = 17;
	private final int DIALOG_LIMIT_SD      = 18;
	private final int DIALOG_SENDSMS       = 19;
	
	/**
	 * mContent gates input: media keys and the back, search and menu handling of the main screen
	 * need CONTENT_MAIN, and the splash can be skipped by touch or back only in
	 * CONTENT_SPLASH_PREPARED.
	 */
	private final int CONTENT_MAIN	 	      = 1;
	private final int CONTENT_SPLASH_START  = 2;
	private final int CONTENT_SPLASH_PREPARED  = 3;
	
	/* position of the LCD digits in bitmaps vector */
	private final int NUMBER_0_BIG   = 0;
	/**
	 * Each small digit sits exactly NUMBER_0_SMALL places after its big counterpart, which
	 * UpdateLCDDigit relies on by adding that offset to the big index; for example small 7 is 10 +
	 * 7 = 17. PrepareLCDIcons fills only the slots up to REC_ON, so the rest of the 30-element
	 * array stays null.
	 */
	private final int NUMBER_0_SMALL = 10;
	private final int NUMBER_1_BIG   = 1;
	private final int NUMBER_1_SMALL = 11;
	private final int NUMBER_2_BIG   = 2;
	private final int NUMBER_2_SMALL = 12;
	private final int NUMBER_3_BIG   = 3;
	private final int NUMBER_3_SMALL = 13;
	private final int NUMBER_4_BIG   = 4;
	private final int NUMBER_4_SMALL = 14;
	private final int NUMBER_5_BIG   = 5;
	private final int NUMBER_5_SMALL = 15;
	private final int NUMBER_6_BIG   = 6;
	private final int NUMBER_6_SMALL = 16;
	private final int NUMBER_7_BIG   = 7;
	private final int NUMBER_7_SMALL = 17;
	private final int NUMBER_8_BIG   = 8;
	private final int NUMBER_8_SMALL = 18;
	private final int NUMBER_9_BIG   = 9;
	private final int NUMBER_9_SMALL = 19;
	private final int COLON          = 20;
	private final int REC_ON         = 21;
	
	/* state members */
	private int mState;
	private int mContent;
	
	
	/* MAIN view label members */
	private ImageView mS1;
	/**
	 * These views are looked up in PostContruct from the main layout and are null before it.
	 * CalculteAndSetLCD writes the minute tens and units into mM1 and mM2, the seconds into mS1
	 * and mS2, and the hundredths into mMS1 and mMS2; mRec blinks while recording and mPause shows
	 * while paused.
	 */
	private ImageView mS2;
	private ImageView mM1;
	private ImageView mM2;
	private ImageView mMS1;
	private ImageView mMS2;
	private ImageView mPause;
	private ImageView mRec;
	
	
	
	/* members of the splash view */
	ImageView mSplashImage;
	/**
	 * CancelSplashView sets its duration to 0 to end the fade-in early.
	 */
	AlphaAnimation mSplashImageAnimation;
	
	/**
	 * Created in onCreateCommon, so it is null until the service has connected; SetAppVolume
	 * copies the sound effect setting into it.
	 */
	private SoundEffects mSoundEffects;
	
	/* LCD calculation members */
	private int mM1Int;
	/**
	 * Written by CalculateLCDTime and read right after by CalculteAndSetLCD; each holds one
	 * decimal digit from 0 to 9.
	 */
	private int mM2Int;
	private int mS1Int;
	private int mS2Int;
	private int mMS1Int;
	private int mMS2Int;
	
	/* numbers to display */
	private Bitmap[] mBitmaps = new Bitmap[30];
	
	/* recording time information */
	private long mRecordStartTime;
	/**
	 * mRecordStartTime is not the real start but the current time minus the length the service
	 * already reports, so the LCD can carry on after a resume or after the UI is rebuilt around a
	 * running take.
	 */
	private long mRecordTime;
	
	/* app setting members */
	private DicAppSettings mAppSettings;
	
	/* recording notes */
	private RecordNote mNote;
	
	/* recording list */
	private RecordingList mRecordingList = null;
	
	
	/* dialog members */
	private DialogSave     mDialogSave;
	/**
	 * All dialogs are built in PrepareDialogs from onCreateCommon, so they stay null until the
	 * service connects; this is why onDestroy tests mDialogRecordings for null.
	 */
	private DialogSearch   mDialogSearch;
	private DialogRecordings  mDialogRecordings;
	private DialogDelete    mDialogDelete;
	private DialogEdit      mDialogEdit;
	private DialogLimit     mDialogLimit;
	private DialogLimitSDCard mDialogLimitSDCard;
	private DialogSettings mDialogSettings;
	private DialogNote  mDialogNote;
	private DialogSendSMS mDialogSendSMS;
	
	/* audio manager */
	private AudioManager mAudioManager = null;
	
	/* app volume */
	private int mAudioStreamVolume=-1;
	/**
	 * Both stay -1 until PostContruct reads them; mAudioStreamVolume holds the music volume as it
	 * was before SetAppVolume changed it, and it is the level SetSystemVolume puts back.
	 */
	private int mAudioStreamVolumeMax=-1;
	
	/* buttons listener */
	DicMainViewOnClickListener mButtonsListener;
	
	/* buttons */
	Button mButtonPlay;
	/**
	 * Assigned in PostContruct; SetButtonsState changes their backgrounds and enabled flags.
	 */
	Button mButtonPause;
	Button mButtonRec;
	Button mButtonSettings;
	
	/* cassette deck animation */
	RotateAnimation mTapeLeftAnimation;
	/**
	 * Built by AnimPrepare with infinite repeat on every PostContruct call; spinning and stopping
	 * are done only by changing the duration.
	 */
	RotateAnimation mTapeRightAnimation;
	
	/* toast */
	private Toast mNotifyCloseTape;
	/**
	 * Each stays non-null after its first show, so the notify methods show it only once. CloseTape
	 * cancels and clears mNotifyCloseTape so it can appear again; mNotifyInsertMemc is not cleared
	 * anywhere here, so it shows once per activity instance.
	 */
	private Toast mNotifyInsertMemc;
	
	/* image components of main view */
	ImageView mCassetteDeck;
	ImageView mTapeLeft;
	ImageView mTapeRight;
	
	/* register observer */
	private RecorderEngineObserver mRecorderEngineObserver = null;

	/* amr data handler */
	private AmrDataHandler mAmrDataHandler;

	/* screen height of the droid */
	private final int SCREEN_HEIGHT_DROID = 854;
	
	/* SERVICE members */
	private IDicRecorderEngine mServiceHandle = null;
	/**
	 * mServiceHandle is set in onServiceConnected and set back to null by StopService; the methods
	 * that test it for null skip the remote call when it is missing. mServiceIntent is rebuilt by
	 * both StartService and BindService, and it is the intent StopService stops.
	 */
	private Intent mServiceIntent = null;

	/**
	 * The handlers are created here, while the framework constructs the activity on the main
	 * thread, so the no-argument Handler constructors attach them to the main looper and every
	 * message runs on the UI thread. The click listener is also made here, before any view exists
	 * to receive it.
	 */
	public DicMainView(){
	  
		mRecordingList = null;
		mAudioManager = null;
		mAudioStreamVolume=-1;
		mAudioStreamVolumeMax=-1;
		mRecorderEngineObserver=null;
		mServiceHandle = null;
		mServiceIntent = null;
		
		//create the button listener
		mButtonsListener = new DicMainViewOnClickListener();
	    
	    //create handlers
	    LCDCreateMsgHandlers();
	    RecCreateMsgHandlers();
	    SplashCreateMsgHandlers();
	    TapeEffectsHandlers();
	}
	
	/* create splash handlers */
	private void SplashCreateMsgHandlers(){
      // msg.obj is set by onCreateNormal but not read here; the handler only switches to the main
      // view.
      splashHandler = new Handler(){
          @Override
          public void handleMessage (Message msg){
              switch(msg.what){
              case MSG_HIDE_SPLASH:
              		if(DicDebug.DEBUG)Log.d(TAG,"MSG_HIDE_SPLASH");
              		ShowMainView();
              	    break;
              }
              super.handleMessage(msg);
          }
      };  
	}

    private Handler splashHandler = null;
    private Message recMsg = null;
    private Handler recHandler = null;
    

    /* create handlers */
    private void RecCreateMsgHandlers(){
      recMsg = null;
      // MSG_REC_START and MSG_REC_RESUME arrive TIME_DELAY_REC after the button press. Meanwhile
      // mState is STATE_PENDING_ASYNC, so further clicks are dropped until the completion method
      // stores STATE_RECORDING.
      recHandler = new Handler(){
          @Override
          public void handleMessage (Message msg){
              switch(msg.what){
                  case MSG_REC_START:
                      HandleStateStartRecordingComplete();
                      break;
                  case MSG_REC_RESUME:
                      HandleStateResumeRecordingComplete();
                      break;
              }
              super.handleMessage(msg);
          }
      };  
    }

    /* handler and msg for update lcd */
    private Message mLCDMsg;
    private Handler mLCDMsgHandler;
    
    /* create handlers */
    private void LCDCreateMsgHandlers(){
      // Each case updates the LCD and then posts the same message again, so one send starts a
      // periodic loop that runs until AnimStop, HandleStatePuseRecording or onDestroy remove the
      // pending messages.
      mLCDMsgHandler = new Handler(){
          @Override
          public void handleMessage (Message msg){
              switch(msg.what){
                  case MSG_LCD_DIGITS:
                	  CalculteAndSetLCD();
                      SendLCDDigitMessage();
                      break;
                  case MSG_LCD_REC:
                	  UpdateLCDRec();
                      SendLCDRecMessage();
                      break;
              }
              super.handleMessage(msg);
          }
      };  
    }


	/* handler and msg for tape effects */
    private Message mTapeEffectsMsg;
    private Handler mTapeEffectsHandler;
    
    /* create handlers */
    private void TapeEffectsHandlers(){
      // The delay lets the eject click and the open-deck image show before the activity closes.
      mTapeEffectsHandler = new Handler(){
          @Override
          public void handleMessage (Message msg){
              switch(msg.what){
                  case MSG_OPEN_TAPE_AND_EXIT:
                	  finish();
                      break;
              }
              super.handleMessage(msg);
          }
      };  
    }

    
    /* calculate the end of the recording and set the LCD */
    public void CalculteAndSetLCD(){
      // Minutes and seconds use the big digit set, and the two hundredths digits use the small
      // set.
      CalculateLCDTime();
      UpdateLCDDigit(mM1Int,mM1,false);
      UpdateLCDDigit(mM2Int,mM2,false);
      UpdateLCDDigit(mS1Int,mS1,false);
      UpdateLCDDigit(mS2Int,mS2,false);
      UpdateLCDDigit(mMS1Int,mMS1,true);
      UpdateLCDDigit(mMS2Int,mMS2,true);
    }
    
    /* handle interruption of recording process */
    public void HandleRecordingInterrupted(int err) {
    	// Stops the take as on a limit, then shows the dialog for the code: the SD card limit
    	// dialog or the general limit dialog. The first button of either dialog leads
    	// on to ShowDialogSave.
    	if(DicDebug.INFO) Log.i(TAG,"HandleRecordingInterrupted: " + err);
    	HandleLimitReached();
    	// Any other code still stops the take through HandleLimitReached but shows no dialog.
    	switch(err){
    		case DicConst.MSG_INTERRUPTED_MEMCARD:
    		    mDialogLimitSDCard.showDialog();
    			break;
    		case DicConst.MSG_INTERRUPTED_TIME:
    			mDialogLimit.showDialog();
    			break;
    	}
	}

    
	/* show the dialog sms */
	private void ShowDialogSendSMS(int idx){
		if(DicDebug.INFO) Log.i(TAG,"ShowDialogSendSMS idx: " + idx);
		// The number offered is the default phone number from the settings; the SMS itself is sent
		// only from onClickB1 for DIALOG_SENDSMS.
		mDialogSendSMS.showDialog(mAppSettings.mDefaultPhoneNumber,idx); 
    }
	
   
    /* show the dialog note */
    private void ShowDialogNote(int idx){
      if(DicDebug.INFO) Log.i(TAG,"ShowDialogNote idx: " + idx);
      // The dialog receives the stored note of list element idx; when it closes with the second
      // button, onClickB2 writes the edited text back with updateRecordingNote at the same index.
      mDialogNote.showDialog(mRecordingList.selectElement(idx).mRecordingNote,idx); 
    }

    
    /* prepare dialogs */
  	private void PrepareDialogs(){
        // mRecordingList and mAppSettings are passed to the search, settings and recordings
        // dialogs, so onCreateCommon creates both before calling this. Only the ids given here
        // come back to onClickB1 and onClickB2.
        if(DicDebug.INFO) Log.i(TAG,"PrepareDialogs");
        // dialog search
        mDialogSearch = new DialogSearch(this,DIALOG_SEARCH,this,mRecordingList);
        // dialog settings
        mDialogSettings = new DialogSettings(this,DIALOG_SETTINGS,this,mAppSettings);
        // dialog save
        mDialogSave = new DialogSave(this,this);
        // dialog recordings 
        mDialogRecordings = new DialogRecordings(this,DIALOG_RECORDINGS,this,mRecordingList,mAppSettings);
        // dialog delete
        mDialogDelete = new DialogDelete(this,DIALOG_DELETE,this);
        // dialog limit
        mDialogLimit =new DialogLimit(this,DIALOG_LIMIT,this);
        // dialog limitsdc
        mDialogLimitSDCard = new DialogLimitSDCard(this,DIALOG_LIMIT_SD,this);
        // dialog note
        mDialogNote  =new DialogNote(this,DIALOG_NOTE,this);
        // dialog edit note
        mDialogEdit  = new DialogEdit(this,DIALOG_EDIT,this);
        // dialog send sms 
        mDialogSendSMS = new DialogSendSMS(this,DIALOG_SENDSMS,this);
    }
  
    //show main view 
    private void ShowMainView(){
    	// IS_HDPI_SCREEN is set by HandleScreenRes in onCreateCommon, which both start paths run
    	// before this method.
    	if(DicConst.IS_HDPI_SCREEN){
      	     if(DicDebug.INFO) Log.i(TAG,"ShowMainView, HDPI screen");
      		 setContentView(R.layout.main_view_hdpi);
         }
         else
         {
         	 if(DicDebug.INFO) Log.i(TAG,"ShowMainView, MDPI screen");
         	 setContentView(R.layout.main_view_mdpi);
         }
    	
		 // The height is read in the current orientation, so only a portrait display of exactly
		 // that height gets the other background.
		 if(getWindowManager().getDefaultDisplay().getHeight() == SCREEN_HEIGHT_DROID){
	  		 ((ImageView) findViewById(R.id.BackgroundTopId)).setImageResource(R.drawable.background_top_droid);
		 }
    	    
    	// PostContruct looks views up by id, so it has to run after setContentView; each call
    	// rebinds every view field and listener to the new layout.
    	PostContruct();
    	// With visual effects on, the tape stays open and mState stays STATE_NOTREADY until the
    	// user taps the cassette deck. With them off the tape is closed at once, unless ROOT_DIR
    	// is missing, in which case the insert-card toast shows and the state stays
    	// STATE_NOTREADY.
    	if(!mAppSettings.mEnableVisualEffects){
    		CloseTape(false);
    	}
  		mContent = CONTENT_MAIN;
    }
    
  
    /* open the tape */
    private void OpenTape(){
      // STATE_CLOSING disables all buttons and makes onKeyDown swallow back, so the delayed
      // MSG_OPEN_TAPE_AND_EXIT is the only way this path reaches finish. The padding places the
      // open-deck image by density.
      if(DicDebug.DEBUG) Log.d(TAG,"OpenTape");
      mCassetteDeck.setImageResource(R.drawable.casetteopen);
      	RelativeLayout v = (RelativeLayout)findViewById(R.id.CassetteDeckLayoutId);
        if(!DicConst.IS_HDPI_SCREEN)
        	v.setPadding(0,2,0,0);
        else
        	v.setPadding(0,11,0,0);
      SwitchStateAndSetButtons(STATE_CLOSING);
      mSoundEffects.PlayEjectClick();
      mTapeEffectsMsg = new Message();
      mTapeEffectsMsg.what = MSG_OPEN_TAPE_AND_EXIT;
      mTapeEffectsHandler.sendMessageDelayed(mTapeEffectsMsg,DicConst.TIME_OPEN_TAPE);
    }
    
    
    /* close the tape */
    private void CloseTape(boolean playClick){
      // The deck closes only when ROOT_DIR exists; the padding here differs from the open-deck
      // values in OpenTape because the closed image is placed differently in the same layout.
      if(DicDebug.DEBUG) Log.d(TAG,"CloseTape");
      if(!MemcIsAvailable()){
        NotifyInsertMemc();
      }else{
    	  	mCassetteDeck.setImageResource(R.drawable.casette_deck);
    	  	RelativeLayout v = (RelativeLayout)findViewById(R.id.CassetteDeckLayoutId);
    	  	if(DicConst.IS_HDPI_SCREEN)
    	  		v.setPadding(15,5,0,0);
    	  	else
    	  		v.setPadding(10,0,0,0);
    	  	if(playClick){
    	  		mSoundEffects.PlayEjectClick();
    	  	}
    	  	// Clearing the field lets NotifyCloseTape build and show the toast again on a later
    	  	// click.
    	  	if(mNotifyCloseTape!=null){
    	  		mNotifyCloseTape.cancel();
    	  		mNotifyCloseTape = null;
    	  	}
    	  	SwitchStateAndSetButtons(STATE_IDLE);
      }
    }

    
    /* handle screen resolution */
    private void HandleScreenRes(){
		// The results go into static DicConst fields, so they hold for the whole process and are
		// worked out again each time onCreateCommon runs. Width and height are compared
		// separately, so a display reporting swapped, landscape dimensions falls to the final
		// branch.
		Display dis = getWindowManager().getDefaultDisplay();
        int height = dis.getHeight();
        int width = dis.getWidth();
        if(DicDebug.DEBUG) Log.d(TAG,"getScreenRes height: " + height + " width: " + width);
        // Only 480x800 and 480x854 count as HDPI, with the HDPI X positions. 320x480 and every
        // other size fall back to MDPI.
        if(width==DicConst.HVGA_WIDTH && height==DicConst.HVGA_HEIGHT){
        	DicConst.IS_HDPI_SCREEN = false;
        	DicConst.X_BEGIN_POS = DicConst.X_BEGIN_POS_MDPI;
        	DicConst.X_END_POS = DicConst.X_END_POS_MDPI;
        }
        else if(width==DicConst.WVGA_WIDTH && height==800){
        	DicConst.X_BEGIN_POS = DicConst.X_BEGIN_POS_HDPI;
        	DicConst.X_END_POS = DicConst.X_END_POS_HDPI;
        	DicConst.IS_HDPI_SCREEN = true;
        }
        else if(width==DicConst.WVGA_WIDTH && height==DicConst.WVGA_HEIGHT){
        	DicConst.X_BEGIN_POS = DicConst.X_BEGIN_POS_HDPI;
        	DicConst.X_END_POS = DicConst.X_END_POS_HDPI;
        	DicConst.IS_HDPI_SCREEN = true;
        }
        else{
        	DicConst.X_BEGIN_POS = DicConst.X_BEGIN_POS_MDPI;
        	DicConst.X_END_POS = DicConst.X_END_POS_MDPI;
        	DicConst.IS_HDPI_SCREEN = false;
        }
    }
    
    /* post construct resource */
    private void PostContruct(){
      if(DicDebug.DEBUG) Log.d(TAG,"PostContruct... prepare dialogs");
      mButtonPlay = (Button) findViewById(R.id.ButtonPlayId);
      mButtonPlay.setOnClickListener(mButtonsListener);
      mButtonRec  = (Button) findViewById(R.id.ButtonRecId);
      mButtonRec.setOnClickListener(mButtonsListener);
      mButtonPause  = (Button) findViewById(R.id.ButtonPauseId);
      mButtonPause.setOnClickListener(mButtonsListener);
      mButtonSettings = (Button) findViewById(R.id.ButtonSettingsId);
      mButtonSettings.setOnClickListener(mButtonsListener);
      mM1 = (ImageView) findViewById(R.id.M1Id);
      mM2 = (ImageView) findViewById(R.id.M2Id);
      mS1 = (ImageView) findViewById(R.id.S1Id);
      mS2 = (ImageView) findViewById(R.id.S2Id);
      mMS1 = (ImageView) findViewById(R.id.MS1Id);
      mMS2 = (ImageView) findViewById(R.id.MS2Id);
      mRec = (ImageView) findViewById(R.id.RecId);
      mPause = (ImageView) findViewById(R.id.PauseId);
      // A fresh view starts without the pause and REC indicators; SetControlsActive and the
      // recording handlers show them later.
      mPause.setVisibility(View.INVISIBLE);
      mRec.setVisibility(View.INVISIBLE);
      
      mTapeLeft  = (ImageView) findViewById(R.id.TapeLeftId);
      mTapeRight = (ImageView) findViewById(R.id.TapeRightId);
      mCassetteDeck = (ImageView) findViewById(R.id.CassetteDeckId);
      mCassetteDeck.setOnClickListener(mButtonsListener);
      
      // The LCD bitmaps and reel animations are rebuilt on every call, so a view set up again gets
      // its own objects.
      PrepareLCDIcons();
      AnimPrepare();
      
      // get the current volume for later restore and volume max  
      mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
      // The music volume is captured before SetAppVolume changes it, so SetSystemVolume can
      // restore the user's level.
      mAudioStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      mAudioStreamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      if(DicDebug.WORNING) Log.w(TAG,"mAudioStreamVolume " + mAudioStreamVolume + " mAudioStreamVolumeMax "  + mAudioStreamVolumeMax);
      
      // set the app volume
      SetAppVolume();
    }
    
    
   /* set the app volume */     
    public void SetAppVolume(){
      // The null check makes this do nothing before PostContruct, for example when onResume runs
      // before the service has connected.
      if(DicDebug.DEBUG) Log.d(TAG,"SetAppVolume");
      if(mAudioManager!=null){
    	mSoundEffects.mEnableSoundEffects = mAppSettings.mEnableSoundEffects;
        // The setting is a percentage of the stream maximum with integer division, so a maximum of
        // 15 and a setting of 60 give 15*60/100 = 9, while 50 gives 750/100 = 7.
        int speakerVolume = (mAudioStreamVolumeMax*mAppSettings.mSpeakerVolume)/100;
        if(DicDebug.WORNING) Log.w(TAG,"app settings: " + mAppSettings.mSpeakerVolume + " set volume: " + speakerVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, speakerVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      }
    }
    
    /* set the system volume */     
    public void SetSystemVolume(){
        // Called from onPause and onDestroy, so other apps get back the level read in
        // PostContruct; before PostContruct mAudioManager is null and nothing happens.
        if(DicDebug.DEBUG) Log.d(TAG,"SetSystemVolume");
        if(mAudioManager!=null){
         mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
       }
    }
    
    /* show splash view */
    private void ShowSplashView(){
        // The main view is not built here; MSG_HIDE_SPLASH or CancelSplashView later replaces this
        // layout through ShowMainView.
        if(DicDebug.DEBUG) Log.d(TAG,"ShowSplashView");
        setContentView(R.layout.splash_view);  
        mSplashImage = (ImageView) findViewById(R.id.SplashImageID);
        if(DicConst.APP_FULL_VERSION)
        	mSplashImage.setImageResource(R.drawable.splash_full);
        else
        	mSplashImage.setImageResource(R.drawable.splash_lite);
        // CONTENT_SPLASH_START keeps touch and back from skipping the splash until onCreateNormal
        // has finished the shared setup and moved to CONTENT_SPLASH_PREPARED.
        mContent = CONTENT_SPLASH_START;
  	    mSplashImageAnimation = new AlphaAnimation(0.0f, 1.0f);
        mSplashImageAnimation.setDuration(DicConst.TIME_DELAY_SPLASH_ANIMATION);
        mSplashImage.setOnTouchListener(this);
        mSplashImage.startAnimation(mSplashImageAnimation);
    }
    

    /* set the root dir */
    private void SetRootDir(){
    	// A failed directory creation is only logged, so a missing ROOT_DIR shows up later through
    	// MemcIsAvailable and the insert-card toast. An existing temp directory is cleared of the
    	// .tmp fragments left from an earlier run.
    	if(DicDebug.INFO) Log.i(TAG,"SetRootDir");
    	File sddir = new File(DicConst.ROOT_DIR);
        File tempdir = new File(DicConst.ROOT_DIR_TEMP);
        boolean success=false;
        if (sddir.exists()) {
        	if(DicDebug.DEBUG) Log.d(TAG,"don't need to create sddir...");
        }
        else{
            success = sddir.mkdirs();
            if (!success && DicDebug.ERROR) Log.e(TAG,"CREATE sddir FAILED");
        }
        if (tempdir.exists()) {
        	if(DicDebug.DEBUG) Log.d(TAG,"don't need to create tempdir...");
        	TempFilesRemove();
        }
        else{
            success = tempdir.mkdirs();
            if (!success && DicDebug.ERROR) Log.e(TAG,"CREATE tempdir FAILED");
        }
    }
    
    /* handle the slide me licence, nothing to do */
    private void HandleSlideMELicence(){
    }
    
    
    /* correct the app version */
    private void CorrectAppVersion(){
 	   // When the force flag is set, the full-version flag is taken from the alternate constant
 	   // before onCreateCommon and ShowSplashView read it.
 	   if(DicConst.APP_FULL_VERSION_FORCE_SLIDE_ME)
 		  DicConst.APP_FULL_VERSION = DicConst.APP_FULL_VERSION_SLIDE_ME;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Nothing is shown here; the UI is built only after the service connects.
        super.onCreate(savedInstanceState);
        if(DicDebug.ERROR)Log.e(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< SYSTEM START >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        
        HandleSlideMELicence();
        CorrectAppVersion();
        
        if(DicDebug.DEBUG) Log.d(TAG,"onCreate");
        // In STATE_NOTREADY the record, pause, play and settings buttons only show the close-tape
        // toast, and only the cassette deck acts.
        mState = STATE_NOTREADY;
        
        SetRootDir();
        // The receiver is registered before the service starts, so the MSG_SERVICE_STARTED
        // broadcast that triggers binding is not missed.
        RegisterRecoderEngineObserver();
        StartService();
    }
    
    
    /* common operations od creating */
    private void onCreateCommon(){
    	// The version sets the highest capacity index before the settings and dialogs are created.
    	if(DicConst.APP_FULL_VERSION){
    		Capacity.CAPACITY_IDX_MAX = Capacity.CAPACITY_IDX_MAX_FULL;
        }
        else{
        	Capacity.CAPACITY_IDX_MAX = Capacity.CAPACITY_IDX_MAX_LITE;
        }
    	
    	/* create app settings */			
        if(DicDebug.DEBUG) Log.d(TAG,"onCreate... app settings");
        mAppSettings = new DicAppSettings(this);
        // Settings are loaded before PrepareDialogs passes mAppSettings to the settings and
        // recordings dialogs; they are written back in onDestroy and when the settings dialog
        // closes with its first button.
        mAppSettings.Internalize(); 
        
        /* create sound effects */			
        if(DicDebug.DEBUG) Log.d(TAG,"onCreate... sound effects");
        mSoundEffects = new SoundEffects(this);
        
        /* create recording list */
        if(DicDebug.DEBUG) Log.d(TAG,"onCreate... record list");
        mRecordingList = new RecordingList(this);
        
        mAmrDataHandler = new AmrDataHandler();
        MediaButtonReceiver.SetObserver(this);
        
        // HandleScreenRes has to run before ShowMainView, which picks its layout from
        // IS_HDPI_SCREEN.
        HandleScreenRes();
        PrepareDialogs();
        
      }
    
    /* rgister the recorder engine observer */
    private void RegisterRecoderEngineObserver(){
      if(DicDebug.INFO) Log.i(TAG,"RegisterRecoderEngineObserver");
      // registerReceiver without a handler delivers onReceive on the main thread, so the observer
      // can call UI methods directly.
      mRecorderEngineObserver = new RecorderEngineObserver(this);
      IntentFilter filter = new IntentFilter(DicConst.INTENT_SRV_NOTIFY_UI);       
      registerReceiver(mRecorderEngineObserver,filter);
    }

    /* unregister receiver */
    private void UnRegisterRecorderEngineObserver(){
      if(DicDebug.INFO) Log.i(TAG,"UnRegisterRecorderEngineObserver");
      // The field is cleared after unregistering, so a second call does nothing.
      if(mRecorderEngineObserver!=null){
        unregisterReceiver(mRecorderEngineObserver);
        mRecorderEngineObserver = null;
      }
    }
    

    /*normal start, show splash screen */
    private void onCreateNormal(){
    	// The splash goes up first so it is on screen while the settings, list and dialogs are
    	// created; the fragments of an unsaved earlier take are removed before the main view
    	// appears after TIME_DELAY_SPLASH.
    	if(DicDebug.ERROR)Log.e(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<  NORMAL START >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    	ShowSplashView();
    	onCreateCommon();
    	TempFilesRemove();
    	mContent = CONTENT_SPLASH_PREPARED;
        Message msg = new Message();
        msg.what = MSG_HIDE_SPLASH; 
        msg.obj = this;
        splashHandler.sendMessageDelayed(msg,DicConst.TIME_DELAY_SPLASH);
    }
    
    /* active start */
    private void onCreateActive(int state){
    	if(DicDebug.ERROR)Log.e(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<  CREATE ACTIVE  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    	
        // The start time is backdated by the length the service reports, so the LCD continues from
        // it: 5,000 ms recorded at wall time 1,000,000 gives a start of 995,000, and the LCD reads
        // 00:05. If the call fails, both fields keep their earlier values.
        try {
            mRecordTime = mServiceHandle.getRecordingLength();
            mRecordStartTime = Calendar.getInstance().getTimeInMillis()- mRecordTime;
		} catch (RemoteException e) {
		}
    	
		onCreateCommon();
    	ShowMainView();
    	// ShowMainView closes the tape only when visual effects are off, so closing here for the
    	// other case leaves the tape closed either way before SetControlsActive applies the
    	// service's state.
    	if(mAppSettings.mEnableVisualEffects)
    		CloseTape(false);
    	SetControlsActive(state);
    	mContent = CONTENT_MAIN;
    }
    
    /* set the controls according to the service state */
    private void SetControlsActive(int state){
   	  if(DicDebug.INFO) Log.i(TAG,"SetControlsActive");	
   	  // Paused shows pause controls, and recording shows recording controls with the LCD
   	  // restarted. Stopped resets the LCD to zeros and goes idle. A take keeps its note through a
   	  // pause; paused makes one only when there is none, and recording makes a fresh one, so that a
   	  // later stop has a note to complete.
   	  if(state==RecorderEngine.REC_STATE_PAUSE){
        SwitchStateAndSetButtons(STATE_PAUSE);
        if(mNote==null)
          mNote = new RecordNote(this);
   	  }
   	  else if(state==RecorderEngine.REC_STATE_RECORDING){
        SwitchStateAndSetButtons(STATE_RECORDING);
        // The LCD restarts from the mRecordStartTime set in onCreateActive; when the state arrives
        // through a broadcast instead, whatever value the field holds is used.
        HandleStateStartRecordingFromSleep();
   	  }
   	  else if(state==RecorderEngine.REC_STATE_STOPPED){
        AnimStop();
        AnimSetDef();
        SwitchStateAndSetButtons(STATE_IDLE);
   	  }
    }
    
    /* handle casette keys */
    public void HandleMediaKeyMsg(int aKeyCode) {
        // Media keys are ignored until the main view exists. From idle the key starts recording;
        // in any other state it acts as the pause button, which pauses while recording, resumes
        // while paused, shows the close-tape toast while not ready and does nothing otherwise.
        if(mContent!=CONTENT_MAIN)
        	return;

        if(DicDebug.DEBUG)Log.d(TAG,"oHandleMediaKeyMsg" + aKeyCode);
        
        if(mState==STATE_IDLE){
            mButtonsListener.onClick(R.id.ButtonRecId);
        }else{
            mButtonsListener.onClick(R.id.ButtonPauseId);
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
      // Back depends on the state: on the prepared splash it skips the splash, while recording it
      // stops and offers to save, while paused it resumes, when idle with visual effects it opens
      // the tape before finishing, and while closing it is swallowed. Idle back without visual
      // effects, and all unmatched keys, fall through to the default handling.
      if(DicDebug.DEBUG)Log.d(TAG,"onKeyDown state:" + mState);
      if (keyCode == KeyEvent.KEYCODE_BACK && mContent == CONTENT_SPLASH_PREPARED) {
    	  CancelSplashView();
    	  return true;
      }
      else if(keyCode == KeyEvent.KEYCODE_BACK && mContent == CONTENT_MAIN && mState == STATE_RECORDING){
    	// The stop button is painted before the state changes; STATE_PENDING_ASYNC blocks clicks
    	// while the stop and the save dialog setup run, and STATE_STOP is stored afterwards.
    	SetButtonsState(STATE_STOP);
        SwitchState(STATE_PENDING_ASYNC);
        HandleStateStopRecording();
        mSoundEffects.PlayButtonClick();
        SwitchState(STATE_STOP);
        return true;
      }
      else if(keyCode == KeyEvent.KEYCODE_BACK && mContent == CONTENT_MAIN && mState == STATE_PAUSE){
        // The state stays STATE_PENDING_ASYNC until MSG_REC_RESUME arrives after TIME_DELAY_REC
        // and HandleStateResumeRecordingComplete stores STATE_RECORDING.
        SetButtonsState(STATE_RECORDING);
        SwitchState(STATE_PENDING_ASYNC);
        HandleStateResumeRecording();
        mSoundEffects.PlayButtonClick();
        return true;
      }
      else if(keyCode == KeyEvent.KEYCODE_BACK && mContent == CONTENT_MAIN && mState == STATE_IDLE){
          if(mAppSettings.mEnableVisualEffects){
            OpenTape();
            return true;
          }
      }
      else if(keyCode == KeyEvent.KEYCODE_BACK && mContent == CONTENT_MAIN 
          && mState == STATE_CLOSING){
        return true;
      }
      else if(keyCode == KeyEvent.KEYCODE_SEARCH && mContent == CONTENT_MAIN && mState == STATE_IDLE){
    	// The recordings dialog is hidden first so only the search dialog is on screen.
    	SwitchStateAndSetButtons(STATE_SEARCH);   
        mSoundEffects.PlayButtonClick();
        mDialogRecordings.hide();
        mDialogSearch.showDialog();
        return true;
      }
      else if(keyCode == KeyEvent.KEYCODE_MENU && mContent == CONTENT_MAIN && mState == STATE_IDLE){
    	SwitchStateAndSetButtons(STATE_SETTIGNS);
        mSoundEffects.PlayButtonClick();
        mDialogSettings.showDialog();
        return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(DicDebug.DEBUG)Log.d(TAG,"onResume");
        // The app's own volume applies only while the activity is in front; onPause restores the
        // earlier level.
        SetAppVolume();
    }
    
   
    @Override
    protected void onPause() {
        super.onPause();
        if(DicDebug.DEBUG)Log.d(TAG,"onPause");
        SetSystemVolume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(DicDebug.DEBUG)Log.d(TAG,"onStop");
    }
 
    /* Settings dialog */
    private void ShowDialogSettings(){
      mDialogSettings.showDialog();
    } 
    
    /* set the button state */
    private void SetButtonsState(int state){
      // Only the buttons change here, never mState. STATE_STOP, STATE_SETTIGNS, STATE_SEARCH and
      // STATE_PLAYING change backgrounds only, so the enabled flags stay as the last full state
      // left them; STATE_NOTREADY enables every button.
      if(DicDebug.INFO) Log.i(TAG,"SetButtonsState state: " + state);
      switch(state){
        case STATE_CLOSING:
          mButtonPause.setEnabled(false);
          mButtonSettings.setEnabled(false);
          mButtonPlay.setEnabled(false);
          mButtonRec.setEnabled(false);
          break;
        case STATE_NOTREADY:
          mButtonPause.setEnabled(true);
          mButtonSettings.setEnabled(true);
          mButtonPlay.setEnabled(true);
          mButtonRec.setEnabled(true);
          break;
        case STATE_IDLE:
    	  mButtonSettings.setBackgroundResource(R.drawable.button_settings_normal);
          mButtonPause.setBackgroundResource(R.drawable.button_pause_normal);
          mButtonPlay.setBackgroundResource(R.drawable.button_play);
          mButtonRec.setBackgroundResource(R.drawable.button_rec_normal);
          mRec.setVisibility(ImageView.INVISIBLE);
          mButtonPause.setEnabled(false);
          mButtonSettings.setEnabled(true);
          mButtonPlay.setEnabled(true);
          mButtonRec.setEnabled(true);
          break;
        case STATE_STOP:
          mButtonPlay.setBackgroundResource(R.drawable.button_stop_press);
          mButtonRec.setBackgroundResource(R.drawable.button_rec_normal);
          mButtonPause.setBackgroundResource(R.drawable.button_pause_normal);
          break;
        case STATE_SETTIGNS:
          mButtonSettings.setBackgroundResource(R.drawable.button_settings_press);
          break;
        case STATE_RECORDING:
            mButtonPlay.setBackgroundResource(R.drawable.button_stop);
            mButtonRec.setBackgroundResource(R.drawable.button_rec_press);
            mButtonPause.setBackgroundResource(R.drawable.button_pause_normal);
            mButtonPause.setEnabled(true);
            mButtonSettings.setEnabled(false);
            mButtonPlay.setEnabled(true);
            mButtonRec.setEnabled(true);
            break;
        case STATE_PAUSE:
          mButtonPause.setBackgroundResource(R.drawable.button_pause_press);
          mButtonPlay.setBackgroundResource(R.drawable.button_stop);
          mButtonRec.setBackgroundResource(R.drawable.button_rec_press);
          mButtonPause.setEnabled(true);
          mButtonSettings.setEnabled(false);
          mButtonPlay.setEnabled(true);
          mButtonRec.setEnabled(true);
          break;
        case STATE_SEARCH:
          mButtonPlay.setBackgroundResource(R.drawable.button_play_press);
          break;
        case STATE_PLAYING:
          mButtonPlay.setBackgroundResource(R.drawable.button_play_press);
          break;
      }
    }
    
    
    /* rename the recording */
    private void ShowDialogRename(String fileName, int idx){
      // The current name is the prefilled text, and idx comes back as pos in onClickB1 so
      // RenameRecord knows which element to change.
      mDialogSave.showDialog(fileName, DIALOG_RENAME, idx);
    }
    
    /* create the dialog save */
    private void ShowDialogSave(){
      // The default name is the DefaultFileName string followed by mIdxMax, so with mIdxMax at 3
      // the suggestion ends in 3. Each save increments mIdxMax and emptying the list sets it back
      // to 1; the index -1 marks that no list element is involved.
      String defFileName = getString(R.string.DefaultFileName) + mAppSettings.mIdxMax;
      if(DicDebug.INFO) Log.i(TAG,"ShowDialogSave last idx: " + mAppSettings.mIdxMax);
      mDialogSave.showDialog(defFileName,DIALOG_SAVE,-1);
    }

   
    /* show the dialog delete: single, selected or all recordings */
    private void ShowDialogDelete(long deleteCmd, int selectedIdx){
        if(DicDebug.INFO) Log.i(TAG,"ShowDialogDelete cmd: " + deleteCmd +
          " elected items: " + mRecordingList.getElementCount()); 
        // For the checked items, the singular title is used when the list holds exactly one
        // element.
        if(deleteCmd == DialogRecordings.CMD_DELETE_ITEM){
          mDialogDelete.showDialog(getString(R.string.DeleteItemTitle),
                  DialogRecordings.CMD_DELETE_ITEM,selectedIdx);          
        }else if(deleteCmd==DialogRecordings.CMD_DELETE_ITEMS){
          if(mRecordingList.getElementCount()==1){
            mDialogDelete.showDialog(getString(R.string.DeleteItemTitle),
                DialogRecordings.CMD_DELETE_ITEMS,selectedIdx);
          }
          else{
            mDialogDelete.showDialog(getString(R.string.DeleteItemsTitle),
                DialogRecordings.CMD_DELETE_ITEMS,selectedIdx);
          }
        }else if(deleteCmd==DialogRecordings.CMD_DELETE_ALL_ITEMS){
          mDialogDelete.showDialog(getString(R.string.DeleteAllItemsTitle),
                  DialogRecordings.CMD_DELETE_ALL_ITEMS,selectedIdx);
        }
      } 
    
    
    /* start animation */
    private void AnimStart(){
      // With infinite repeat, the duration sets how fast the reels turn; both LCD loops start
      // here, each by posting its first message.
      if(DicDebug.INFO) Log.i(TAG,"AnimStart");	  
      mTapeRightAnimation.setDuration(DicConst.TAPE_ANIM_LENGTH);
      mTapeLeftAnimation.setDuration(DicConst.TAPE_ANIM_LENGTH);
      mTapeLeft.startAnimation(mTapeLeftAnimation);
      mTapeRight.startAnimation(mTapeRightAnimation);
      SendLCDDigitMessage();
      SendLCDRecMessage();
    }
    
    /* set the default animation */
    private void AnimSetDef(){
	  // Resets the display to all zeros, with big digits for minutes and seconds and small ones
	  // for hundredths.
	  if(DicDebug.INFO) Log.i(TAG,"AnimSetDef");	  	
      mM1.setImageBitmap(mBitmaps[NUMBER_0_BIG]);
      mM2.setImageBitmap(mBitmaps[NUMBER_0_BIG]);
      mS1.setImageBitmap(mBitmaps[NUMBER_0_BIG]);
      mS2.setImageBitmap(mBitmaps[NUMBER_0_BIG]);
      mMS1.setImageBitmap(mBitmaps[NUMBER_0_SMALL]);
      mMS2.setImageBitmap(mBitmaps[NUMBER_0_SMALL]);
    }
    
    /* stops  animation */
    private void AnimStop(){
	  if(DicDebug.INFO) Log.i(TAG,"AnimStop");	  
      // Removing the pending messages ends the self-posting LCD loops, and a zero duration stops
      // the reels.
      mLCDMsgHandler.removeMessages(MSG_LCD_DIGITS);
      mLCDMsgHandler.removeMessages(MSG_LCD_REC);
      mTapeRightAnimation.setDuration(0);
      mTapeLeftAnimation.setDuration(0);
      mRec.setVisibility(ImageView.INVISIBLE);
      mPause.setVisibility(ImageView.INVISIBLE);
    }
    
    /* set the values and reset the animation */
    private void CompleteStop(){
      if(DicDebug.INFO) Log.i(TAG,"CompleteStop");
      AnimStop();
      AnimSetDef();
      // The location is read from the service at stop. If the call fails, the defaults mark it as
      // missing; that value lies outside any real latitude or longitude, and ShowLocation tests
      // for it. Without a handle or a note, nothing is written.
      if(mServiceHandle!=null && mNote!=null){
    	  try {
			mNote.mLatitude=mServiceHandle.getLatitude();
	    	mNote.mLongitude = mServiceHandle.getLongitude();
	    	
		} catch (RemoteException e) {
			// no location available
			mNote.mLatitude = RecordingList.LATITUDE_DEFAULT;
	    	mNote.mLongitude = RecordingList.LONGITUDE_DEFAULT;
		}
	    if(DicDebug.WORNING) Log.w(TAG,"@@latitude: " + mNote.mLatitude + " longitude: " + mNote.mLongitude);
	    
      }
    }

    
    /* handle limit reached */
    private void HandleLimitReached(){
      // The note is completed with the service's recording length before the engine is released,
      // and the state ends at STATE_STOP; the limit dialog shown afterwards leads to the save
      // dialog.
      if(DicDebug.INFO) Log.i(TAG,"HandleLimitReached");
      try {
		if(mNote!=null)
			mNote.CompleteNote(mServiceHandle.getRecordingLength());
	  } catch (RemoteException e) {
		  e.printStackTrace();
	  }
      
      RecorderRelease();
      CompleteStop();
      SwitchStateAndSetButtons(STATE_STOP);
      mSoundEffects.PlayButtonClick();
    }

    
    /* handle state stop recording */
    private void HandleStateStopRecording(){
      if(DicDebug.INFO) Log.i(TAG,"HandleStateStopRecording");
      // The engine is stopped and released, then the note is completed and CompleteStop adds the
      // location, so the save dialog works on a finished note. Its first button saves through
      // SaveRecording and its second discards the temp files.
      RecorderStop();
      RecorderRelease();
      try {
		if(mServiceHandle!=null)
			mNote.CompleteNote(mServiceHandle.getRecordingLength());
	  } catch (RemoteException e) {
		e.printStackTrace();
	  }
      CompleteStop();
      ShowDialogSave();
    }
    
    
    /* check whether memc is available */
    private boolean MemcIsAvailable(){
        // Only tests whether ROOT_DIR exists; SetRootDir creates it at startup, so a failed
        // creation also reads as no card.
        File sdcard = new File(DicConst.ROOT_DIR);   
        return sdcard.exists();
    }
    
    /* puse recording */
    private void HandleStatePuseRecording(){
      // Unlike AnimStop, the digits are not reset, so the LCD keeps the paused time while mPause
      // is shown.
      if(DicDebug.INFO) Log.i(TAG,"HandlePuseRecording");
      mLCDMsgHandler.removeMessages(MSG_LCD_DIGITS);
      mLCDMsgHandler.removeMessages(MSG_LCD_REC);
      mTapeRightAnimation.setDuration(0);
      mTapeLeftAnimation.setDuration(0);
      mPause.setVisibility(ImageView.VISIBLE);
      mRec.setVisibility(ImageView.INVISIBLE);
      try {
		mServiceHandle.pause();
	  } catch (RemoteException e) {
		e.printStackTrace();
	  }
    }
    
    
    /* start recorder engine */
    private void RecorderStart(){
      // All four calls share one try block, so a RemoteException from any of them skips the rest.
      // The output always goes to OUTPUT_TEMP_FILE, and SaveRecording later renames or joins it
      // into the final file.
      if(DicDebug.INFO) Log.i(TAG,"RecorderStart");
      try {
		  mServiceHandle.PrepareRecorderEngine();
    	  mServiceHandle.setOutputFile(DicConst.OUTPUT_TEMP_FILE);
		  mServiceHandle.prepare();
		  mServiceHandle.start();
	  } catch (RemoteException e) {
		e.printStackTrace();
	  }
    }
    
    /* stop the recorder engine */
    private void RecorderStop(){
      if(DicDebug.INFO) Log.i(TAG,"RecorderStop");
      try {
    	  if(mServiceHandle!=null)   
			mServiceHandle.stop();
	  } catch (RemoteException e) {
		e.printStackTrace();
	  }
    }
    
    /* reelase recorder engine */
    private void RecorderRelease(){
      if(DicDebug.INFO) Log.i(TAG,"RecorderRelease");
      try {
    	  if(mServiceHandle!=null)
    		  mServiceHandle.release();
	  } catch (RemoteException e) {
		e.printStackTrace();
	  }
    }
    
    
    /* handle state resume recording */
    private void HandleStateResumeRecording(){
    	// Reels and LCD start at once, while the service resumes only when MSG_REC_RESUME arrives
    	// after TIME_DELAY_REC.
    	AnimStart();
    	SendRecResumeMessage();
    }

    /* handle state start recording */
    private void HandleStateStartRecording(){
      // The engine starts in HandleStateStartRecordingComplete after TIME_DELAY_REC.
      SendRecStartMessage();
    }
    
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
      if(DicDebug.INFO) Log.i(TAG,"onKeyMultiple repeat count: " + repeatCount + " keyCode: " + keyCode);
      return super.onKeyMultiple(keyCode, repeatCount, event);
    }
    
    /* handle state resume recording complete */
    private void HandleStateResumeRecordingComplete(){
      if(DicDebug.INFO) Log.i(TAG,"HandleStateResumeRecordingComplete");
      try {
		// The length is read before resume so the LCD is rebased on the paused length: 12,000 ms
		// recorded and a current time T give a start of T - 12,000, and the LCD reads 00:12.
		mRecordTime = mServiceHandle.getRecordingLength();
		mServiceHandle.resume();
      } catch (RemoteException e) {
	    e.printStackTrace();
      }
      
      if(DicDebug.INFO) Log.i(TAG,"get time...");
      mRecordStartTime = Calendar.getInstance().getTimeInMillis()- mRecordTime;
      
      mPause.setVisibility(ImageView.INVISIBLE);
      mRec.setVisibility(ImageView.VISIBLE);
      SwitchState(STATE_RECORDING);
    }
    
    /* prepare animation */
    private void AnimPrepare(){
      // Each reel turns from 360 to 0 degrees around its own center at a constant rate; no
      // duration is set here, so AnimStart decides the speed.
      mTapeLeftAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,.5f,
          Animation.RELATIVE_TO_SELF,.5f); 
      mTapeLeftAnimation.setRepeatCount(RotateAnimation.INFINITE);
      mTapeLeftAnimation.setInterpolator(new LinearInterpolator()); 
      mTapeRightAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,.5f,
          Animation.RELATIVE_TO_SELF,.5f); 
      mTapeRightAnimation.setRepeatCount(RotateAnimation.INFINITE);
      mTapeRightAnimation.setInterpolator(new LinearInterpolator()); 
    }
    
    /* handle state start recording complete */
    private void HandleStateStartRecordingComplete(){
      if(DicDebug.INFO) Log.i(TAG,"HandleStateStartRecordingComplete");
      // Clearing the temp output and fragments before starting means an earlier take that was not
      // saved is lost once a new recording begins.
      TempFileRemove();
      TempFilesRemove();
      RecorderStart();
      // The start time is taken after RecorderStart returns, so the LCD counts from when the
      // engine calls finished.
      mRecordStartTime = Calendar.getInstance().getTimeInMillis();
      mPause.setVisibility(ImageView.INVISIBLE);
      mRec.setVisibility(ImageView.VISIBLE);
      // Each take gets a new note; SaveRecording reads its fields and then clears it.
      mNote = new RecordNote(this);
      SwitchState(STATE_RECORDING);
    }
    
    /* handle state start recording */
    private void HandleStateStartRecordingFromSleep(){
      // Used when the service is already recording, so no engine call is made and mRecordStartTime
      // is kept as it is.
      if(DicDebug.INFO) Log.i(TAG,"HandleStateStartRecordingFromSleep");
      mPause.setVisibility(ImageView.INVISIBLE);
      mRec.setVisibility(ImageView.VISIBLE);
      AnimStart();
      mNote = new RecordNote(this);
    }

    /* switch the current state */
    private void SwitchState(int newState){
      // Only stores the state; the buttons are repainted only through SwitchStateAndSetButtons or
      // SetButtonsState.
      mState = newState;
    }
    
    
    private void SwitchStateAndSetButtons(int state){
      SwitchState(state);
      SetButtonsState(mState);
    }

    /* update the recording lcd */
    public void UpdateLCDRec(){
 	   // Each MSG_LCD_REC tick flips the REC icon, so a full blink takes two PERIOD_LCD_REC_TASK
 	   // periods; any other visibility is left unchanged.
 	   int visibility = mRec.getVisibility();
 	   if(visibility == ImageView.INVISIBLE){
 		   mRec.setVisibility(ImageView.VISIBLE);
 	   }else if(visibility == ImageView.VISIBLE){
 		   mRec.setVisibility(ImageView.INVISIBLE);
 	   }
    }

    
    /* send the rec start message */
    public void SendRecStartMessage(){
        // A new Message is needed for each send because a Message cannot be queued again while
        // still pending. Earlier start messages are not removed; STATE_PENDING_ASYNC stops a
        // second click from adding one.
        recMsg = new Message();
        recMsg.what = MSG_REC_START;
        recHandler.sendMessageDelayed(recMsg,DicConst.TIME_DELAY_REC);
    }
    
    /* send the rec resume message */
    public void SendRecResumeMessage(){
        recMsg = new Message();
        // Any pending resume is removed first, so at most one MSG_REC_RESUME is queued.
        recHandler.removeMessages(MSG_REC_RESUME);
        recMsg.what = MSG_REC_RESUME;
        recHandler.sendMessageDelayed(recMsg,DicConst.TIME_DELAY_REC);
    }

    /* send the lcd rec message */
    public void SendLCDRecMessage(){
        // The delay sets the blink rate of the REC icon.
        mLCDMsg = new Message();
        mLCDMsg.what = MSG_LCD_REC;
        mLCDMsgHandler.sendMessageDelayed(mLCDMsg,DicConst.PERIOD_LCD_REC_TASK);
    }

    /* send the lcd digit message */
    public void SendLCDDigitMessage(){
        mLCDMsg = new Message();
        mLCDMsg.what = MSG_LCD_DIGITS;
        mLCDMsgHandler.sendMessageDelayed(mLCDMsg,DicConst.PERIOD_LCD_DIGITS_TASK);
    }
    
    /* calculate the time on the LCD */
    public void CalculateLCDTime(){
      // Elapsed time is now minus mRecordStartTime, so any path that moves that start time moves
      // the LCD too. Minutes and seconds are counted from the elapsed milliseconds, whatever the
      // time zone, and the LCD has no hour digit. Example: 83456 ms gives min 1, sec 23 and ms
      // 456. That becomes 45 hundredths, so the digits read 0 1, 2 3, 4 5.
      mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
      // Minutes wrap at 60: 3,723,000 ms, one hour two minutes three seconds, shows 02:03.
      int min = (int) (mRecordTime / 60000 % 60);
      int sec = (int) (mRecordTime / 1000 % 60);
      int ms  = (int) (mRecordTime % 1000);
      // Hundredths are truncated, not rounded: 999 ms gives 99, and the small digits read 9 9.
      ms = ms/10;
      mM1Int = min/10;	  
      mM2Int = min-mM1Int*10;
      mS1Int = sec/10;
      mS2Int = sec-mS1Int*10;
      mMS1Int = ms/10;
      mMS2Int = ms-mMS1Int*10;
    }
    

    @Override
    protected void onDestroy() {
      // Teardown order: pending messages first, then saving settings and list, restoring the
      // volume, removing the receiver, and last the service, whose state is read before unbinding.
      super.onDestroy();
      if(DicDebug.INFO) Log.i(TAG,"onDestroy");
      
      /* cancel messages */
      mLCDMsgHandler.removeMessages(MSG_LCD_DIGITS);
      mLCDMsgHandler.removeMessages(MSG_LCD_REC);
      
      /* free sound effects and cancel messages */
      // What onCreateCommon makes is still null when the activity closes before the service
      // connected.
      if(mSoundEffects!=null) mSoundEffects.Release();
      mTapeEffectsHandler.removeMessages(MSG_OPEN_TAPE_AND_EXIT);
      
      /* externalize app settings */
      if(mAppSettings!=null) mAppSettings.Externalize();
      // Settings and list are written out before release, so changes since the last write are
      // kept.
      if(mRecordingList!=null){
        mRecordingList.Externalize();
        mRecordingList.Release();
      }
      if(mDialogRecordings!=null) mDialogRecordings.ReleaseResources();
      
      if(mNotifyCloseTape!=null) mNotifyCloseTape.cancel();
      SetSystemVolume();
      UnRegisterRecorderEngineObserver();
      // REC_STATE_UKNOWN is used when there is no handle or GetState fails. It matches neither kept
      // state, so the service is then stopped.
      int serviceState = RecorderEngine.REC_STATE_UKNOWN;
      try {
    	if(mServiceHandle!=null)  
    	  serviceState = mServiceHandle.GetState();
      } catch (RemoteException e) {
		 
      }
      
      /* keep the service running while it is recording or paused; the binding goes either way */
      UnbindService();
      if(serviceState!=RecorderEngine.REC_STATE_PAUSE && serviceState!=RecorderEngine.REC_STATE_RECORDING){
    	StopService();  
      }
    }
   
    /* prepare lcd icons */
    private void PrepareLCDIcons(){
      // Decodes the 22 LCD bitmaps into mBitmaps by index; this runs again each time PostContruct
      // runs.
      if(DicDebug.INFO) Log.i(TAG,"PrepareLCDIcons");
      
      /* big digits */
      mBitmaps[NUMBER_0_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n0big);
      mBitmaps[NUMBER_1_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n1big);
      mBitmaps[NUMBER_2_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n2big);
      mBitmaps[NUMBER_3_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n3big);
      mBitmaps[NUMBER_4_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n4big);
      mBitmaps[NUMBER_5_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n5big);
      mBitmaps[NUMBER_6_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n6big);
      mBitmaps[NUMBER_7_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n7big);
      mBitmaps[NUMBER_8_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n8big);
      mBitmaps[NUMBER_9_BIG]    = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n9big);
      
      /* small digits */
      mBitmaps[NUMBER_0_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n0small);
      mBitmaps[NUMBER_1_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n1small);
      mBitmaps[NUMBER_2_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n2small);
      mBitmaps[NUMBER_3_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n3small);
      mBitmaps[NUMBER_4_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n4small);
      mBitmaps[NUMBER_5_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n5small);
      mBitmaps[NUMBER_6_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n6small);
      mBitmaps[NUMBER_7_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n7small);
      mBitmaps[NUMBER_8_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n8small);
      mBitmaps[NUMBER_9_SMALL]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.n9small);

      
      /* colon and rec */
      mBitmaps[COLON]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.colon);
      mBitmaps[REC_ON]  = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.rec_on_display);
    }
    
    /* update LCD digit */
    private void UpdateLCDDigit(int val, ImageView control, boolean smallNumber){
      // An offset of NUMBER_0_SMALL switches to the small digit set. Values outside 0 to 9 leave
      // the image unchanged.
      int shift = 0;
      if(smallNumber)
        shift = NUMBER_0_SMALL;
      switch(val){
        case 0:
          control.setImageBitmap(mBitmaps[shift + NUMBER_0_BIG]);
          break;
        case 1:
          control.setImageBitmap(mBitmaps[shift + NUMBER_1_BIG]);
          break;
        case 2:
          control.setImageBitmap(mBitmaps[shift + NUMBER_2_BIG]);
          break;
        case 3:
          control.setImageBitmap(mBitmaps[shift + NUMBER_3_BIG]);
          break;
        case 4:
          control.setImageBitmap(mBitmaps[shift + NUMBER_4_BIG]);
          break;
        case 5:
          control.setImageBitmap(mBitmaps[shift + NUMBER_5_BIG]);
          break;
        case 6:
          control.setImageBitmap(mBitmaps[shift + NUMBER_6_BIG]);
          break;
        case 7:
          control.setImageBitmap(mBitmaps[shift + NUMBER_7_BIG]);
          break;
        case 8:
          control.setImageBitmap(mBitmaps[shift + NUMBER_8_BIG]);
          break;
        case 9:
          control.setImageBitmap(mBitmaps[shift + NUMBER_9_BIG]);
          break;
      }
    }
    
    /* show dialog recordings: reorder, all recordings or search result */
    private void ShowDialogRecordings(int mode, String searchTxt, long filterDate){
        if(DicDebug.INFO) Log.i(TAG,"ShowDialogRecording: " + mode);
        switch(mode){
          case DialogRecordings.RECORDINGS_NO_DEF:
        	 // This mode reloads with the current sort. The other two reload and clear all checks,
        	 // so checks from the previous contents do not carry over to the new rows.
        	 mRecordingList.reFetchFromSQ(mAppSettings.mSortType);
        	 break;
          case DialogRecordings.RECORDINGS_ALL:
        	 mRecordingList.fetchFromSQL(null,RecordingList.DATE_FILTER_DISABLED,mAppSettings.mSortType);
        	 mRecordingList.uncheckAll();
             break;
          case DialogRecordings.RECORDINGS_SEARCH: 
             mRecordingList.fetchFromSQL(searchTxt,filterDate,mAppSettings.mSortType);
             mRecordingList.uncheckAll();
             break;
        }  
        // The mode is passed on so the dialog can show the list in the matching form.
        mDialogRecordings.showAndRefreshDialog(mode);
    }
    
    
    /* serach for recording */
    private void SearchRecord(String txt, long filterDate){
        if(DicDebug.INFO) Log.i(TAG,"SearchRecord");

        ShowDialogRecordings(DialogRecordings.RECORDINGS_SEARCH,txt,filterDate);
    }
    
    /* delete */
    private void DeleteRecord(int idx){
      // The file is removed first and the row afterwards, since the path is read from the row. An
      // empty list afterwards sets mIdxMax back to 1, so the next default name restarts from 1.
      if(DicDebug.INFO) Log.i(TAG,"DeleteRecord idx: " + idx);
      String filePath = mRecordingList.selectElement(idx).mRecordingFilePath;
      File file = new File(filePath);
      if(DicDebug.INFO) Log.i(TAG,"DeleteRecord file name: " + filePath);
      if(file.exists()) file.delete();
      mRecordingList.delete(idx);
      if(mRecordingList.isEmptyList()){
    	mAppSettings.mIdxMax = 1;
      }
    }
    
    /* delete selected record */
    private void DeleteSelectedRecords(){
        // Files of checked rows are deleted in a first pass over all rows, and the rows are
        // removed only afterwards by deleteSelected, so the indices stay valid during the loop.
        if(DicDebug.INFO) Log.i(TAG,"DeleteSelectedRecords");
        int listSize = mRecordingList.getElementCount();
        for(int i=0;i<listSize;i++){
          Recording rec = mRecordingList.selectElement(i);
          if(rec.mChecked){
        	File file = new File(rec.mRecordingFilePath);
        	
        	if(DicDebug.INFO) Log.i(TAG,"##file: " + rec.mRecordingFilePath + " exists: " + file.exists());
         	if(file.exists()) file.delete();
        	
          }
        }
        mRecordingList.deleteSelected();
        if(mRecordingList.isEmptyList()){
      	mAppSettings.mIdxMax = 1;
        }
    }
    
    
    /* brutal remove all files */
    void ClearFolder() {
        // Deletes every file in ROOT_DIR whose name ends in .amr or in the 3GP or WAV extension,
        // whether or not the list refers to it.
        if(DicDebug.INFO) Log.i(TAG,"ClearFolder");
        File rootDir = new File(DicConst.ROOT_DIR);
        // Try to find all files in the directory
        File[] filesAMR = rootDir.listFiles(
          new FilenameFilter() {
            public boolean accept(File fDir, String strName) {
              return strName.endsWith(".amr");
            }
          }
        );
        File[] files3GP = rootDir.listFiles(
          new FilenameFilter() {
            public boolean accept(File fDir, String strName) {
              return strName.endsWith(DicConst.REC_FILE_EXT_3GP);
            }
          }
        );
        File[] filesWAV = rootDir.listFiles(
          new FilenameFilter() {
           public boolean accept(File fDir, String strName) {
             return strName.endsWith(DicConst.REC_FILE_EXT_WAV);
           }
         }
       );
        
        if(DicDebug.INFO) Log.i(TAG,"files in root: " + filesAMR.length);
        for (int i = 0; i < filesAMR.length; i++) {
            String path = filesAMR[i].getAbsolutePath();
            if(DicDebug.DEBUG) Log.d(TAG,"file path: " + path);
            File file = new File(path);
            file.delete();
        }
        
        for (int i = 0; i < files3GP.length; i++) {
            String path = files3GP[i].getAbsolutePath();
            if(DicDebug.DEBUG) Log.d(TAG,"file path: " + path);
            File file = new File(path);
            file.delete();
        }
        
        for (int i = 0; i < filesWAV.length; i++) {
            String path = filesWAV[i].getAbsolutePath();
            if(DicDebug.DEBUG) Log.d(TAG,"file path: " + path);
            File file = new File(path);
            file.delete();
        }
      }
    
    /* remove all recordings */ 
    private void DeleteAllRecordings(){
        // Deletes each listed file, then all rows, resets mIdxMax to 1, and finally ClearFolder
        // removes recording files that no row referred to.
        if(DicDebug.INFO) Log.i(TAG,"DeleteAllRecordings");
        int elements = mRecordingList.getElementCount();
        for(int i=0;i<elements;i++){
          String filePath = mRecordingList.selectElement(i).mRecordingFilePath;
          File file = new File(filePath);
          
          if(DicDebug.INFO) Log.i(TAG,"##file: " + filePath + " exists: " + file.exists());
          if(file.exists()) file.delete();
        }
        mRecordingList.deleteAll();
        mAppSettings.mIdxMax = 1;
        
        ClearFolder();
    }
    
 
    /* rename the recording */
    public  boolean RenameRecord(String recordingName, int selectedIdx){
        // An empty name or an existing target returns false, which onClickB1 reports with the save
        // error toast. The new path is ROOT_DIR, a slash, the name, and the extension of the
        // recording's own format.
        if(DicDebug.INFO) Log.i(TAG,"RenameRecord");
          
        boolean renameSucc = false;
        if(recordingName.length()==0){
          renameSucc = false;
        }
        else{
          Recording recording = mRecordingList.selectElement(selectedIdx);
          String oldFilePath = recording.mRecordingFilePath;
          String newFilePath = DicConst.ROOT_DIR + "/" + recordingName;
          // The extension follows the recording's own format, not the current setting.
          if(recording.mRecAudioFormat==DicConst.REC_FILE_WAV){
        	  newFilePath += DicConst.REC_FILE_EXT_WAV;
          }
          else if(recording.mRecAudioFormat==DicConst.REC_FILE_3GP){
        	  newFilePath += DicConst.REC_FILE_EXT_3GP;
          }
          if(DicDebug.INFO) Log.i(TAG,"RenameRecord to: " + newFilePath);
          
          File newFile = new File(newFilePath);
          File oldFile = new File(oldFilePath);
          
          if(DicDebug.INFO) Log.i(TAG,"Old record exists :" + oldFile.exists() + " file: " + oldFilePath);
          
          if(DicDebug.INFO) Log.i(TAG,"SaveRecord as: " + newFilePath);
          if (newFile.exists()) {
            if(DicDebug.WORNING) Log.w(TAG,"##FILE ALREADY EXISTS");
            renameSucc = false;
          }
          else{
            // File.renameTo reports failure by returning false; the list row changes only when it
            // succeeded.
            renameSucc = oldFile.renameTo(newFile);
            
            if(renameSucc){
              mRecordingList.updateRecordingNameAndPath(selectedIdx, recordingName, newFilePath);
              oldFile.delete();
            }
            if(DicDebug.INFO) Log.i(TAG,"rename result: " + renameSucc);
          }
        }
        return renameSucc;
    }
    
    /* remove temp files from sd card */
    private void TempFileRemove(){
        // File.delete returns false rather than throwing when the file is missing, so calling this
        // without a temp file just returns.
        if(DicDebug.INFO) Log.i(TAG,"TempFileRemove");
        try{
        	File file = new File(DicConst.OUTPUT_TEMP_FILE);
        	file.delete();
        }catch(Exception e){
        	
        }
    }
    
    /* remove all temporary files */
    private void TempFilesRemove(){
        // Only .tmp files in ROOT_DIR_TEMP are removed; listFiles returns null when the directory
        // is missing or cannot be read, and the method then returns.
        if(DicDebug.INFO) Log.i(TAG,"TempFilesRemove");
        // Try to find all files in the directory
        File tempDir = new File(DicConst.ROOT_DIR_TEMP);
        if(tempDir==null){
        	if(DicDebug.INFO) Log.i(TAG,"folder not exists - return!");
    		return;
    	}
        File[] files = tempDir.listFiles(
          new FilenameFilter() {
            public boolean accept(File fDir, String strName) {
              return strName.endsWith(DicConst.REC_FILE_EXT_TMP);
            }
          }
        );
        if(files==null) return;
        int count = files.length;
        if(DicDebug.INFO) Log.i(TAG,"TempFilesRemove files: " + count);
        for (int i = 0; i < count; i++) {
            String path = files[i].getAbsolutePath();
            if(DicDebug.INFO) Log.i(TAG,"process file: " + path);
            File file = new File(path);
            file.delete();
        }
     }
    
 
    /* use the amr handler to append the small files */
    private boolean TempFilesAppend(String fileName){
    	// Builds the final file at fileName in steps: WriteAMRHeader first, then the main temp
    	// output, then every .tmp fragment oldest first. The first failed step ends the join with
    	// false.
    	if(DicDebug.INFO) Log.i(TAG,"TempFilesAppend: " + fileName);
        boolean ret = mAmrDataHandler.WriteAMRHeader(fileName);
        if(ret==false)
        	ret=false;
        else{
        	ret = mAmrDataHandler.AppendAMRFile(DicConst.OUTPUT_TEMP_FILE, fileName);
            if(ret){
                File tempDir = new File(DicConst.ROOT_DIR_TEMP);
                File[] files = tempDir.listFiles(
                  new FilenameFilter() {
                    public boolean accept(File fDir, String strName) {
                      return strName.endsWith(DicConst.REC_FILE_EXT_TMP);
                    }
                  }
                );
                // The order is ascending by last-modified time, and Arrays.sort on objects is
                // stable, so fragments with equal times keep their listing order. Example:
                // fragments written at times 100 and 200 are appended in that order after the main
                // temp output.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        //if the modification date of file f1 is more recent than f2, return 1
                        //if the modification date of file f1 is older than f2, return -1
                        //else, return 0
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });
                
                int count = files.length;
                for (int i = 0; i < count; i++) {
                  ret = mAmrDataHandler.AppendAMRFile(files[i].getAbsolutePath(), fileName);
                  if(ret == false)
                	  return false;
                }
                files=null;
            }
        }
      return ret;
    }
    
    /* save the last recording */
    public  boolean SaveRecording(String recordingName){
        // Precondition: mNote is non-null, since both save paths read its fields; it is set when a
        // take starts and cleared after a successful save. An empty name or an existing target
        // gives false without touching the temp files, so the take can still be saved under
        // another name.
        if(DicDebug.INFO) Log.i(TAG,"SaveRecording");
        boolean ret=false;
        if(recordingName.length()==0){
            ret = false;
        }
        else{
        	String recordFileName = recordingName;
        	// Any format other than 3GP and WAV gets no extension.
        	if(mAppSettings.mRecAudioFormat==DicConst.REC_FILE_3GP){
        		recordFileName+= DicConst.REC_FILE_EXT_3GP;
        	}
        	else if(mAppSettings.mRecAudioFormat==DicConst.REC_FILE_WAV){
        		recordFileName+= DicConst.REC_FILE_EXT_WAV;
        	}
        	
        	// The extension follows the current setting, unlike RenameRecord, which uses the
        	// format stored with the recording.
        	String newFilePath = DicConst.ROOT_DIR + "/" + recordFileName;
        	
            File newFile = new File(newFilePath);
            
            if(DicDebug.INFO) Log.i(TAG,"SaveRecord as: " + newFilePath);
            
            if (newFile.exists()) {
              if(DicDebug.WORNING) Log.w(TAG,"##FILE ALLREADY EXISTS");
              ret = false;
            }
            else{
              File tempDir = new File(DicConst.ROOT_DIR_TEMP);
              String[] tempFiles = tempDir.list();
              // Fragments are joined only when the temp directory can be listed, holds anything and
              // the format is 3GP. In every other case the single temp output is renamed to the target.
              if(tempFiles != null && tempFiles.length > 0 && tempDir.isDirectory() && mAppSettings.mRecAudioFormat==DicConst.REC_FILE_3GP){
               
            	/*create a file with amr header */
            	ret = TempFilesAppend(newFilePath);
                  
            	if(ret){
            		mRecordingList.AddRecording(recordingName,
                      newFilePath,
                      mNote.mNote,mAppSettings.mRecAudioFormat,
                      mNote.mLatitude,mNote.mLongitude,mNote.mStartDate,mNote.mRecordingLength);
                    // After a successful save the index for the next default name goes up, the
                    // temp files are cleared and the note goes to the backup step before mNote is
                    // dropped.
                    mAppSettings.mIdxMax++;
                    TempFileRemove();
                    TempFilesRemove();
                    SendRecordingMsg(newFilePath,mNote.mNote);
                    mNote = null;
                  }
                }
                else{
                	String oldFilePath = DicConst.OUTPUT_TEMP_FILE;
                    File oldFile = new File(oldFilePath);
                    if(DicDebug.INFO) Log.i(TAG,"Old record exists :" + oldFile.exists() + " file: " + oldFilePath);
                    // Renaming moves the temp output into ROOT_DIR without copying; when it fails,
                    // the temp output stays where it was.
                    boolean renameSucc = new File(oldFilePath).renameTo(new File(newFilePath));
                    if(renameSucc){
                    	mRecordingList.AddRecording(recordingName,newFilePath,
                    	mNote.mNote,mAppSettings.mRecAudioFormat,
                        mNote.mLatitude,mNote.mLongitude,mNote.mStartDate,mNote.mRecordingLength);
                    	mAppSettings.mIdxMax++;
                    	TempFileRemove();
                        TempFilesRemove();
                        SendRecordingMsg(newFilePath,mNote.mNote);
                        mNote = null;
                        ret = true;
                    }else{
                    	if(DicDebug.WORNING) Log.w(TAG,"##CAN NOT RENAME FILE");
                        ret = false;
                    }
                }
            }
        }
      return ret;
    }
    
    
    /* pass the recording to the service when backup is enabled */
    private void SendRecordingMsg(String filePath, String note){
    	// Forwards the saved file and its note to the service only when backup is enabled and the
    	// handle, path and note are all present; otherwise nothing is sent.
    	try{
    		if(mAppSettings.mBackupEnabled && mServiceHandle!=null &&
    		   filePath!=null && note!=null){
    		  mServiceHandle.sendRecordingMsg(filePath, note);
    		}
    	}catch(RemoteException e){
    		e.printStackTrace();
    	}
    }

    /* send sms with recording note */
    private void SendRecordingNoteSMS(String phoneNumber, int idx){
        // The note is split with divideMessage and each part is sent in order to the given number;
        // any exception on the way shows the error toast instead of the success toast.
        if(DicDebug.INFO) Log.i(TAG,"SendRecordingNoteSMS: " + phoneNumber + " id: " + idx);
        Recording record = mRecordingList.selectElement(idx);
        try {
            DicSmsManager sms = DicSmsManager.getDefault(this);
            ArrayList<String> smstext = sms.divideMessage(record.mRecordingNote);
            int count = smstext.size();
            for(int i=0;i<count;i++){
              if(DicDebug.INFO) Log.i(TAG,"sending sms part [" + i + "/" + count + "]...");
              String msgPart = smstext.get(i);
              sms.sendTextMessage(phoneNumber, null, msgPart, null, null);
            }
            String sentMsg = getString(R.string.SMSSendRecordSucc) + " " + phoneNumber;
            Toast2.makeText2(this,sentMsg, Toast.LENGTH_SHORT).show();
          } catch (Exception e) {
            Toast2.makeText2(this,getString(R.string.SMSSendRecordErr), Toast.LENGTH_SHORT).show();          
          }
    }

    
    /* sending a file by email */
    private void SendRecording(int idx){
      // The recording goes as EXTRA_STREAM with a file URI, and the user picks the sending app
      // from a chooser; the mail text is the MailTxt string, a newline and the note. A missing
      // file gives an error toast and no chooser.
      if(DicDebug.INFO) Log.i(TAG,"SendRecording to: " + mAppSettings.mDefaultEmailAddress);
      Recording recording = mRecordingList.selectElement(idx);
      String mailMsg = getString(R.string.MailTxt) + "\n" + recording.mRecordingNote;
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mAppSettings.mDefaultEmailAddress});
      sendIntent.putExtra(Intent.EXTRA_TEXT, mailMsg);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.MailSubject));
      
      // The MIME type follows the format. Other values send no type.
      if(recording.mRecAudioFormat == DicConst.REC_FILE_3GP){
    	  sendIntent.setType("audio/3gp");
      }else if(recording.mRecAudioFormat == DicConst.REC_FILE_WAV){
    	  sendIntent.setType("audio/wav");
      }
      
      boolean exists = new File(recording.mRecordingFilePath).exists();
      if(exists){
        String uri = "file://" + recording.mRecordingFilePath;
        if(DicDebug.ERROR) Log.e(TAG,"uri: " + uri);
        Uri myUri = Uri.parse(uri);
        sendIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        startActivity(Intent.createChooser(sendIntent, "Title:"));
      }
      else{
        if(DicDebug.ERROR) Log.e(TAG,"CAN NOT SEND RECORD");
        Toast2.makeText2(this,getString(R.string.MailSendRecordErr), Toast.LENGTH_SHORT).show();          
      }
    }
    
    /* show location on the map */
    private void ShowLocation(int idx){
      if(DicDebug.INFO) Log.i(TAG,"ShowLocation");
      Recording rec = mRecordingList.selectElement(idx);
      // Either coordinate equal to its default counts as no location, since CompleteStop writes
      // both defaults together when the service call fails.
      if(rec.mLatitude!=RecordingList.LATITUDE_DEFAULT && rec.mLongitude!=RecordingList.LONGITUDE_DEFAULT){
        Intent intent = new Intent(DicConst.INTENT_ACTION_LOCATION);
        intent.putExtra(DicConst.INTENT_ACTION_LOCATION_LATITUDE, rec.mLatitude);
        intent.putExtra(DicConst.INTENT_ACTION_LOCATION_LONGITUDE, rec.mLongitude);
        startActivity(intent);
      }
      else{
        Toast2.makeText2(this,getString(R.string.ShowLocationErr), Toast.LENGTH_LONG).show();
      }
    }
    
    
    /* copy the file to ringtones folder */
    private boolean CopyFileToRingotnesFolder(File source, File dest){
      if(DicDebug.INFO) Log.i(TAG,"CopyFileToRingotnesFolder");
      boolean resultSucc = true;
      FileChannel in = null;
      FileChannel out = null;
      try {
        // Any existing file at dest is replaced once the source is open. The whole source is mapped
        // and written in one call, and any exception closes what is open and makes the method
        // return false.
        in = new FileInputStream(source).getChannel();
        if(!dest.exists()){
          dest.createNewFile();
        }
        else{
          dest.delete();
          dest.createNewFile();
        }
        
        out = new FileOutputStream(dest).getChannel();
        long size = in.size();
        MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
        out.write(buf);
        try {
          in.close();
          out.close();
          } catch (IOException e) {
              if(DicDebug.WORNING) Log.w(TAG,"##CAN NOT CLOSE BUFFS");
              e.printStackTrace();
          }
        } catch (Exception e) {
          if(DicDebug.WORNING) Log.w(TAG,"##CAN NOT COPY FILE");
          resultSucc = false; 
          e.printStackTrace();
          try {
            if(in!=null) in.close();
            if(out!=null) out.close();
          } catch (IOException closeErr) {
          }
        }
      return resultSucc;
    }
    
    /* set the ringtone */
    public void SetRingtone(String fileName){
    	// The last four characters of the path decide the type: a match with REC_FILE_EXT_3GP
    	// copies to the 3GP ringtone file, anything else to the WAV one. A path shorter than four
    	// characters throws in substring, and the catch below shows the error toast.
    	try{
    		boolean compressed = false;
    		String ringtoneFile = "";
    		if(fileName.substring(fileName.length() - 4,fileName.length()).compareTo(DicConst.REC_FILE_EXT_3GP)==0){
    			compressed = true;
    			ringtoneFile=DicConst.RINGTONE_FILE_3GP;
    		}else{
    			ringtoneFile=DicConst.RINGTONE_FILE_WAV;	
    		}
    		
    		boolean copyResult = false;
    		if(fileName.length()!=0)
    			copyResult=CopyFileToRingotnesFolder(new File(fileName), new File(ringtoneFile));
       
    		if(!copyResult){
    			Toast2.makeText2(this,getString(R.string.SetRingtoneErr), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		else{
    			if(DicDebug.INFO) Log.i(TAG,"SetRingtone fileName: " + fileName);
    			// The copy is registered in the media store as a ringtone only, with the MIME type
    			// chosen above, and the new entry becomes the default ringtone; a failure in any
    			// of these steps also ends in the error toast.
    			ContentValues values = new ContentValues();
		    	values.put(MediaStore.MediaColumns.DATA, ringtoneFile);
		    	values.put(MediaStore.MediaColumns.TITLE, "Recordoid Ringtone");
		    	values.put(MediaStore.MediaColumns.SIZE, new File(ringtoneFile).length());
		    	if(compressed)
		    		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/3gp");
		    	else
		    		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		    	values.put(MediaStore.Audio.Media.ARTIST, "Recordoid User");
		    	values.put(MediaStore.Audio.Media.DURATION, 230);
		    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    	values.put(MediaStore.Audio.Media.IS_ALARM, false);
		    	values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		    	//Insert it into the database
		    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile);
		    	Uri newUri = this.getContentResolver().insert(uri, values);

		    	RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		   		} 
    	   }
		   catch (Exception e) {
			Toast2.makeText2(this,getString(R.string.SetRingtoneErr), Toast.LENGTH_SHORT).show();
			return;
		   }
    	// The success toast is reached only when no exception occurred and the copy worked, since
    	// both failure paths return first.
    	Toast2.makeText2(this,getString(R.string.SetRingtoneSucc), Toast.LENGTH_LONG).show();
    }


        /* insert the memc card */
    private void NotifyInsertMemc(){
      // Shown only the first time; later calls do nothing while the field holds the toast.
      if(mNotifyInsertMemc==null){
    	mNotifyInsertMemc = Toast2.makeText2(this,getString(R.string.ErrSdcardTxt), Toast.LENGTH_LONG);
    	mNotifyInsertMemc.show();
      }
    }

    /* notify about tape */
    private void NotifyCloseTape(){
      if(mNotifyCloseTape==null){
    	mNotifyCloseTape = Toast2.makeText2(this,getString(R.string.ErrCloseTape), Toast.LENGTH_LONG);
    	mNotifyCloseTape.show();
      }
    }
  
    /* handle the first dialog button */
    @Override
    public boolean onClickB1(int viewId, String txt, Object data, long selection, int pos) {
                // The return value goes back to the calling dialog. Save and rename report whether
                // the file action worked, while actions that hand over to another dialog, such as
                // view note and show location, return false.
                boolean ret = false;
      if(DicDebug.INFO) Log.i(TAG,"onClickB1 view id: " + viewId + " selection: " + selection +
        " pos: " + pos);
      switch(viewId){
      case DIALOG_SAVE:
        // The state goes to idle before saving, so a failed save leaves the take in the temp files
        // with the buttons ready, and the toast reports the failure.
        SwitchStateAndSetButtons(STATE_IDLE);
        boolean saved = SaveRecording(txt);
        if(!saved){
          Toast2.makeText2(this,getString(R.string.SaveFileErr), Toast.LENGTH_LONG).show();
        }
        ret = saved;
        break;
      case DIALOG_LIMIT:
      case DIALOG_LIMIT_SD:  
        ShowDialogSave();
        ret = true;
        break;
      case DIALOG_NOTE:
        mDialogRecordings.show();
        ret = true;
        break;
      case DIALOG_SDCARD:
        ret = true;
        break;
      case DIALOG_SEARCH:
        SwitchStateAndSetButtons(STATE_SEARCH);
        SearchRecord(txt,selection);
        ret = true;
        break;
      case DIALOG_SETTINGS:  
      	SwitchStateAndSetButtons(STATE_IDLE);
      	mAppSettings.Externalize();
      	SetAppVolume();
      	ret = true;
      	break;
      case DIALOG_RECORDINGS:
        // CMD_DEF closes the list; the edit, search, show-all and sort commands below leave ret
        // false.
        if(selection==DialogRecordings.CMD_DEF){
          if(DicDebug.DEBUG)Log.d(TAG,"CLOSE DIALOG");
          SwitchStateAndSetButtons(STATE_IDLE);
          ret = true;
        }
        else if(selection==DialogRecordings.CMD_VIEWNOTE){
          if(DicDebug.DEBUG)Log.d(TAG,"VIEW NOTE");
          mDialogRecordings.hide();
          ShowDialogNote(pos);
          ret = false;
        }
        else if(selection==DialogRecordings.CMD_SHOWLOCATION) { 
      	  if(DicDebug.DEBUG)Log.d(TAG,"SHOW LOCATION");
      	  ShowLocation(pos);
      	  ret = false;
        }
        else if(selection==DialogRecordings.CMD_EDIT_ITEM){
            if(DicDebug.DEBUG)Log.d(TAG,"SHOW EDIT DIALOG");
            mDialogRecordings.hide();
            mDialogEdit.showDialog(pos);
        }
        else if(selection==DialogRecordings.CMD_SEARCH){
          SwitchStateAndSetButtons(STATE_SEARCH);
          mDialogRecordings.hide();
          mDialogSearch.showDialog();
        }
        else if(selection==DialogRecordings.CMD_SHOW_ALL){
          SwitchStateAndSetButtons(STATE_SEARCH);
          mDialogSearch.hide();
          ShowDialogRecordings(DialogRecordings.RECORDINGS_ALL,null,RecordingList.DATE_FILTER_DISABLED);
        }
        else if(selection==DialogRecordings.CMD_SORT){
          ShowDialogRecordings(DialogRecordings.RECORDINGS_NO_DEF,null,RecordingList.DATE_FILTER_DISABLED);
        }
        break;
      case DIALOG_EDIT:
    	// Any other code from the edit dialog shows the list again.
    	if(selection==DialogEdit.CMD_EDIT_ITEM_SEND_SMS){
	      if(DicDebug.DEBUG)Log.d(TAG,"SEND RECORD NOTE");
	      SwitchStateAndSetButtons(STATE_IDLE);
	      ShowDialogSendSMS(pos);
	      ret = true;
    	}
    	else if(selection==DialogEdit.CMD_EDIT_ITEM_SEND){
    	  if(DicDebug.DEBUG)Log.d(TAG,"SEND RECORD");
    	  SendRecording(pos);
    	  SwitchStateAndSetButtons(STATE_IDLE);
    	  mDialogRecordings.show();
    	  ret = true;
    	}
    	else if(selection == DialogEdit.CMD_EDIT_ITEM_RENAME){
          if(DicDebug.DEBUG)Log.d(TAG,"RENAME ITEM");
          SwitchStateAndSetButtons(STATE_IDLE);
          ShowDialogRename(mRecordingList.selectElement(pos).mRecordingName,pos);
          ret = true;
    	}
    	else if(selection == DialogEdit.CMD_EDIT_ITEM_RINGTONE){
    	  SetRingtone(mRecordingList.selectElement(pos).mRecordingFilePath);
          SwitchStateAndSetButtons(STATE_IDLE);
          mDialogRecordings.show();
          ret = true;
		}
    	else{
          mDialogRecordings.show();
 	      ret = true;
        }
    	
    	break;
      case DIALOG_DELETE: 
        // The confirmation's first button cancels the delete and shows the list again.
        mDialogRecordings.show();
        ret = true;
        break;
      case DIALOG_RENAME:
    	SwitchStateAndSetButtons(STATE_IDLE);
        // On success the list is fetched again with the current sort so the renamed row shows.
        saved = RenameRecord(txt,pos);
        if(!saved){
          Toast2.makeText2(this,getString(R.string.SaveFileErr), Toast.LENGTH_LONG).show();
        }
        else{
          ShowDialogRecordings(DialogRecordings.RECORDINGS_NO_DEF,null,RecordingList.DATE_FILTER_DISABLED);
        }
        ret = saved;
      	break;
      case DIALOG_SENDSMS:
        SwitchStateAndSetButtons(STATE_IDLE);
        // ret stays false for this case.
        SendRecordingNoteSMS(txt,pos);
        mDialogSendSMS.hide();
        mDialogRecordings.show();
        break;
      default:
        break;
      }
      return ret;
    }
    
    /* handle the second dialog button */
    @Override
    public boolean onClickB2(int viewId, String txt, Object data, long selection, int pos) {
      // The second button covers discard and confirm actions: it throws away an unsaved take,
      // starts a delete from the list, stores an edited note and carries out a confirmed delete.
      if(DicDebug.INFO) Log.i(TAG,"onClickB2");
      boolean ret = false;
      switch(viewId){
      case DIALOG_SETTINGS:
        SwitchStateAndSetButtons(STATE_IDLE);
        ret = true;
        break;
      case DIALOG_SAVE:
        SwitchStateAndSetButtons(STATE_IDLE);
        // Discarding removes both the temp output and the fragments, so the take cannot be saved
        // afterwards.
        TempFileRemove();
        TempFilesRemove();
        ret = true;
        break;
      case DIALOG_RECORDINGS:
        SwitchStateAndSetButtons(STATE_IDLE);
        mDialogRecordings.hide();
        // The list's delete command and position go to the confirmation dialog; the DIALOG_DELETE
        // case below expects them back as selection and pos.
        ShowDialogDelete(selection,pos);
        ret = false;
        break;
      case DIALOG_NOTE: 
        mRecordingList.updateRecordingNote(pos, txt);
        mDialogRecordings.show();
        ret = true;
        break;
      case DIALOG_SEARCH:
        SwitchStateAndSetButtons(STATE_SEARCH);
        mDialogRecordings.show();
        ret  = true;
        break;
      case DIALOG_RENAME:
    	    SwitchStateAndSetButtons(STATE_IDLE);
    	    mDialogRecordings.show();
    	    ret = true;
        break;
      case DIALOG_SENDSMS:
    	SwitchStateAndSetButtons(STATE_IDLE);
    	mDialogRecordings.show();
    	ret = true;
    	break;
      case DIALOG_DELETE:
        // The command comes from ShowDialogDelete.
        if(selection == DialogRecordings.CMD_DELETE_ALL_ITEMS){
          DeleteAllRecordings();
          mDialogRecordings.show();
          // Each delete path shows the list again and refreshes it so the removed rows disappear.
          mDialogRecordings.RefreshListView();
          ret = true;
        }
        else if(selection == DialogRecordings.CMD_DELETE_ITEM){
          DeleteRecord(pos);
          mDialogRecordings.show();
          mDialogRecordings.RefreshListView();
          ret = true;
        }
        else if(selection == DialogRecordings.CMD_DELETE_ITEMS){
            DeleteSelectedRecords();
            mDialogRecordings.show();
            mDialogRecordings.RefreshListView();
            ret = true;
        }
        break;
      default:
        break;
      }
      return ret;
    }
      
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is stored; after a restart the UI state is rebuilt from the service in
        // onServiceConnected.
        if(DicDebug.INFO) Log.i(TAG,"onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
    
    
    /* hide the splah view after touch */
    private void CancelSplashView(){
        if(DicDebug.INFO) Log.i(TAG,"CancelSplashView");
        // Removing the pending MSG_HIDE_SPLASH keeps ShowMainView from running a second time when
        // the delay ends.
        splashHandler.removeMessages(MSG_HIDE_SPLASH);
      	mSplashImageAnimation.setDuration(0);
      	ShowMainView();
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
      if(DicDebug.INFO) Log.i(TAG,"onTouch");
      // Every touch on the splash image is consumed; only a press after setup, while the tape is
      // not yet ready, skips the splash.
      if((event.getAction() == MotionEvent.ACTION_DOWN)&&(mContent==CONTENT_SPLASH_PREPARED)&&(mState==STATE_NOTREADY)){
        CancelSplashView();
      }
      return true;
    }
   
    
    /* button listener class */
    private class DicMainViewOnClickListener implements View.OnClickListener { 
      /**
       * Also called directly with a view id by HandleMediaKeyMsg. Each button action apart from
       * the deck paints the buttons first, sets STATE_PENDING_ASYNC while it runs and then stores
       * the final state, except start and resume, whose final state is stored by the delayed
       * handler.
       */
      public void onClick(int buttonid) { 
        if(DicDebug.DEBUG) Log.d(TAG,"onClick STATE: " + mState + " view ID: " + buttonid);
        if(mState==STATE_PENDING_ASYNC){
          if(DicDebug.WORNING) Log.w(TAG,"ASYNC STATE, RETURN!");
          return;
        }
        switch(buttonid){
        case R.id.CassetteDeckId:
          if(DicDebug.INFO) Log.i(TAG,"click on casette deck...");
          // Tapping the deck only closes it while the tape is not ready on the main view; in other
          // states the tap does nothing.
          if(mState==STATE_NOTREADY && mContent==CONTENT_MAIN){
            CloseTape(true);
          }
          break;
        case R.id.ButtonRecId:
          if(mState == STATE_NOTREADY){
            NotifyCloseTape();
          }
          else if(mState!=STATE_RECORDING && mState!=STATE_PAUSE){
        	    SetButtonsState(STATE_RECORDING);
                SwitchState(STATE_PENDING_ASYNC);
                mSoundEffects.PlayButtonClick();
                HandleStateStartRecording();
          }
          break;
        case R.id.ButtonPauseId:
          if(mState == STATE_NOTREADY){
              NotifyCloseTape();
          }
          else if(mState == STATE_RECORDING){
            SetButtonsState(STATE_PAUSE);
            SwitchState(STATE_PENDING_ASYNC);
            HandleStatePuseRecording();
            mSoundEffects.PlayButtonClick();
            // Pause runs at once, so the state becomes STATE_PAUSE here, unlike resume, which
            // waits for MSG_REC_RESUME.
            SwitchState(STATE_PAUSE);
          }
          else if(mState==STATE_PAUSE){
            SetButtonsState(STATE_RECORDING);
            SwitchState(STATE_PENDING_ASYNC);
            HandleStateResumeRecording();
            mSoundEffects.PlayButtonClick();
          }
          break;
        case R.id.ButtonPlayId:
          if(mState == STATE_NOTREADY){
              NotifyCloseTape();
          }
          else if(mState==STATE_RECORDING || mState==STATE_PAUSE){
            SetButtonsState(STATE_STOP);
            SwitchState(STATE_PENDING_ASYNC);
            HandleStateStopRecording();
            mSoundEffects.PlayButtonClick();
            SwitchState(STATE_STOP);
          }
          else if(mState==STATE_IDLE || mState==STATE_STOP){
            // From idle or stopped, play opens the full recordings list and the state becomes
            // STATE_PLAYING.
            SetButtonsState(STATE_PLAYING);
            SwitchState(STATE_PENDING_ASYNC);
            mSoundEffects.PlayButtonClick();
            ShowDialogRecordings(DialogRecordings.RECORDINGS_ALL,null,RecordingList.DATE_FILTER_DISABLED);
            SwitchState(STATE_PLAYING);
          }
          break;
        case R.id.ButtonSettingsId:
          if(mState == STATE_NOTREADY){
              NotifyCloseTape();
              break;
          }
          // No state check blocks settings here; SetButtonsState disables the button while
          // recording or paused.
          SetButtonsState(STATE_SETTIGNS);
          SwitchState(STATE_PENDING_ASYNC);
          mSoundEffects.PlayButtonClick();
          ShowDialogSettings();
          SwitchState(STATE_SETTIGNS);
          break;
        }
      } 
    
      @Override 
      public void onClick(View v) { 
          onClick(v.getId());
      } 
    } 

    /* start recording service */
	private void StartService(){
      if(DicDebug.INFO) Log.i(TAG,"StartService");
      // The package restriction makes the intent match only this app's service, and the mode extra
      // marks a start from the UI.
      mServiceIntent = new Intent(DicConst.INTENT_ACTION_START_SERVICE);
      mServiceIntent.setPackage(getPackageName());
      mServiceIntent.putExtra(DicConst.INTENT_DATA_START_SERVICE_MODE, DicConst.START_SERVICE_MODE_FROM_UI);
      if(DicDebug.INFO) Log.i(TAG,"starting service...");
      startService(mServiceIntent);
    }
    
    /* stop the recording service */
    private void StopService(){
      if(DicDebug.INFO) Log.i(TAG,"StopService");
      // Clearing the handle makes later null-checked calls skip the service.
      stopService(mServiceIntent);
      mServiceHandle = null;
    }

    
	/* bind to the service */
    private void BindService(){
	  if(DicDebug.INFO) Log.i(TAG,"BindService");
	  // Binding happens only once; later MSG_SERVICE_STARTED broadcasts return here.
	  if(mServiceHandle!=null){
		if(DicDebug.INFO) Log.i(TAG,"IS BINDED RETURN");
		return;
	  }
	  if(DicDebug.INFO) Log.i(TAG,"binding...");
	  mServiceIntent = new Intent(DicConst.INTENT_ACTION_START_SERVICE);
	  mServiceIntent.setPackage(getPackageName());
	  // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected completes
	  // startup.
	  mServiceConnection = new DicServiceConnection();
	  bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/* unbind from the recording service */
    private void UnbindService(){
      if(DicDebug.INFO) Log.i(TAG,"UnbindService");
      // Unbinding only when a connection exists lets onDestroy call this even if binding never
      // happened.
      if(mServiceConnection!=null){
        if(DicDebug.INFO) Log.i(TAG,"unbinding...");
        unbindService(mServiceConnection);
      }
      mServiceConnection = null;
    }

	
	private DicServiceConnection mServiceConnection;
	
	/* service connection */
    public class DicServiceConnection implements ServiceConnection {
	  @Override
	  public void onServiceConnected(ComponentName className, IBinder boundService ) {
		if(DicDebug.INFO) Log.i(TAG,"onServiceConnected");
		// Startup ends here, not in onCreate. The order is: onCreate starts the service, the
		// service broadcasts MSG_SERVICE_STARTED, HandleServiceStarted binds, and this callback
		// picks the start path.
		mServiceHandle = IDicRecorderEngine.Stub.asInterface(boundService);
		int serviceState = RecorderEngine.REC_STATE_UKNOWN;
		try {
	      if(mServiceHandle!=null)
	    	serviceState = mServiceHandle.GetState();
	    } catch (RemoteException e) {
		  if(DicDebug.WORNING) Log.w(TAG,"CAN NOT GET STATE");
	    }
	    // The UI is rebuilt around a take the service kept running. Any other state, including
	    // REC_STATE_UKNOWN when GetState fails, gives the normal splash start.
	    if(serviceState==RecorderEngine.REC_STATE_PAUSE || serviceState==RecorderEngine.REC_STATE_RECORDING){
	      onCreateActive(serviceState);	
	    }
	    else{
	      onCreateNormal();
	    }
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
     if(DicDebug.INFO) Log.i(TAG,"onServiceDisconnected");
	}
   }
	
	/* handle actions from the service */
	private void HandleServiceStarted(){
	  BindService();
    }
	
	/* recorded engine observer */
    public class RecorderEngineObserver extends BroadcastReceiver {
	
      /**
       * The activity to notify, set by RegisterRecoderEngineObserver through the constructor.
       */
      private DicMainView mMainView;
      
      public RecorderEngineObserver(DicMainView mainView) {
	    this.mMainView = mainView;
	  }	
	  @Override
	  public void onReceive(Context context, Intent intent) {
		// A missing extra yields MSG_UKNOWN, which matches no case and is ignored.
		int msg = intent.getIntExtra(DicConst.MSG_NAME, DicConst.MSG_UKNOWN);
		if(DicDebug.INFO) Log.i(TAG,"onReceive: " + msg);
		switch(msg){
          case DicConst.MSG_INTERRUPTED_MEMCARD:
          case DicConst.MSG_INTERRUPTED_TIME:
            // Both interruption codes are passed on unchanged so HandleRecordingInterrupted can
            // pick its dialog.
            mMainView.HandleRecordingInterrupted(msg);
            break;
		  case DicConst.MSG_SERVICE_STARTED:
		    mMainView.HandleServiceStarted();
		    break;
		  case DicConst.MSG_REC_PAUSE:
			// Status broadcasts go straight to SetControlsActive on the outer activity, so the
			// buttons and LCD follow the service's state.
			SetControlsActive(RecorderEngine.REC_STATE_PAUSE);  
		    break;
		  case DicConst.MSG_REC_STOPPED:
	        SetControlsActive(RecorderEngine.REC_STATE_STOPPED);
		    break;
		  case DicConst.MSG_REC_RECORDING:
			SetControlsActive(RecorderEngine.REC_STATE_RECORDING);
		    break;
		}
	  }
   }
   
}
