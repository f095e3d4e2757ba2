/*
 * Lets the user edit a shared DicAppSettings object in a dialog. showDialog copies the settings
 * into working fields and widgets, and the click, check and touch handlers change only those
 * working fields. The first button (B1) copies them back through SaveSettings and then asks
 * mObserver whether to close. The second button and the back key leave the settings object alone,
 * so unsaved edits are dropped the next time showDialog reloads. When APP_FULL_VERSION is false,
 * raising capacity past its maximum hides this dialog and shows a DialogCapacity whose onClickB1
 * callback shows it again, and tapping the about panel fades it out before opening a web page.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Implements IDialogObserver so that mDialogCapacity, built with this dialog as its observer, can
 * call back into it.
 */
public class DialogSettings extends Dialog implements View.OnClickListener, IDialogObserver, CompoundButton.OnCheckedChangeListener, Animation.AnimationListener
{
    private final String TAG = "DialogSettings";
    
	private Context mContext;
	/**
	 * Passed back as the first argument of each onClickB1/onClickB2 call to mObserver.
	 */
	private int mViewId;
	private IDialogObserver mObserver;	
	private Button mB1Button;
	private Button mB2Button;
	
	private final int DIALOG_CAPACITY = 9;
	private DialogCapacity mDialogCapacity; 
	private ImageButton mIncButton;
	private ImageButton mDecButton;
	private TextView mCapacityVal;
	private TextView mCapacityTime;
	private CheckBox mAddLocation;
	private CheckBox mSoundEffects;
	private CheckBox mVisualEffects;
	private EditText mEmailAddress;
	private EditText mPhoneNumber;
	private RadioButton mAudioWAV;
	private RadioButton mAudio3GP;

	private RelativeLayout mAboutNotePanel;	
	private AlphaAnimation mHideAnimation;
	
	// speaker volume
	private int mSpeakerVolume = 100;
	private ProgressBar mProgressBar;
	private ProgressBarObserver mProgressBarObserver;
	
	private CheckBox mBackupEnabled;
	private EditText mBackupLogin;
	private EditText mBackupPasswd;
	
	private DicAppSettings mAppSettings;
	
	/**
	 * Working copies of the settings: loaded from mAppSettings in showDialog, changed by the
	 * handlers, and copied back only in SaveSettings. mCapacityIdx indexes the Capacity text
	 * arrays, so it must stay between CAPACITY_IDX_MIN and CAPACITY_IDX_MAX.
	 */
	private int mCapacityIdx;
	private boolean mAddLocationVal;
	private boolean mSoundEffectsVal;
	private boolean mVisualEffectsVal;
	private int mRecAudioFormat;
	private boolean mBackupEnabledVal;
	
	public DialogSettings(Context context, int viewId, IDialogObserver observer, DicAppSettings appSettings)
	{				
		super(context);
		if (DicDebug.INFO)
			Log.i(TAG, "DialogSettings");
		
		mContext = context;
		mViewId = viewId;
		mObserver = observer;
		mAppSettings = appSettings;
		mDialogCapacity = new DialogCapacity(mContext, DIALOG_CAPACITY, this);
			
		// Android requires this before setContentView; the icon it makes room for is set at the
		// end of the constructor.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		// Both layouts must define every id looked up below, since each findViewById result is
		// used without a null check.
		if (DicConst.IS_HDPI_SCREEN) 
		{
			setContentView(R.layout.dialog_settings_hdpi);		
		}
		else 
		{
			setContentView(R.layout.dialog_settings_mdpi);
		}
		
		mB1Button = (Button)findViewById(R.id.DialogSettings_B1Id);
		mB1Button.setOnClickListener(this);
		
		mB2Button = (Button)findViewById(R.id.DialogSettings_B2Id);
		mB2Button.setOnClickListener(this);
		
		mIncButton = (ImageButton)findViewById(R.id.DialogSettings_CapacityIncID);
		mIncButton.setOnClickListener(this);
		
		mDecButton = (ImageButton)findViewById(R.id.DialogSettings_CapacityDecID);
		mDecButton.setOnClickListener(this);
		
		mCapacityVal = (TextView)findViewById(R.id.DialogSettings_CapacityValID);
		mCapacityTime = (TextView)findViewById(R.id.DialogSettings_CapacityTimeID);

		mAddLocation = (CheckBox)findViewById(R.id.DialogSettings_CheckBoxLocationId);
		mAddLocation.setOnClickListener(this);
		
		mSoundEffects = (CheckBox)findViewById(R.id.DialogSettings_CheckBoxSoundEffectsId);
		mSoundEffects.setOnClickListener(this);
		
		mVisualEffects = (CheckBox)findViewById(R.id.DialogSettings_CheckBoxVisualEffectsId);
		mVisualEffects.setOnClickListener(this);
		
		mEmailAddress = (EditText)findViewById(R.id.DialogSettings_DefaultEmailId);
		mPhoneNumber = (EditText)findViewById(R.id.DialogSettings_DefaultPhoneNumberId);
		
		mAudioWAV = (RadioButton)findViewById(R.id.DialogSettings_Format_WAV);
		mAudioWAV.setOnCheckedChangeListener(this);
		
		mAudio3GP = (RadioButton)findViewById(R.id.DialogSettings_Format_3GP);
		mAudio3GP.setOnCheckedChangeListener(this);
		
		SetVersionLabel();
		SetAboutLabel();
		
		setTitle(mContext.getString(R.string.SettingsDialogTitle));
				
		mProgressBar = (ProgressBar)findViewById(R.id.DialogSettings_ProgressBarId);
		mProgressBarObserver = new ProgressBarObserver();
		// The click listener does nothing; the touch listener sets the volume.
		mProgressBar.setOnClickListener(mProgressBarObserver);
		mProgressBar.setOnTouchListener(mProgressBarObserver);
		
		mBackupEnabled = (CheckBox)findViewById(R.id.DialogSettings_BackupId);
		mBackupEnabled.setOnClickListener(this);
				
		mBackupLogin = (EditText)findViewById(R.id.DialogSettings_BackupLoginId);
		mBackupPasswd = (EditText)findViewById(R.id.DialogSettings_BackupPasswordId);
		
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
	}
	
