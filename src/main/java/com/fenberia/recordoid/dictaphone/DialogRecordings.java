/*
 * Shows the recordings list in a dialog with an inline player panel, sort headers, a search or
 * show-all panel, and close and delete buttons. Player controls that sit in list rows arrive
 * through RegisterControl, which stores them and attaches this dialog or its progress-bar observer
 * as listener. Playback moves through stop, play and pause states that drive PlayerEngine. While
 * playing, a Handler loop polls the position and refreshes the time text and progress bar. Most
 * user actions are forwarded to IDialogObserver as command codes, and the dialog cancels itself
 * when the observer returns true. showAndRefreshDialog is the call that resets state and displays
 * it.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogRecordings extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, IPlayerPanelObserver, Animation.AnimationListener {

	/**
	 * Marks that no row is active. It is also passed as the index for the bulk delete commands.
	 */
	public static final int DEF_ITEM_IDX			= -1;
	
	
///////////////////
	private final String TAG="DialogRecordings";
	
	/**
	 * Codes for PlayerEngine.HandleCommand (play, pause, stop, seek) and for the observer
	 * callbacks below.
	 */
	public static final int CMD_PAUSE 							= 1;
    public static final int CMD_DEF 	 						= 2;
    public static final int CMD_PLAY							= 3;
    public static final int CMD_STOP 			 				= 4;
    public static final int CMD_SEEK 							= 5;
    
    public static final int CMD_DELETE_ITEM						= 32;
    public static final int CMD_DELETE_ITEMS					= 33;
    public static final int CMD_DELETE_ALL_ITEMS				= 34;
 
    public static final int CMD_EDIT_ITEM  			 			= 48;
    
    public static final int CMD_SHOWLOCATION					= 9;
    public static final int CMD_VIEWNOTE						= 8;  		
    public static final int CMD_SEARCH							= 49;
    public static final int CMD_SHOW_ALL						= 50;
    public static final int CMD_SORT							= 51;
    
    /**
     * Dialog modes. RECORDINGS_NO_DEF is only an argument to showAndRefreshDialog, meaning keep
     * the current mode.
     */
    public static final int RECORDINGS_NO_DEF					= 9;
    public static final int RECORDINGS_ALL						= 10;
    public static final int RECORDINGS_SEARCH					= 11;
    
    /**
     * Fades the search panel out. Its end callback performs the search or show-all switch.
     */
    private AlphaAnimation mHideAnimation = null;
    
    /**
     * Chooses the title, the search panel's look, and what the search key and the fade end
     * request.
     */
    private int	 mRecordingsDialogType						= RECORDINGS_ALL;
    private ListView 	mListView;  
    private Button 		mB1Button, mB2Button;   
    
    private IDialogObserver mObserver = null; 
    private Activity 		mActivity = null;
    private int mViewId = -1;
    
    /**
     * True while no item is checked, so B2 asks to delete everything rather than only the checked
     * items.
     */
    public boolean 			mDeleteAll 		= true; 
    private RecordingList 	mRecordingList 	= null;
    private PlayerEngine 	mPlayerEngine 	= null;
    
    private ProgressBarObserver mProgressBarObserver = null;
    
    private final int STATE_STOP = 1;
    private final int STATE_PLAY = 2;
    private final int STATE_PAUSE = 3;
    /**
     * One of the three STATE_ values. It governs the play icon, whether the search panel and
     * delete are allowed, and what the play button does.
     */
    private int mState = STATE_STOP;
    
    private RecordingListAdapter mAdapter = null;
    /**
     * List position of the activated row, or DEF_ITEM_IDX when none is active.
     */
    private int mSelectedItemIdx  = DEF_ITEM_IDX;
    
    private RelativeLayout mPlayerPanel= null;
    private RelativeLayout mSortTimePanel= null;
    private RelativeLayout mSortNamePanel= null;
    
    /**
     * These stay null until RegisterControl receives the matching view.
     */
    private ImageButton mButtonPlay		= null;
    private ImageButton mButtonStop		= null;
    private ImageButton mButtonViewNote	= null;
    private ImageButton mShowLocation	= null;
    private ImageButton mButtonEdit		= null;
    private ImageButton mButtonDelete	= null;
    private TextView 	mTimeControl	= null;
    /**
     * Set through RegisterValue. While it is 0, UpdateProgressBar leaves the bar untouched.
     */
    private int 		mRecordLengthMs = 0;
    private int 		mCurrPositionMs = 0;
    
    private final int MSG_UPDATE_TIME = 256;
    private String mCurrPositionString;
    /**
     * Offset of the default time zone at the epoch, in ms, computed once for UpdateTimeControl.
     */
    private long mOffsetTime;
    
    private RelativeLayout 	mSearchPanel	= null;
    private ImageView 		mSearchIconBig	= null;
    private ImageView 		mSearchIconSmall= null;
    private TextView 		mSearchTextBig	= null;
    private TextView 		mSearchTextSmall= null;
    
    private DicAppSettings mAppSettings = null;
   
	private  ProgressBar mProgressBar;  
    private CheckButtonsListener mCheckButtonsListener;
    
    /**
     * The formatter and Date are reused on every tick instead of being created per update.
     */
    private SimpleDateFormat mSdf;
    private Message mTimerMsg;
    private Date mCurrPosition;
    
    final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    
    
    public DialogRecordings(Activity activity, int viewId, IDialogObserver observer, 
    						RecordingList recordingList, DicAppSettings appSettings) {
        super(activity);
        mActivity = activity;
        mViewId = viewId;
        mObserver = observer;
        mRecordingList = recordingList;
        mAppSettings = appSettings;
        mAdapter = new RecordingListAdapter(mActivity, mRecordingList, this);
        mPlayerEngine = new PlayerEngine(this);
        mOffsetTime = Calendar.getInstance().getTimeZone().getOffset(0);
        
        mProgressBarObserver = new ProgressBarObserver();
        
        // Android requires window features to be requested before setContentView, and the left
        // icon drawable to be set after it, as done at the end.
        requestWindowFeature(Window.FEATURE_LEFT_ICON); 
        
        if (DicConst.IS_HDPI_SCREEN)
        	 setContentView(R.layout.dialog_recordings_hdpi);
        else
        	 setContentView(R.layout.dialog_recordings_mdpi);
        
        mB1Button = (Button) findViewById(R.id.DialogRecords_ButtonB1ID);
        mB1Button.setOnClickListener(this); 
    
        mB2Button = (Button) findViewById(R.id.DialogRecords_ButtonB2ID);
        mB2Button.setOnClickListener(this);     
 
        mListView = (ListView)findViewById(R.id.RecordListID);
        mListView.setAdapter(mAdapter );
        
        Drawable divider = mActivity.getResources().getDrawable( R.drawable.recordings_list_divider);
        
        mListView.setDivider(divider);
        mListView.setDividerHeight(DicConst.MAIN_LIST_DIVIDER_HEIGHT);
        mListView.setOnItemClickListener(this);
        
        
        mSearchPanel = (RelativeLayout)findViewById(R.id.SearchId);
    	mSearchPanel.setOnClickListener(this);
 
    	mSearchIconBig = (ImageView)findViewById(R.id.Search_IconBigId);
    	mSearchIconSmall = (ImageView)findViewById(R.id.Search_IconSmallId);
    	mSearchTextBig = (TextView)findViewById(R.id.Search_TextBigId);
    	mSearchTextSmall = (TextView)findViewById(R.id.Search_TextSmallId);
    	    
    	// Uses the initial RECORDINGS_ALL mode for the title and search panel.
    	SetTitleAndPanel();
      
    	mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
    	mHideAnimation.setDuration(DicConst.TIME_SEARCH_ANIMATION);
    	mHideAnimation.setAnimationListener(this); 
    	
    	mSdf = new SimpleDateFormat(DATE_FORMAT_NOW);
    	mCurrPosition = new Date();
    	
    	mCheckButtonsListener = new CheckButtonsListener();
    	
    	mSortTimePanel = (RelativeLayout)findViewById(R.id.SortTimePanelId);
    	mSortTimePanel.setOnClickListener(mSortPanelsListener);
    	
    	mSortNamePanel = (RelativeLayout)findViewById(R.id.SortNamePanelId);
    	mSortNamePanel.setOnClickListener(mSortPanelsListener);
    	
     	setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dialog_icon);
	}
    
    /**
     * Handles taps on both sort headers. It updates the shared settings, redraws the arrows and
     * sends CMD_SORT to the observer, which does the actual reordering.
     */
    View.OnClickListener mSortPanelsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (DicDebug.WORNING)
				Log.w(TAG,  "onClick sort: "+mAppSettings.mSortType );
			
			if (v.getId() == R.id.SortTimePanelId)
			{
				if (DicDebug.DEBUG)
					Log.d(TAG,  "clicked on time panel sort");
			 
				// Repeated taps on the time column toggle between descending and ascending. Coming
				// from a name sort, the first tap always starts descending.
				if (mAppSettings.mSortType == DicConst.SORT_TIME_DESC)
					mAppSettings.mSortType = DicConst.SORT_TIME_ASC;
				else if (mAppSettings.mSortType == DicConst.SORT_TIME_ASC)
					mAppSettings.mSortType = DicConst.SORT_TIME_DESC;
				else
					mAppSettings.mSortType = DicConst.SORT_TIME_DESC;
			}
			else
			{
				if (DicDebug.DEBUG)
					Log.d(TAG,  "clicked on name panel sort");
				
				// Repeated taps on the name column toggle between descending and ascending. Coming
				// from a time sort, the first tap always starts descending.
				if (mAppSettings.mSortType == DicConst.SORT_NAME_DESC)
					mAppSettings.mSortType = DicConst.SORT_NAME_ASC;
				else if (mAppSettings.mSortType == DicConst.SORT_NAME_ASC)
					mAppSettings.mSortType = DicConst.SORT_NAME_DESC;
				else
					mAppSettings.mSortType = DicConst.SORT_NAME_DESC;
			}
			
			SetSortIcon(mAppSettings.mSortType);
			mObserver.onClickB1(mViewId, null, null, CMD_SORT, 0);
		}
    };
    
    
    /**
     * Converts a position to a percentage of mRecordLengthMs. The multiply is done in long, so it
     * cannot overflow int. For example, 30000 of 120000 ms gives 3000000/120000 = 25.
     */
    private void UpdateProgressBar(long currPosition)
    {
    	int progress=0;
    	if (mRecordLengthMs != 0)
    	{
    		progress = (int)((100*currPosition)/mRecordLengthMs);
    		mProgressBar.setProgress(progress);
    	}
    }
    
    /**
     * Builds a fresh Message each time, because a sent Message belongs to the queue until it is
     * delivered.
     */
    private void SendUpdateTimeMessage()
    {
    	mTimerMsg = new Message();
    	mTimerMsg.what = MSG_UPDATE_TIME;
    	mTimerHandler.sendMessageDelayed(mTimerMsg, DicConst.PERIOD_UPDATE_PLAYER_TIME);
    }
    
    /**
     * Starts the polling loop in mTimerHandler.
     */
    private void HandleStart()
    {
    	SendUpdateTimeMessage();
    }
    
    /**
     * Cancels polling and resets the time text and bar to zero.
     */
    private void HandleStop()
    {
    	mTimerHandler.removeMessages(MSG_UPDATE_TIME);
    	UpdateTimeControl(0);
    	UpdateProgressBar(0);
    }
    
    /**
     * Cancels polling but leaves the shown time and progress where they were, so resuming
     * continues from them.
     */
    private void HandlePause()
    { 
    	mTimerHandler.removeMessages(MSG_UPDATE_TIME);
    }
    
   private void UpdateTimeControl(long timeMs)
    {
    	// Subtracting the zone's offset at the epoch makes the local-time formatter render elapsed
    	// milliseconds as a clock starting at 00:00:00. For example, 75000 ms gives "1970-01-01
    	// 00:01:15", and characters 11 to 19 of that string are "00:01:15".
    	mCurrPosition.setTime(timeMs - mOffsetTime);
    	mCurrPositionString = mSdf.format(mCurrPosition);
    	
    	mTimeControl.setText(mCurrPositionString.substring(11,19));//HH:mm:ss
    }
   
    /**
     * Bound to the looper of the thread that builds the dialog. Each tick reads the engine
     * position, redraws, and schedules the next tick, so the loop runs until
     * removeMessages(MSG_UPDATE_TIME) is called.
     */
    private Handler mTimerHandler = new Handler() {

        public void handleMessage(Message msg) {

            if(msg.what == MSG_UPDATE_TIME)
            {
            	mCurrPositionMs = mPlayerEngine.GetCurrPosition();
            	UpdateTimeControl(mCurrPositionMs);
            	UpdateProgressBar(mCurrPositionMs);
            	SendUpdateTimeMessage();
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Maps a view id to its field and attaches a listener. Null objects are logged and ignored,
     * unknown ids are ignored, and registering an id again replaces the earlier view.
     */
    public void RegisterControl(int buttonID, Object object)
    {
    	if(object==null)
    	{
    		if (DicDebug.ERROR)
    			Log.e(TAG, "RegisterButton - NO BUTTON OBJECT");
    		return;
    	}
    	
    	switch (buttonID)
    	{
    		// This row line serves as the player's elapsed-time display.
    		case R.id.RowList_Line1Id:
    			mTimeControl = (TextView)object;
    			break;
    			
    		case R.id.Player_PanelId:
    			mPlayerPanel = (RelativeLayout)object;
   	    	    mPlayerPanel.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ButtonPlayId:
    	    	mButtonPlay = (ImageButton)object;
    	    	mButtonPlay.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ButtonStopId:
    	    	mButtonStop = (ImageButton)object;
    	    	mButtonStop.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ButtonViewNoteId:
    	    	mButtonViewNote = (ImageButton)object;
    			mButtonViewNote.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ButtonShowLocationId:
    			mShowLocation = (ImageButton)object;
    			mShowLocation.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ButtonEditId:
    			mButtonEdit = (ImageButton)object;
    			mButtonEdit.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ButtonDeleteId:
    			mButtonDelete = (ImageButton)object;
    			mButtonDelete.setOnClickListener(this);
    			break;
    			
    		case R.id.Player_ProgressBarId:
    			mProgressBar = (ProgressBar)object;
    			mProgressBar.setOnClickListener(mProgressBarObserver);
    			mProgressBar.setOnTouchListener(mProgressBarObserver);
    			break;
    			
	    	default: 
	    		break;
    	}
    }
    
   /**
    * Called by PlayerEngine at the end of playback. It stops polling, restores the play icon, and
    * shows the full length, so the bar reads 100.
    */
   public  void onPlayComplete(int msec)
    {
    	if (DicDebug.WORNING)
			Log.w(TAG,  "onPlayComplete");
    	
    	mTimerHandler.removeMessages(MSG_UPDATE_TIME);
    	
    	mState = STATE_STOP;
    	SetPanelButtonImages();
    	
    	UpdateProgressBar(mRecordLengthMs);
    	UpdateTimeControl(mRecordLengthMs);
    }
    
    /**
     * Sets the panel to its look for the full list, where a tap starts a search.
     */
    public void SetPanelAll()
    {
    	mSearchIconBig.setImageResource(R.drawable.search_list_icon);
		mSearchIconSmall.setBackgroundResource(R.drawable.search_list_arrow);
		mSearchTextBig.setText(R.string.SearchTextBig1);
		mSearchTextSmall.setText(R.string.SearchTextSmall1);
   }
    
    /**
     * Sets the panel to its look for search results, where a tap returns to the full list.
     */
    public void SetPanelSearch()
    {
    	mSearchIconBig.setImageResource(R.drawable.row_list_icon);
		mSearchIconSmall.setBackgroundResource(R.drawable.search_list_arrow);
		mSearchTextBig.setText(R.string.SearchTextBig2);
		mSearchTextSmall.setText(R.string.SearchTextSmall2);
    }
    
    /**
     * Releases the player engine. The owner calls this when the dialog is no longer needed.
     */
    public void ReleaseResources()
    {
    	if (DicDebug.INFO)
			Log.i(TAG,  "ReleaseResources");

    	mPlayerEngine.Release();
    }
     
    /**
     * True when a row is active and its index is no greater than the list's element count.
     */
    private boolean SelectedIndexCorrect()
    {
    	if ((mSelectedItemIdx != DEF_ITEM_IDX)&&(mSelectedItemIdx <= mRecordingList.getElementCount()))
    		return true;
    	return false;
    }
    
	@Override
	public void onClick(View v) 
	{
		if (DicDebug.INFO)
		Log.i(TAG,  "onClick state: " +mState );
		
		switch(v.getId())
		{
			case R.id.DialogRecords_ButtonB1ID:
	 
				if (DicDebug.DEBUG)
					Log.d(TAG,  "onClick B1");

				// Closing is up to the observer. Only when it agrees is the player reset, polling
				// cancelled and the dialog dismissed.
				if(mObserver.onClickB1(mViewId, null, null, CMD_DEF, 0))
				{	
					mPlayerEngine.Reset();
					mTimerHandler.removeMessages(MSG_UPDATE_TIME);
					mState = STATE_STOP;
					cancel();
				}
				break;
				
			case R.id.DialogRecords_ButtonB2ID:
				if (DicDebug.DEBUG)
					Log.d(TAG,  "onClick B2 delete all: "+mDeleteAll);
			
				// mDeleteAll picks between deleting all recordings and deleting only the checked
				// ones.
				if(mDeleteAll)
				{
					if (mObserver.onClickB2(mViewId, null, null, CMD_DELETE_ALL_ITEMS, DEF_ITEM_IDX ))
						cancel();
				}
				else
				{
					if (mObserver.onClickB2(mViewId, null, null, CMD_DELETE_ITEMS, DEF_ITEM_IDX ))
						cancel();
				}
				break;
				
		    case R.id.SearchId:
		    	if (DicDebug.INFO)
					Log.i(TAG,  "onClick click on search... ");
		    	
		    	// The fade is refused during playback. The mode switch itself happens in
		    	// onAnimationEnd.
		    	if (mState != STATE_PLAY)
		    		mSearchPanel.startAnimation(mHideAnimation);
		    	break;
		    	
		    // A tap on the player panel collapses the active row and resets playback.
		    case R.id.Player_PanelId:
		    	DeactivateItem();
		    	break;
				
		    case R.id.Player_ButtonPlayId:
				// Play toggles between play and pause. Polling is scheduled before the play
				// command; on failure a toast is shown and mState keeps its value.
				if (SelectedIndexCorrect())
				{
					Recording rec = mRecordingList.selectElement(mSelectedItemIdx);
			    
					try 
					{ 
						if (mState == STATE_STOP || mState == STATE_PAUSE)
		        		{
							if (DicDebug.DEBUG)
		    					Log.d(TAG,  "onClick PLAY or PAUSE idx: "+ mSelectedItemIdx);
				        		
		        				HandleStart();
		        				boolean ret = mPlayerEngine.HandleCommand(CMD_PLAY, rec.mRecordingFilePath, 0);
		        				 if (ret)
		        				 {
		        				 	mState = STATE_PLAY;
		        				 }
		        				 else
		        				 {
		        					Toast2.makeText2(mActivity, mActivity.getString(R.string.PlayFileErr)
		        										, Toast.LENGTH_SHORT).show();
		        				 }
		        		}
		        		else if (mState == STATE_PLAY)
		        		{
		        			if (DicDebug.DEBUG)
		    					Log.d(TAG,  "onClick PAUSE");
		        			
		        			HandlePause();
		        			mPlayerEngine.HandleCommand(CMD_PAUSE, rec.mRecordingFilePath, 0);
		        			mState = STATE_PAUSE;
		        	    }
		            	
					   // Refreshes the play or pause icon for whatever state resulted.
					   SetPanelButtonImages();
				   }
				   catch(Exception ex)
				   {
					   ex.printStackTrace();
				   }
				}
				break;
				 
			case R.id.Player_ButtonStopId:

				if (SelectedIndexCorrect())
				{
					try 
					{
							if (DicDebug.DEBUG)
								Log.d(TAG,  "onClick STOP");
						
							// The display is zeroed before the engine is told to stop.
							HandleStop();
							mPlayerEngine.HandleCommand(CMD_STOP, null, 0);
							if (mState == STATE_PLAY || mState == STATE_PAUSE)
					        	mState = STATE_STOP;
	 
							UpdateProgressBar(0);
							SetPanelButtonImages();
						 
					} catch(Exception ex) 
					{
						ex.printStackTrace();
					}
				}
				break;
				
			// The observer gets the active index. The dialog closes only if the observer returns
			// true.
			case R.id.Player_ButtonViewNoteId:
				
				if(DicDebug.DEBUG)
					Log.d(TAG,  "view note");
				
				if (SelectedIndexCorrect())
				{
					if (mObserver.onClickB1(mViewId, null, null, CMD_VIEWNOTE, mSelectedItemIdx))
						cancel();
				}
				break;
				
			case R.id.Player_ButtonShowLocationId:
				if(DicDebug.DEBUG)
					Log.d(TAG,  "show location");
				
				if (SelectedIndexCorrect())
				{
					if (mObserver.onClickB1(mViewId, null, null, CMD_SHOWLOCATION, mSelectedItemIdx))
						cancel();
				}
				break;
				
			case R.id.Player_ButtonEditId:
				if (SelectedIndexCorrect())
				{
					Edit();
				}
				break;
				
			case R.id.Player_ButtonDeleteId:
				if (DicDebug.DEBUG)
					Log.d(TAG,  "onClick Delete item: "+ mSelectedItemIdx);
			
				// Deleting the active item is refused while it is playing.
				if (SelectedIndexCorrect() && mState != STATE_PLAY)
				{
					if (mObserver.onClickB2(mViewId, null, null, CMD_DELETE_ITEM, mSelectedItemIdx ))
						cancel();
				}
				break;
		}
	}
	
	/**
	 * Asks the observer to edit the active item unless playing. Unlike view note, the dialog stays
	 * open whatever the observer returns.
	 */
	private void Edit()
    {
		if (DicDebug.DEBUG)
			Log.d(TAG,  "ShowEditDialog");
		if (mState != STATE_PLAY)
    	{
    		mObserver.onClickB1(mViewId, null, null, CMD_EDIT_ITEM, mSelectedItemIdx);
    	}
    }
	
	/**
	 * The play button shows a pause icon while playing and a play icon when stopped or paused.
	 */
	private void SetPanelButtonImages()
	{
		if (mState == STATE_PLAY) 		mButtonPlay.setImageResource(R.drawable.player_pause);
		else if (mState == STATE_STOP || mState == STATE_PAUSE)  mButtonPlay.setImageResource(R.drawable.player_play);
	}

	public void RefreshListView()
	{ 
 		// After a refresh, no item is selected and the player is reset. B2 is enabled only when
 		// the list has entries, and its label follows the checked count.
 		mAdapter.HandleDataChange(RecordingListAdapter.ACTION_DELETE, 0);
 		
 		mSelectedItemIdx = DEF_ITEM_IDX;
		int count = mRecordingList.getElementCount();

		if (mPlayerEngine != null) 
		{
			mPlayerEngine.Reset();
		}
		if (count == 0) 
		{
			mB2Button.setEnabled(false);
		} 
		else 
		{
			mB2Button.setEnabled(true);
			// Brings B2's label and mDeleteAll in line with the current checked count.
			mCheckButtonsListener.NotifyChange();
		}
	}

	/**
	 * Any mode other than the two handled leaves the title and panel unchanged.
	 */
	private void SetTitleAndPanel()
	{
		if (DicDebug.INFO)
			Log.i(TAG,  "SetTitleAndPanel");
		
		if (mRecordingsDialogType == RECORDINGS_ALL)
		{
			this.setTitle(mActivity.getString(R.string.RecordingsDialogTitle));
			SetPanelAll();
		}
		else if (mRecordingsDialogType == RECORDINGS_SEARCH)
		{
			this.setTitle(mActivity.getString(R.string.RecordingsDialogTitleSearchResults));
			SetPanelSearch();
		}
	}
    
    /**
     * Looks up both header icons on each call.
     */
    private void SetSortIcon(int sortType)
    {
    	if (DicDebug.INFO)
    		Log.i(TAG, "SetSortIcon sort type: "+sortType );
    	
    	ImageView sortIconTime = (ImageView)findViewById(R.id.SortTimeIconId);
    	ImageView sortIconName =(ImageView)findViewById(R.id.SortNameIconId);
    		
    	// Descending shows a down arrow, and ascending an up arrow. The other column's icon
    	// is cleared, so only one arrow is visible. Any other value leaves both icons unchanged.
    	switch(sortType)
    	{
    		case DicConst.SORT_TIME_DESC:
    			sortIconName.setImageBitmap(null);
    			sortIconTime.setImageResource(R.drawable.arrow_down);
    			break;
    			
    		case DicConst.SORT_TIME_ASC:
    			sortIconName.setImageBitmap(null);
    			sortIconTime.setImageResource(R.drawable.arrow_up);
    			break;
    			
    		case DicConst.SORT_NAME_DESC:
    			sortIconTime.setImageBitmap(null);
    			sortIconName.setImageResource(R.drawable.arrow_down);
    			break;
    			
    		case DicConst.SORT_NAME_ASC:
    			sortIconTime.setImageBitmap(null);
    			sortIconName.setImageResource(R.drawable.arrow_up);
    			break;
    	}
    }
    
	/**
	 * Entry point for showing the dialog. It restores the sort arrows, resets state, sets the
	 * mode, configures B2, refreshes the list, and only then shows the window.
	 */
	public void showAndRefreshDialog(int dialogType)
	{ 
		if (DicDebug.INFO)
			Log.i(TAG,  "showAndRefreshDialog type: " + dialogType);
		
		SetSortIcon(mAppSettings.mSortType);
		
		mState = STATE_STOP;
		// For example, passing RECORDINGS_NO_DEF after a search keeps the dialog in search mode.
		if (dialogType != RECORDINGS_NO_DEF)
			mRecordingsDialogType = dialogType;
	
		int count = mRecordingList.getElementCount();
		 
		if (DicDebug.INFO)
			Log.i(TAG,  "showAndRefreshDialog elemnts on the list: " + count);
		
		if (count == 0)
		{
			mB2Button.setEnabled(false);
		} 
		else
		{
			mB2Button.setEnabled(true);
			
			// No checked items means B2 offers to delete all recordings.
			if (mRecordingList.getCheckedCount() == 0)
			{
				mB2Button.setText(R.string.DeleteDialogButtonB2_DeleteAll);
				mDeleteAll = true;
			} else 
			{
				mB2Button.setText(R.string.DeleteDialogButtonB2_Delete);
				mDeleteAll = false;
			}
		}
		
		RefreshListView();
        SetTitleAndPanel();
		
     	super.show();
		
	}
	/**
	 * Handles the physical back key (closes the dialog) and the search key
	 * on the Recordings dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (DicDebug.INFO)
			Log.i(TAG,  "onKeyDown");
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(DicDebug.DEBUG)
				Log.d(TAG,  "back key" );
			
			// Back closes only if the observer agrees. Here the engine gets CMD_STOP, whereas the
			// B1 path calls Reset.
			if (mObserver.onClickB1(mViewId, null, null, CMD_DEF, 0))
			{	
				mPlayerEngine.HandleCommand(DialogRecordings.CMD_STOP, null, 0);
				mTimerHandler.removeMessages(MSG_UPDATE_TIME);
				mState = STATE_STOP;
				cancel();
			} 
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{ 
			// In search mode the search key does nothing.
			if (mRecordingsDialogType == RECORDINGS_ALL)			
				mObserver.onClickB1(mViewId, null, null, CMD_SEARCH, 0);
		}
		// Every key is reported as handled, so no key reaches the default Dialog handling,
		// including its own back behaviour.
		return true;
	}
	/**
	 * The previous row is deactivated first, so its playback and polling stop before the new row
	 * becomes active.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (DicDebug.INFO)
			Log.i(TAG,  "onItemClick view: "+view.getId()+" position: "+position+" id: "+id+" selected item: "+mSelectedItemIdx);
	 
		DeactivateItem();
		ActivateItem(position);
	}
	
	/**
	 * B2 is disabled while a row is active, so bulk delete is not available during single-item
	 * work.
	 */
	private void ActivateItem(int position)
	{
		if (DicDebug.DEBUG)
			Log.d(TAG,  "ActivateItem");
		mSelectedItemIdx = position;
 		mB2Button.setEnabled(false);
 		mAdapter.HandleDataChange(RecordingListAdapter.ACTION_ACTIVATE, position);
	}
	
	/**
	 * Clears the selection, re-enables B2, and resets the adapter, engine, state and polling
	 * together.
	 */
	private void DeactivateItem()
	{
		if (DicDebug.DEBUG)
			Log.d(TAG,  "onItemClick RESET");
		mSelectedItemIdx = DEF_ITEM_IDX;
		mB2Button.setEnabled(true);
		mAdapter.HandleDataChange(RecordingListAdapter.ACTION_RESET,0);
		mPlayerEngine.Reset();
		mState = STATE_STOP;
		mTimerHandler.removeMessages(MSG_UPDATE_TIME);
 	}

	/**
	 * Receives values pushed through IPlayerPanelObserver. Other value ids are ignored.
	 */
	@Override
	public void RegisterValue(int valueId, int value) 
	{
		// the default value id carries the recording length in ms
		if (valueId == DEFAULT_VALUE)
			mRecordLengthMs = value;
	}
	
	/**
	 * Turns touches on the progress bar into seeks. Taps are only logged.
	 */
	private class ProgressBarObserver implements View.OnClickListener, View.OnTouchListener
	{

		@Override
		public void onClick(View v) 
		{
			if (DicDebug.WORNING)
				Log.w(TAG,  "onClick");
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Maps the touch x between the bar's begin and end positions to a percentage clamped
			// to 0 to 100. For example, on a 200-pixel span, a touch 50 pixels in gives 25, and a
			// 120000 ms recording seeks to 30000 ms.
			int x = (int)event.getX();
			
			int progress=0;
			
			progress = (x-DicConst.X_BEGIN_POS)*100/(DicConst.X_END_POS - DicConst.X_BEGIN_POS);
			
			if (progress < 0)
				progress = 0;
			else 
				if (progress > 100)
					progress = 100;
			
			mProgressBar.setProgress(progress);
			mCurrPositionMs = mRecordLengthMs * progress/100;
			
			if (DicDebug.WORNING)
				Log.w(TAG, "progress: "+progress+"(position/total) ("+mCurrPositionMs+"/"+mRecordLengthMs+")");
			
			UpdateTimeControl(mCurrPositionMs);
			// Every touch event, including moves, sends a seek.
			mPlayerEngine.HandleCommand(CMD_SEEK, null, mCurrPositionMs);

			// Returning false leaves the event unconsumed, so the bar still gets its normal touch
			// handling.
			return false;
		}
		
		
	}
	
	/**
	 * Returns the listener that keeps the B2 button in step with checkbox changes.
	 */
	@Override
	public Object GetListener() 
	{
		return mCheckButtonsListener;
	}
	

	/**
	 * Keeps B2's label and mDeleteAll consistent with the list's checked count.
	 */
	public class  CheckButtonsListener
	{
		public void NotifyChange()
		{
			if (DicDebug.WORNING)
				Log.w(TAG,  "NotifyChange");
			
			if (mRecordingList.getCheckedCount() > 0)
    		{
    			mB2Button.setText(R.string.DeleteDialogButtonB2_Delete);
    			mDeleteAll = false;
    		}else
    		{
    			mB2Button.setText(R.string.DeleteDialogButtonB2_DeleteAll);
    			mDeleteAll = true;
    		}
		}
	}

	/**
	 * Once the fade finishes, the observer is asked for a search from the full list, or for the
	 * full list from search results.
	 */
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		if (DicDebug.DEBUG)
			Log.d(TAG,  "hide animation finished... mRecordingsDialogType: "+mRecordingsDialogType);

		if (mRecordingsDialogType == RECORDINGS_ALL)			
			mObserver.onClickB1(mViewId, null, null, CMD_SEARCH, 0);
		else if (mRecordingsDialogType == RECORDINGS_SEARCH)			
			mObserver.onClickB1(mViewId, null, null, CMD_SHOW_ALL, 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
	}

}