	private void SetAboutLabel()
	{
		mAboutNotePanel = (RelativeLayout)findViewById(R.id.DialogSettings_AboutNotePanelId);
		mAboutNotePanel.setOnClickListener(this);		
		
		// Lite build: the panel stays and fades out over 750 ms when tapped, and onAnimationEnd
		// then opens the home page. Full build: the panel is removed from the bottom panel, so it
		// can't be tapped and mHideAnimation stays null.
		if (!DicConst.APP_FULL_VERSION)
		{
			mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
	        mHideAnimation.setDuration(750);
	        mHideAnimation.setAnimationListener(this);
		}
		else
		{
			RelativeLayout bottomPanel = (RelativeLayout)findViewById(R.id.DialogSettings_BottomPanelId);
			bottomPanel.removeView(mAboutNotePanel);
		}
	}
	
	private void SetVersionLabel()
	{
		if (DicDebug.INFO)
			Log.i(TAG, "SetVersionLabel");
		
		TextView verLabel = (TextView)findViewById(R.id.DialogSettings_VersionNoteId);
		String verTxt = new String();
		
		try 
		{
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			
			// The label becomes the full or lite note, a space, then versionName; if the package
			// lookup fails, the label keeps its layout text.
			if (DicConst.APP_FULL_VERSION)
			{
				verTxt = mContext.getString(R.string.VersionNoteFull);
			}
			else
			{
				verTxt = mContext.getString(R.string.VersionNoteLite);
			}
			
			verTxt += " " + info.versionName;
			
			verLabel.setText(verTxt);
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	private void OpenHomePage()
	{
		// Any activity that handles ACTION_VIEW may open the page; if none can start, the
		// exception is only printed.
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.app-vendor.example/dictaphone"));
		
		try 
		{
			mContext.startActivity(viewIntent);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void onClick(View v) 
	{		
		if (DicDebug.INFO)
			Log.i(TAG, "onClick");
		
		// This check sits outside the else-if chain below, but the about panel id matches none of
		// those branches anyway.
		if (v.getId() == R.id.DialogSettings_AboutNotePanelId)
		{
			mAboutNotePanel.startAnimation(mHideAnimation);			
		}
		
		if (v.getId() == R.id.DialogSettings_B1Id)
		{
			if (DicDebug.INFO)
				Log.i(TAG, "onClick B1");
			
			// Runs before the observer is asked, so the shared object already holds the new values
			// when onClickB1 runs; writing them to storage is left to DicAppSettings.Externalize.
			SaveSettings();
			
			// The dialog closes only if the observer returns true.
			if (mObserver.onClickB1(mViewId, null, null, 0, 0))
				cancel();
		}
		else if (v.getId() == R.id.DialogSettings_B2Id)
		{
			if (DicDebug.INFO)
				Log.i(TAG, "onClick B2");
			
			if (mObserver.onClickB2(mViewId, null, null, 0, 0))
				cancel();
		}
		else if (v.getId() == R.id.DialogSettings_CapacityIncID)
		{
			ValidateCapacity(true);
		}
		else if (v.getId() == R.id.DialogSettings_CapacityDecID)
		{
			ValidateCapacity(false);
		}
		else if (v.getId() == R.id.DialogSettings_CheckBoxLocationId)
		{
			// Only turning the option on checks GPS; turning it off just clears the working flag.
			mAddLocationVal = mAddLocation.isChecked();
			
			if (mAddLocationVal)
				EnableGPSModule();
		}
		else if (v.getId() == R.id.DialogSettings_CheckBoxSoundEffectsId)
		{
			mSoundEffectsVal = mSoundEffects.isChecked();
		}
		else if (v.getId() == R.id.DialogSettings_CheckBoxVisualEffectsId)
		{
			mVisualEffectsVal = mVisualEffects.isChecked();
		}
		else if (v.getId() == R.id.DialogSettings_BackupId)
		{
			// Updates the login and password fields at once, not only on the next showDialog.
			mBackupEnabledVal = mBackupEnabled.isChecked();
			SetBackupControl();
		}
	}
	
	private void EnableGPSModule()
	{
		if (DicDebug.INFO)
			Log.i(TAG, "EnableGPSModule");
		
		// get system service
		LocationManager locMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		
		// When the GPS provider is off, the system security settings screen is opened; nothing
		// happens if GPS is already on.
		if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{		
			if (DicDebug.INFO)
				Log.i(TAG, "open gps settings");
			
			Intent myIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			mContext.startActivity(myIntent);
		}
	}
	
	/**
	 * Copies each working field and the current text of the four edit fields into mAppSettings
	 * without persisting anything.
	 */
	private void SaveSettings()
	{
		mAppSettings.mAddLocation = mAddLocationVal;
		mAppSettings.mCapacityIdx = mCapacityIdx;
		mAppSettings.mEnableSoundEffects = mSoundEffectsVal;
		mAppSettings.mEnableVisualEffects = mVisualEffectsVal;
		mAppSettings.mSpeakerVolume = mSpeakerVolume;
		mAppSettings.mRecAudioFormat = mRecAudioFormat;		
		mAppSettings.mDefaultEmailAddress = mEmailAddress.getText().toString();
		mAppSettings.mDefaultPhoneNumber = mPhoneNumber.getText().toString();
		mAppSettings.mBackupEnabled = mBackupEnabledVal;
		mAppSettings.mBackupLogin = mBackupLogin.getText().toString();
		mAppSettings.mBackupPasswd = mBackupPasswd.getText().toString();
	}
	
	/**
	 * Moves mCapacityIdx one step and redraws the capacity labels. A step below CAPACITY_IDX_MIN
	 * is ignored. At CAPACITY_IDX_MAX an increase computes MAX + 1, fails the check and leaves the
	 * index unchanged. In the lite build it also hides this dialog and shows mDialogCapacity.
	 * hide() rather than cancel() keeps this object and its working values for the later show().
	 */
	private void ValidateCapacity(boolean increase)
	{
		if (DicDebug.INFO)
			Log.i(TAG, "ValidateCapacity");
		
		if (increase)
		{
			int val = mCapacityIdx + 1;
			if (val <= Capacity.CAPACITY_IDX_MAX)
				mCapacityIdx++;
			else 
			{
				if (!DicConst.APP_FULL_VERSION)
				{
					this.hide();
					mDialogCapacity.showDialog();
				}
			}
		}
		else
		{
			int val = mCapacityIdx - 1;
			if (val >= Capacity.CAPACITY_IDX_MIN)
				mCapacityIdx--;
		}
				
		SetCapacityControl();
	}
	
	/**
	 * Login and password fields are editable only while the working backup flag is on.
	 */
	public void SetBackupControl()
	{
		mBackupLogin.setEnabled(mBackupEnabledVal);
		mBackupPasswd.setEnabled(mBackupEnabledVal);
	}
	
	/**
	 * Reloads every working field and widget from mAppSettings, discarding edits left from an
	 * earlier visit, then shows the dialog. Use this instead of show() to open the dialog, since
	 * show() alone keeps stale values.
	 */
	public void showDialog()
	{		
		mCapacityIdx = mAppSettings.mCapacityIdx;
		mAddLocationVal = mAppSettings.mAddLocation;
		mSoundEffectsVal = mAppSettings.mEnableSoundEffects;
		mVisualEffectsVal = mAppSettings.mEnableVisualEffects;
		mSpeakerVolume = mAppSettings.mSpeakerVolume;
		mBackupEnabledVal = mAppSettings.mBackupEnabled;
		
		mProgressBar.setProgress(mSpeakerVolume);

		if (DicDebug.INFO)
			Log.i(TAG, "showDialog speaker volume: " + mSpeakerVolume);
		
		mAddLocation.setChecked(mAddLocationVal);
		mSoundEffects.setChecked(mSoundEffectsVal);
		mVisualEffects.setChecked(mVisualEffectsVal);		
		mBackupEnabled.setChecked(mBackupEnabledVal);
		
		mEmailAddress.setText(mAppSettings.mDefaultEmailAddress);
		mPhoneNumber.setText(mAppSettings.mDefaultPhoneNumber);
		
		mBackupLogin.setText(mAppSettings.mBackupLogin);
		mBackupPasswd.setText(mAppSettings.mBackupPasswd);
		
		// Checking a radio button fires onCheckedChanged, which sets mRecAudioFormat; the
		// assignment after the switch then overrides it with the stored value. An unknown stored
		// format checks 3GP but keeps the unknown value, and SetCapacityControl shows it from the
		// 3GP table.
		switch (mAppSettings.mRecAudioFormat)
		{
		case DicConst.REC_FILE_3GP: mAudio3GP.setChecked(true);
			break;
		case DicConst.REC_FILE_WAV: mAudioWAV.setChecked(true);
			break;
		default:
			mAudio3GP.setChecked(true);
			break;		
		}		
		mRecAudioFormat = mAppSettings.mRecAudioFormat;
		
		SetCapacityControl();
		SetBackupControl();
	
		super.show();
	}
	
	/**
	 * Fills the size and time labels from the Capacity tables at mCapacityIdx; the size text uses
	 * the WAV table only for WAV and the 3GP table for any other format.
	 */
	private void SetCapacityControl()
	{
		switch (mRecAudioFormat)
		{
		case DicConst.REC_FILE_3GP: mCapacityVal.setText(Capacity.CAPACITY_TXT_3GP[mCapacityIdx]);
			break;
		case DicConst.REC_FILE_WAV: mCapacityVal.setText(Capacity.CAPACITY_TXT_WAV[mCapacityIdx]);
			break;
		default:
			mCapacityVal.setText(Capacity.CAPACITY_TXT_3GP[mCapacityIdx]);
			break;		
		}	
		
		mCapacityTime.setText(Capacity.CAPACITY_TIME_TXT[mCapacityIdx]);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {   
		if (DicDebug.INFO)
			Log.i(TAG, "onKeyDown");
		
    	// Back acts like the second button. Returning true for every key, back included, skips
    	// Dialog's default key handling, so back never dismisses the dialog unless the observer
    	// agrees.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if (mObserver.onClickB2(mViewId, null, null, 0, 0))
				cancel();
    	}
    	return true;
    } 
    
	/**
	 * Callback from mDialogCapacity that shows this dialog again after ValidateCapacity hid it;
	 * show() rather than showDialog() keeps the working values as they were.
	 */
	public boolean onClickB1(int viewId, String txt, Object data, long selection, int pos) 
	{
		show();
		
		return true;
	}

	/**
	 * Unlike onClickB1, this does not show this dialog again.
	 */
	public boolean onClickB2(int viewId, String txt, Object data, long selection, int pos)
	{
		return false;
	}

	/**
	 * Keeps the two format buttons exclusive by setting the other one to the opposite state, which
	 * fires this method again for that button. Each call assigns mRecAudioFormat after that nested
	 * call returns, so the touched button wins: checking 3GP makes the nested WAV call set WAV,
	 * then this call sets 3GP.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if (buttonView.getId() == R.id.DialogSettings_Format_3GP)
		{
			mAudioWAV.setChecked(!isChecked);
			mRecAudioFormat = DicConst.REC_FILE_3GP;
		}
		else if (buttonView.getId() == R.id.DialogSettings_Format_WAV)
		{
			mAudio3GP.setChecked(!isChecked);
			mRecAudioFormat = DicConst.REC_FILE_WAV;
		}
		
		SetCapacityControl();
	}
	
	// inner class
	private class ProgressBarObserver implements View.OnClickListener, View.OnTouchListener
	{
		public void onClick(View v) 
		{
		}

		/**
		 * Maps the touch x linearly onto 0 to 100 between DicConst.X_BEGIN_POS and X_END_POS, with
		 * integer division truncating. x at X_BEGIN_POS gives 0 and halfway gives 50; a point left
		 * of the start gives a negative value that is clamped to 0. Returning false leaves the
		 * event unconsumed.
		 */
		public boolean onTouch(View v, MotionEvent event)
		{
			if (DicDebug.DEBUG)
				Log.d(TAG, "onTouch X: "+event.getX()+" Y: "+event.getY());

			int x = (int)event.getX();
			mSpeakerVolume = ((x  - DicConst.X_BEGIN_POS) * 100)/(DicConst.X_END_POS - DicConst.X_BEGIN_POS);
			mSpeakerVolume = Math.max(0, Math.min(100, mSpeakerVolume));
			mProgressBar.setProgress(mSpeakerVolume);
			
			return false;
		}		
	}

	/**
	 * Fires when the about panel's fade finishes; only the lite build creates that animation.
	 */
	public void onAnimationEnd(Animation animation)
	{		
		OpenHomePage();
	}

	public void onAnimationRepeat(Animation animation)
	{		
	}

	public void onAnimationStart(Animation animation)
	{		
	}
}
