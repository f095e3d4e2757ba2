/*
 * Records audio for a bound client or a home-screen widget, either as raw PCM from AudioRecord
 * written into a WAV file or as AMR-NB in 3GP from MediaRecorder. Each operation checks and moves
 * the shared mState, so callers go prepare-engine, set output file, prepare, start, any
 * pause/resume pairs, stop, release; a call out of order sets REC_STATE_ERROR. WAV gets a header
 * at prepare, buffers from a periodic callback, and size fields patched at stop; each 3GP resume
 * starts a new temporary segment. Progress reaches the UI by broadcast, widgets by button images,
 * and the user by an ongoing notification.
 */
package com.fenberia.recordoid.dictaphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Runs as an Android Service. MediaRecorder reports errors and informational events, such as
 * reaching the file size limit, to onError and onInfo here, and onInfo also receives this class's
 * own NOT_ENOUGHT_MEMORY code with a null recorder.
 */
public class RecorderEngine extends Service implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * Values held in mState and passed to notifyWidgets, running from 10000 to 10006; startServ,
     * pauseServ, resumeServ and stopServ each require a particular one before acting.
     */
    public static final int REC_STATE_UKNOWN = 10000;
    public static final int REC_STATE_INITIALIZING = 10001;
    public static final int REC_STATE_READY = 10002;
    public static final int REC_STATE_RECORDING = 10003;
    public static final int REC_STATE_ERROR = 10004;
    public static final int REC_STATE_STOPPED = 10005;
    public static final int REC_STATE_PAUSE = 10006;

    /**
     * A code of this class's own, passed as the what argument to onInfo to report a failed
     * prepare, start or file write; getLatitudeSrv and getLongitudeSrv also return it as a
     * coordinate when no location is known.
     */
    public static final int NOT_ENOUGHT_MEMORY = 4096;
    public static final boolean RECORDING_UNCOMPRESSED = true;
    public static final boolean RECORDING_COMPRESSED = false;
    private final String TAG = "RecorderEngine";

    /**
     * Elapsed recording time in milliseconds excluding pauses; set by pauseServ, stopServ and the
     * error callbacks, and read by getRecordingLengthServ for 3GP.
     */
    private long mRecordTime;
    /**
     * The moment that, subtracted from now, gives the recorded time; resumeServ moves it forward
     * by the paused interval so that the subtraction skips pauses.
     */
    private long mRecordStartTime;
    /**
     * Set once per startServ and never moved by pauses, so the widget path can name the file and
     * store the take's start time.
     */
    private long mRecordStartTimeWidget;
    private NotificationManager mNotificationManager = null;
    private int mNotificationHandle;
    private Notification mNotification = null;
    /**
     * Partial wake lock created and acquired in onCreate and released in onDestroy, keeping the
     * CPU running while the service exists.
     */
    private PowerManager.WakeLock mWakeLock = null;
    
    /**
     * Filled by StopTracking from the last known GPS position; null means no position, and
     * startServ clears it for every take.
     */
    private Location mLocation = null;
    private LocationManager mLocationManager;
    
    /**
     * Every callback only logs; nothing here stores the reported location, which is read instead
     * from getLastKnownLocation when tracking stops.
     */
    private final LocationListener mLocationManagerListener = new LocationListener() {
        private String TAG = "LocationListener";

        public void onLocationChanged(Location location) {
            if(DicDebug.WORNING) Log.w(TAG, "@@onLocationChanged");
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if(DicDebug.WORNING) Log.w(TAG, "@@onStatusChanged");
        }
        public void onProviderDisabled(String provider) {
            if(DicDebug.WORNING) Log.w(TAG, "@@onProviderDisabled");
        }
        public void onProviderEnabled(String provider) {
            if(DicDebug.WORNING) Log.w(TAG, "@@onProviderEnabled");
        }
    };

    /**
     * Created in onCreate and so bound to the Looper of the service's main thread; startServ
     * schedules it, while stopServ and a failed start cancel it.
     */
    class AutoPauseHandler extends Handler
    {
        private final int AUTO_PAUSE_MSG = 8000;
        private final int AUTO_PAUSE_DELAY = 10 * 60 * 1000 + 30000;        //every 10.5 min pause and resume recording
        
        AutoPauseHandler() {
        }
        /**
         * When the timer fires during recording, a silent pause and resume follow each other: for
         * 3GP this closes the current file and starts a new temporary segment, for WAV it stops
         * and restarts AudioRecord into the same file. In any other state nothing is done, but the
         * message is still rescheduled, so the cycle runs until cancel is called.
         */
        public void handleMessage(Message msg) {
            if(DicDebug.ERROR) Log.e(TAG, "PAUSE AND RESUME...");
            if(mState == REC_STATE_RECORDING) {
                pauseServ(false);
                resumeServ(false);
            }
            super.handleMessage(msg);
            sendMsgToMe();
        }
        /**
         * Each call queues one more delayed message; cancel removes every pending message with
         * this code at once.
         */
        public void sendMsgToMe() {
            Message msg = new Message();
            msg.what = AUTO_PAUSE_MSG;
            sendMessageDelayed(msg, AUTO_PAUSE_DELAY);
        }
        public void cancel() {
            removeMessages(AUTO_PAUSE_MSG);
        }
    }

    public int GetStateServ() {
        if(DicDebug.ERROR) Log.e(TAG, "****GetStateServ: " + mState);
        return mState;
    }

    /**
     * Clears the notification shown by ShowNotification using the same id; before
     * PrepareRecorderEngineServ has fetched the manager, only the field is cleared.
     */
    private void HideNotification() {
        if(DicDebug.INFO) Log.i(TAG, "****HideNotification");
        
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationHandle);
        }
        mNotification = null;
    }
    /**
     * Does nothing until PrepareRecorderEngineServ has fetched the NotificationManager. Tapping
     * the notification opens DicMainView in a new task, and FLAG_NO_CLEAR keeps a clear-all from
     * removing it, so HideNotification is what takes it away.
     */
    private void ShowNotification() {
        if(DicDebug.INFO) Log.i(TAG, "****ShowNotification");
        
        if (mNotificationManager != null) {
            mNotification = new Notification(R.drawable.dialog_icon, null, System.currentTimeMillis());
            Intent in = new Intent(this, DicMainView.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent intent = PendingIntent.getActivity(this, 0, in, 0);
            mNotification.setLatestEventInfo(this, getText(R.string.NotificationHeader), getText(R.string.NotificationBody), intent);
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(mNotificationHandle, mNotification);
        }
    }

    /**
     * Re-reads stored settings first, so the audio format and capacity index are the latest saved
     * ones; the source is the microphone at DicConst.WAV_SAMPLE_RATE, mono, 16-bit PCM, and these
     * last three matter only for WAV.
     */
    public void PrepareRecorderEngineServ() {
        mAppSettings.Internalize();
        if(DicDebug.DEBUG) Log.d(TAG, "****PrepareRecorderEngineServ, audio format: " + mAppSettings.mRecAudioFormat);
        PrepareRecorderEngineServ(mAppSettings.mRecAudioFormat, 
                                    MediaRecorder.AudioSource.MIC, 
                                    DicConst.WAV_SAMPLE_RATE,
                                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT);
    }
    /**
     * Leaves the engine in REC_STATE_INITIALIZING with a new recorder for the chosen format and no
     * output path, or in REC_STATE_ERROR if the recorder cannot be built. It sets the size limit,
     * the sample parameters and the notification manager that the other methods rely on.
     */
    public void PrepareRecorderEngineServ(int recAudioFormat, int audioSource, int sampleRate, int channelConfig, int wavAudioFormat) {
        
        // Any format other than 3GP and WAV uses the 3GP limit. The WAV multiplier is scaled by
        // 1000000 and the 3GP one by 1000, so the same index gives a much larger WAV cap. A result
        // of 0 or less means no limit.
        int maxFileSize = 0;
        if(recAudioFormat == DicConst.REC_FILE_3GP)            // 3GP
            maxFileSize = Capacity.CAPACITY_MUL_3GP[mAppSettings.mCapacityIdx] * Capacity.CAPACITY_MULB_3GP;
        else if(recAudioFormat == DicConst.REC_FILE_WAV)       // WAV
            maxFileSize = Capacity.CAPACITY_MULB_WAV * Capacity.CAPACITY_MUL_WAV[mAppSettings.mCapacityIdx];
        else
            maxFileSize = Capacity.CAPACITY_MUL_3GP[mAppSettings.mCapacityIdx] * Capacity.CAPACITY_MULB_3GP;
        if(DicDebug.DEBUG) Log.d(TAG, "****PrepareRecorderEngineServ, max file size: " + maxFileSize);
        mRecAudioFormat = recAudioFormat;                       //Audio format: WAV or 3GP
        mAudioSource = audioSource;                             //Recording source
        mSampleRate = sampleRate;                               //Recording frequency in Hz
        mChannelConfig = channelConfig;                         //Number of channels: MONO or STEREO
        mWAVAudioFormat = wavAudioFormat;                       //WAV sample encoding: 8 or 16 bit PCM
        mMaxFileSize = maxFileSize;                             //Maximum recording file size, 0 means no limit
        // Unlike mMaxFileSize, mFileSize is a running budget: resumeServ subtracts each finished
        // 3GP segment from it and InitializeMediaRecorder passes what remains to MediaRecorder.
        mFileSize = mMaxFileSize;                               //Maximum recording file size, 0 means no limit
        
          
        // Fetched here rather than in onCreate, so the notification can appear only after at least
        // one prepare.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            if(mRecAudioFormat == DicConst.REC_FILE_WAV) {
                if(DicDebug.DEBUG) Log.d(TAG, "****Prepare WAV rec");
                if (mWAVAudioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                    mBitsPerSample = 16;
                } else {
                    mBitsPerSample = 8;
                }
                
                if (mChannelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO) {
                    mNumberOfChannels = 1;
                } else {
                    mNumberOfChannels = 2;
                }

                // framePeriod is the number of frames in one TIMER_INTERVAL of 120 ms; for example
                // at 8000 Hz it is 8000 * 120 / 1000 = 960 frames.
                framePeriod = mSampleRate * TIMER_INTERVAL / 1000;
                // Room for two periods: with 960 frames, 16-bit mono gives 960 * 2 * 16 * 1 / 8 =
                // 3840 bytes.
                bufferSize = framePeriod * 2 * mBitsPerSample * mNumberOfChannels / 8;
                // If the platform minimum is larger, framePeriod becomes half the buffer in
                // frames, keeping the two-period ratio; a 4096-byte minimum for 16-bit mono gives
                // 4096 / 4 = 1024 frames.
                if (bufferSize < AudioRecord.getMinBufferSize(mSampleRate,
                        mChannelConfig, mWAVAudioFormat)) {
                    // Check to make sure buffer size is not smaller than the smallest allowed one 
                    bufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mWAVAudioFormat);
                    // Set frame period accordingly
                    framePeriod = bufferSize / (2 * mBitsPerSample * mNumberOfChannels / 8);
                    if(DicDebug.WORNING) Log.w(RecorderEngine.class.getName(), "Increasing buffer size to " + 
                            Integer.toString(bufferSize));
                }
                mAudioRecorder = new AudioRecord(mAudioSource, mSampleRate,
                        mChannelConfig, mWAVAudioFormat, bufferSize);
                // A refused configuration can leave the object uninitialized instead of throwing;
                // this check turns that into an exception so the catch below sets REC_STATE_ERROR.
                if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new Exception("AudioRecord initialization failed");
                }
                // The listener, not a loop, pulls the audio: every framePeriod frames it reads one
                // buffer and appends it to the file.
                mAudioRecorder.setRecordPositionUpdateListener(updateListener);
                mAudioRecorder.setPositionNotificationPeriod(framePeriod);
            } else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
                if(DicDebug.DEBUG) Log.d(TAG, "****Prepare 3GP rec");
                mMediaRecorder = new MediaRecorder();
                InitializeMediaRecorder();
                mMediaRecorder.setOnInfoListener(this);
                mMediaRecorder.setOnErrorListener(this);
            }
            // Clearing the path means each take needs a new setOutputFileServ, since a WAV prepare
            // does not advance without one.
            mFilePath = null;
            mState = REC_STATE_INITIALIZING;
        }
        catch(Exception e) {
            if (e.getMessage() != null) {
                if(DicDebug.ERROR) Log.e(TAG, e.getMessage());
            }
            else {
                if(DicDebug.ERROR) Log.e(TAG, "****Unknown error occured while initializing recording");
            }
            mState = REC_STATE_ERROR;
        }
    }
    /**
     * Applies the MediaRecorder settings in the order it requires: source, then output format,
     * then encoder. It runs at prepare and again at every 3GP resume, because pauseServ resets the
     * recorder to its idle state.
     */
    private void InitializeMediaRecorder() {
        if(DicDebug.DEBUG) Log.d(TAG, "****InitializeMediaRecorder file size: " + mFileSize);
        mMediaRecorder.setAudioSource(mAudioSource);
        
        if(DicDebug.DEBUG) Log.d(TAG, "****set output format..."); 
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        
        if(DicDebug.DEBUG) Log.d(TAG, "****set audio encoder..."); 
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
        if(DicDebug.DEBUG) Log.d(TAG, "****set max file size..."); 
        // Zero or less leaves the recorder without a limit; otherwise reaching mFileSize bytes
        // makes MediaRecorder call onInfo with MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED.
        if(mFileSize > 0) mMediaRecorder.setMaxFileSize(mFileSize);
        
        if(DicDebug.DEBUG) Log.d(TAG, "****InitializeMediaRecorder finish"); 
    }
    /**
     * The path is always kept for prepareServ and for the 3GP size accounting in resumeServ; only
     * a 3GP engine still in REC_STATE_INITIALIZING hands it to MediaRecorder right away, and a
     * failure there sets REC_STATE_ERROR.
     */
    public void setOutputFileServ(String argPath) {
        if(DicDebug.DEBUG) Log.d(TAG, "****setOutputFile: " + argPath);
        mFilePath = argPath;
        try {
            if((mState == REC_STATE_INITIALIZING) && (mRecAudioFormat == DicConst.REC_FILE_3GP)) {
                mMediaRecorder.setOutputFile(mFilePath);
            }
        } catch(Exception e) {
            if(DicDebug.ERROR) Log.e(TAG, "****ERR in set output file");
            mState = REC_STATE_ERROR;
        }
    }

    /**
     * Moves REC_STATE_INITIALIZING to REC_STATE_READY. For WAV this needs an initialized
     * AudioRecord and a path; it opens the file and writes the header with zero sizes, and
     * otherwise the state is left unchanged. For 3GP it calls MediaRecorder.prepare. Called in any
     * other state, it releases the engine and sets REC_STATE_ERROR.
     */
    public void prepareServ() {
        if(DicDebug.DEBUG) Log.d(TAG, "****prepareServ");
        try {
            if(mState == REC_STATE_INITIALIZING) {
                if(mRecAudioFormat == DicConst.REC_FILE_WAV) {
                    if((mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) & (mFilePath != null)) {
                        // write file header
                        fWriter = new RandomAccessFile(mFilePath, "rw");
                        fWriter.setLength(0);       // Set file length to 0, to prevent unexpected behavior in case the file already existed
                        // WAV header numbers are little-endian while RandomAccessFile writes
                        // big-endian, hence the reverseBytes calls below; the tags are written one
                        // byte per character.
                        fWriter.writeBytes("RIFF");
                        fWriter.writeInt(0);        // Final file size not known yet, write 0 
                        fWriter.writeBytes("WAVE");
                        // descriptior chunk: size, compression code, number of channels, sample rate, bytes per sec, align, sample bit rate
                        fWriter.writeBytes("fmt ");
                        // Byte layout: tags at offsets 0, 8, 12 and 36, the RIFF size at 4, the
                        // fmt fields from 16 to 35 and the data size at 40; stopServ seeks to 4
                        // and 40 to fill in the two sizes, so this order must not change.
                        fWriter.writeInt(Integer.reverseBytes(16));     // size
                        fWriter.writeShort(Short.reverseBytes((short) 1));  // compression code, 1 is for PCM
                        if(DicDebug.DEBUG) Log.d(TAG, "mNumberOfChannels: " + mNumberOfChannels);
                        if(DicDebug.DEBUG) Log.d(TAG, "mSampleRate: " + mSampleRate);
                        // For example 8000 Hz, 16-bit, mono gives 8000 * 16 * 1 / 8 = 16000 bytes
                        // per second.
                        int byteRate = mSampleRate * mBitsPerSample * mNumberOfChannels / 8;
                        if(DicDebug.DEBUG) Log.d(TAG, "byteRate: " + byteRate);
                        if(DicDebug.DEBUG) Log.d(TAG, "mBitsPerSample: " + mBitsPerSample);
                        fWriter.writeShort(Short.reverseBytes(mNumberOfChannels));  // number of channels
                        fWriter.writeInt(Integer.reverseBytes(mSampleRate));        // sample rate
                        fWriter.writeInt(Integer.reverseBytes(byteRate));           // bytes per sec
                        fWriter.writeShort(Short.reverseBytes((short) (mNumberOfChannels * mBitsPerSample / 8)));   // align
                        fWriter.writeShort(Short.reverseBytes((short) mBitsPerSample));  // sample bit rate
                        fWriter.writeBytes("data");
                        fWriter.writeInt(0);        // Data chunk size not known yet, write 0
                        // One period of audio, framePeriod frames times bytes per frame, e.g. 960
                        // * 16 / 8 * 1 = 1920 bytes, half of bufferSize; the callback reads
                        // exactly this much each time.
                        mBuffer = new byte[framePeriod * mBitsPerSample / 8 * mNumberOfChannels];
                        mState = REC_STATE_READY;
                    }
                    else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
                        if(DicDebug.ERROR) Log.e(RecorderEngine.class.getName(), "prepare() method called on uninitialized recorder");
                        mState = REC_STATE_ERROR;                     
                    }
                } else {
                    // The output file must already have been handed over by setOutputFileServ
                    // while initializing; if prepare throws, the matching catch below handles it.
                    mMediaRecorder.prepare();
                    mState = REC_STATE_READY;
                }
            } else {
                if(DicDebug.ERROR) Log.e(RecorderEngine.class.getName(), "prepare() method called on illegal state");
                releaseServ();
                mState = REC_STATE_ERROR;
            }
        } catch(IOException e) {
            // An IOException while preparing, such as when opening or sizing the output file,
            // reaches the UI as NOT_ENOUGHT_MEMORY with MSG_INTERRUPTED_MEMCARD. A WAV file
            // already open is closed.
            try {
                if(fWriter != null) fWriter.close();
            } catch(IOException closeErr) {
            }
            onInfo(null, NOT_ENOUGHT_MEMORY, 0);
        } catch(Exception e) {
            if(DicDebug.ERROR) Log.e(TAG, "err in prepare: " + e.getMessage());
            e.printStackTrace();
            mState = REC_STATE_ERROR;
        }
    }
    /**
     * Ends a take and frees the recorder. A recording take is first stopped and its WAV header
     * completed by stopServ; a prepared WAV that never started has its header-only file closed.
     * Both recorder kinds are released, so a new take needs PrepareRecorderEngineServ again.
     */
    public void releaseServ() {
        if(DicDebug.DEBUG) Log.d(TAG, "****release");
        if(mState == REC_STATE_RECORDING) {
            stopServ();
        } else if((mState == REC_STATE_READY) & (mRecAudioFormat == DicConst.REC_FILE_WAV)) {
            if(DicDebug.DEBUG) Log.d(TAG, "****release, state ready");
            try {
                fWriter.close();
                fWriter = null;
            } catch(IOException e) {
                if(DicDebug.ERROR) Log.e(TAG, "****err in release...");
            }
        }
        if(mRecAudioFormat == DicConst.REC_FILE_WAV) {
            if(mAudioRecorder != null) {
                if(DicDebug.DEBUG) Log.d(TAG, "****release WAV");
                mAudioRecorder.release();
            }
        } else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
            if(DicDebug.DEBUG) Log.d(TAG, "****release 3GP");
            if(mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if(mTempFilePath != null)
                mTempFilePath = null;
        }
    }
    /**
     * The reason is one of DicConst's MSG_ codes.
     */
    private void notifUI(int reason) {
        if(DicDebug.INFO) Log.i(TAG, "****notifyUI reason: " + reason);
        // The code travels as an int extra under DicConst.MSG_NAME in a broadcast with action
        // INTENT_SRV_NOTIFY_UI.
        Intent intent = new Intent(DicConst.INTENT_SRV_NOTIFY_UI);
        intent.putExtra(DicConst.MSG_NAME, reason);
        sendBroadcast(intent);
    }
    /**
     * Returns milliseconds. The WAV length comes from bytes written, so it keeps its value after
     * stop until the next start resets mSamples; the 3GP length is measured by the clock while
     * recording and otherwise is the value saved at the last pause, stop or error.
     */
    public long getRecordingLengthServ() {
        long ret = 0;
        if(mRecAudioFormat == DicConst.REC_FILE_WAV) {
            // mSamples counts bytes, so the result is milliseconds. For example, 32000 bytes at
            // 16000 Hz 16-bit give 32000 / 16 = 2000, halved to 1000 ms, then divided by the
            // channel count.
            ret = (mSamples / (mSampleRate / 1000L));
            // mSampleRate / 1000L above truncates, so 44100 Hz divides by 44, and rates below 1000
            // Hz cannot be used with this formula because the divisor becomes zero.
            if (mBitsPerSample == 16) {
                ret /= 2;
            }
            ret /= mNumberOfChannels;
        } else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
            if(mState == REC_STATE_RECORDING)
                mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
            ret = mRecordTime;
        }
        if(DicDebug.DEBUG) Log.d(TAG, "****getRecordingLength: " + ret + " samples: " + mSamples + " sample rate: " + mSampleRate);
        return ret;
    }
    /**
     * Shows the pressed button image while a take is recording or paused and the normal image for
     * every other state, on every placed DicWidgetProvider instance. With no widgets placed it
     * returns at once, and any exception is logged and dropped so recording carries on.
     */
    public void notifyWidgets(int argState) {
        if(DicDebug.DEBUG) Log.d(TAG, "****notifyWidgets: " + argState);
        try {
            //Get the remote views and update the widget buttons
            AppWidgetManager gm = AppWidgetManager.getInstance(this);
            ComponentName thisAppWidget = new ComponentName(getPackageName(), DicWidgetProvider.class.getName());
            int [] ids = gm.getAppWidgetIds(thisAppWidget);
            if(ids.length == 0) {
                if(DicDebug.DEBUG) Log.d(TAG, "****no widgets, return");
                return;
            }
            int drawBtn = R.drawable.widget_button_normal;
            switch(argState) {
            case REC_STATE_RECORDING:
            case REC_STATE_PAUSE:
                drawBtn = R.drawable.widget_button_pressed;
                break;
            default:
                break;
            }
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
            views.setImageViewResource(R.id.WidgetButtonId, drawBtn);
            for (int i = 0; i < ids.length; i++) {
                if(DicDebug.DEBUG) Log.d(TAG, "****notify widget id: [" + ids[i] + "]");
                gm.updateAppWidget(ids[i], views);
            }
        } catch(Exception e) {
            if(DicDebug.DEBUG) Log.e(TAG, "****notifyWidgets err: " + e.getMessage());
        }
    }

    /**
     * Only valid while recording; any other state becomes REC_STATE_ERROR. The elapsed time is
     * saved first so resumeServ can shift the start time. WAV stops AudioRecord but keeps the file
     * open; 3GP stops and resets MediaRecorder, closing the current file. argNotif false, as the
     * auto-pause timer passes, skips widget and UI updates.
     */
    public void pauseServ(boolean argNotif) {
        if(DicDebug.DEBUG) Log.d(TAG, "****pauseServ");
        if(mState == REC_STATE_RECORDING) {
            mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
            if(mRecAudioFormat == DicConst.REC_FILE_WAV)
                mAudioRecorder.stop();
            else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
            mState = REC_STATE_PAUSE;
            if(argNotif) {
                notifyWidgets(REC_STATE_PAUSE);
                notifUI(DicConst.MSG_REC_PAUSE);
            }
        } else {
            if(DicDebug.ERROR) Log.e(TAG, "****calling pause in wrong state");
            mState = REC_STATE_ERROR;
        }
    }
    /**
     * Only valid while paused. Worked timing: after 5000 ms recorded and a pause of any length,
     * resuming at time T sets the start to T - 5000, so at T + 2000 the length reads 7000 ms.
     */
    public void resumeServ(boolean argNotif) {
        if(DicDebug.DEBUG) Log.d(TAG, "****resume");
        if(mState == REC_STATE_PAUSE) {
            mRecordStartTime = Calendar.getInstance().getTimeInMillis() - mRecordTime;
            if(mRecAudioFormat == DicConst.REC_FILE_WAV) {
                mAudioRecorder.startRecording();                                                            // Start recording
                // This first read only fills mBuffer; the periodic callback reads into it again
                // before anything is written.
                mAudioRecorder.read(mBuffer, 0, mBuffer.length);                                      // Fill buffer
            } else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
                String tmp;
                try {
                    // With a size limit, the budget shrinks by the size of the segment just
                    // closed: the main output file after the first pause, the last temporary
                    // segment after later ones. A 1,000,000-byte limit and a 400,000-byte first
                    // file leave 600,000 bytes for the next segment.
                    if(mMaxFileSize > 0) {
                        File fprev = null;
                        if(mTempFilesIdx == 0 && mFilePath != null)
                            fprev = new File(mFilePath);
                        else if(mTempFilePath != null)
                            fprev = new File(mTempFilePath);
                        if(fprev.exists()) {
                            if(DicDebug.DEBUG) Log.d(TAG, "****correct size");
                            long correct = fprev.length(); 
                            mFileSize -= (int)correct; 
                        }
                        // Only a negative budget stops here; the limit is reported through onInfo
                        // and the state stays REC_STATE_PAUSE.
                        if(mFileSize < 0) {
                            onInfo(mMediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
                            return;
                        }
                    }
                    //create a temp file name
                    tmp = Long.toString(Calendar.getInstance().getTimeInMillis());
                    // Each segment after the first gets its own file in ROOT_DIR_TEMP, named by
                    // the current time in milliseconds, and mTempFilesIdx counts them;
                    // stopServWidget later joins these files in name order.
                    mTempFilePath = DicConst.ROOT_DIR_TEMP + "/" + tmp + DicConst.REC_FILE_EXT_TMP;
                    if(DicDebug.DEBUG) Log.d(TAG, "****record part to: " + mTempFilePath + " file size: " + mFileSize);
                    mTempFilesIdx++;
                    if(DicDebug.INFO) Log.i(TAG, "****initialize media recorder");
                    // The recorder was reset at pause, so source, format, encoder and the new size
                    // budget are applied again, followed by output file, prepare and start in the
                    // order MediaRecorder requires.
                    InitializeMediaRecorder();
                    if(DicDebug.DEBUG) Log.d(TAG, "set output file and prepare");
                    mMediaRecorder.setOutputFile(mTempFilePath);
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                } catch(Exception e) {
                    if(DicDebug.ERROR) Log.e(TAG, "****resume err");
                    // A failure returns before the state can become REC_STATE_RECORDING.
                    mState = REC_STATE_ERROR;
                    return;
                }
            }
            mState = REC_STATE_RECORDING;
        } else {
            if(DicDebug.ERROR) Log.e(TAG, "****calling resume in wrong state");
            mState = REC_STATE_ERROR;
        } 
        if(DicDebug.DEBUG) Log.d(TAG, "****resume finish");
    }
    /**
     * Starts a prepared take; any other state sets REC_STATE_ERROR. The clock fields, and for WAV
     * the byte count, begin at zero here, and for 3GP the size budget and segment count are reset
     * so that an earlier take's pauses do not carry over.
     */
    public void startServ() {
        if(DicDebug.DEBUG) Log.d(TAG, "****startServ");
            
        // The notification and the auto-pause timer are set up before the state check. stopServ
        // undoes both, and a start that throws undoes them and reports the error as a failed
        // prepare does.
        ShowNotification();
        mAutoPauseHandler.sendMsgToMe();
        
        if(mState == REC_STATE_READY) {
            mRecordTime = 0;
            mRecordStartTime = Calendar.getInstance().getTimeInMillis();
            mRecordStartTimeWidget = Calendar.getInstance().getTimeInMillis();
            try {
                if(mRecAudioFormat == DicConst.REC_FILE_WAV) {
                    mSamples = 0;
                    mAudioRecorder.startRecording();                                                            // Start recording
                    // Only fills mBuffer; these bytes are not written, since the first periodic
                    // callback reads into the same buffer before writing.
                    mAudioRecorder.read(mBuffer, 0, mBuffer.length);                                      // Fill buffer
                } else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
                    mFileSize = mMaxFileSize;
                    mTempFilesIdx = 0;
                    // Writes to the output path handed over by setOutputFileServ before prepare.
                    mMediaRecorder.start();
                }
                mState = REC_STATE_RECORDING;
                notifyWidgets(REC_STATE_RECORDING);
                notifUI(DicConst.MSG_REC_RECORDING);
            } catch(Exception e) {
                e.printStackTrace();
                if(DicDebug.WORNING) Log.w(TAG, "****ERR START");
                // A failed start stops the timer and reports the same NOT_ENOUGHT_MEMORY code as a
                // failed prepare; onInfo then hides the notification.
                notifyWidgets(REC_STATE_ERROR);
                mState = REC_STATE_ERROR;
                mAutoPauseHandler.cancel();
                onInfo(null, NOT_ENOUGHT_MEMORY, 0);
            }
        } else {
            if(DicDebug.ERROR) Log.e(TAG, "****start in wrong state: " + mState);
            mState = REC_STATE_ERROR;
        }
        
        // Tracking starts whenever settings enable it, whether or not recording started. A take
        // without it holds no location.
        mLocation = null;
        if(mAppSettings.mAddLocation)
            StartTracking();
    }
    /**
     * Asks for GPS updates as often as possible, with zero time and distance thresholds; any
     * exception from the request is logged and tracking is skipped.
     */
    private void StartTracking() {
        if(DicDebug.INFO) Log.i(TAG, "StartTracking");
        try {
           mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, mLocationManagerListener);
        }catch(Exception e) {
            if(DicDebug.ERROR) Log.e(TAG, "StartTracking err" + e.getMessage());
        }
    }
    /**
     * Takes the last known GPS position at the moment of stopping as the take's location, which
     * may be null.
     */
    private void StopTracking() {
        if(DicDebug.INFO) Log.i(TAG, "StopTracking");
        if(mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationManagerListener);
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }
    /**
     * Sets up what the other methods assume exists: the auto-pause handler, the wake lock
     * (acquired straight away), the settings object and the LocationManager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if(DicDebug.DEBUG) Log.d(TAG, "****onCreate");
        mAutoPauseHandler = new AutoPauseHandler();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName()); 
        
        mAppSettings = new DicAppSettings(this);
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        
        EnableLOCK();
    }
    private void EnableLOCK() {
        if(DicDebug.INFO) Log.e(TAG, "****EnableLOCK");
        if(!mWakeLock.isHeld())
            mWakeLock.acquire();
    }
    private void DisableLOCK() {
        if(DicDebug.INFO) Log.e(TAG, "****DisableLOCK");
            if(mWakeLock.isHeld())
                mWakeLock.release();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if(DicDebug.DEBUG) Log.d(TAG, "****onStart, start id: " + startId);

        // Started from the UI or else from the widget. A restart after the process was killed
        // brings no intent and asks for nothing.
        if(intent == null)
            return;
        // Any mode other than START_SERVICE_MODE_FROM_UI takes the widget path; a missing extra
        // reads as 0.
        if(intent.getIntExtra(DicConst.INTENT_DATA_START_SERVICE_MODE, 0) == DicConst.START_SERVICE_MODE_FROM_UI)
            onStartFromUI();
        else
            onStartFromWidget();
    }
    /**
     * Only announces by broadcast that the service is running.
     */
    void onStartFromUI() {
        if(DicDebug.DEBUG) Log.d(TAG, "****onStartFromUI");
        notifUI(DicConst.MSG_SERVICE_STARTED);
    }
    /**
     * Toggles: a recording or paused take is stopped and saved; in any other state the whole
     * sequence from prepare to start runs, using the stored settings and the fixed path
     * DicConst.OUTPUT_TEMP_FILE.
     */
    void onStartFromWidget() {
        if(DicDebug.DEBUG) Log.d(TAG, "****onStartFromWidget, state: " + mState);
        
        int state = GetStateServ();
        if(state == REC_STATE_PAUSE) {
            stopServWidget();
        } else if(state == REC_STATE_RECORDING) 
            stopServWidget();
        else {
            PrepareRecorderEngineServ();
            setOutputFileServ(DicConst.OUTPUT_TEMP_FILE);
            prepareServ();
            startServ();
        }
    }
    /**
     * Stops the take, then moves the temporary file into ROOT_DIR under the WidgetFileName text
     * plus the start time in yyyy_MM_dd_HH_mm_ss form, records it in the database and optionally
     * mails it. If the temporary file is missing it returns before release and stopSelf.
     */
    private void stopServWidget() {
        if(DicDebug.DEBUG) Log.d(TAG, "****stopServWidget");
        if(mState < REC_STATE_UKNOWN)
            if(DicDebug.DEBUG) Log.d(TAG, "****WRON STATE, RETURN");
        
        stopServ();
        File fOld = new File(DicConst.OUTPUT_TEMP_FILE);
        if(!fOld.exists()) {
            if(DicDebug.WORNING) Log.w(TAG, "****FILE NOT ALREADY EXISTS");
            return;
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String dateString = sdf.format(new Date(mRecordStartTimeWidget));
        String name = getString(R.string.WidgetFileName) + dateString;
        
        String nameNew = new String();
        if(mAppSettings.mRecAudioFormat == DicConst.REC_FILE_3GP)
            nameNew = DicConst.ROOT_DIR + "/" + name + DicConst.REC_FILE_EXT_3GP;
        else if(mAppSettings.mRecAudioFormat == DicConst.REC_FILE_WAV)
            nameNew = DicConst.ROOT_DIR + "/" + name + DicConst.REC_FILE_EXT_WAV;
        if(DicDebug.DEBUG) Log.d(TAG, "****old file: " + DicConst.OUTPUT_TEMP_FILE + " new file path: " + nameNew);
        File fNew = new File(nameNew);
        // The temp file is moved, not copied. A 3GP take that the auto-pause split has its later
        // segments in ROOT_DIR_TEMP, named after their start; they are joined after the first into
        // one AMR file, as the main view saves a paused take. The database row and the backup
        // happen only on success, while the recorder is released and stopSelf runs either way.
        boolean renamed;
        File[] parts = new File(DicConst.ROOT_DIR_TEMP).listFiles();
        if(mRecAudioFormat == DicConst.REC_FILE_3GP && mTempFilesIdx > 0 && parts != null) {
            AmrDataHandler amr = new AmrDataHandler();
            // File sorts by path name, so segment names with the same number of digits come out in
            // the order they were started.
            Arrays.sort(parts);
            // The AMR header comes first, then the first segment from OUTPUT_TEMP_FILE, then each
            // temporary segment; the && chain stops appending after the first failure, and only
            // full success deletes the sources.
            renamed = amr.WriteAMRHeader(nameNew) && amr.AppendAMRFile(DicConst.OUTPUT_TEMP_FILE, nameNew);
            for(File part : parts)
                renamed = renamed && amr.AppendAMRFile(part.getPath(), nameNew);
            if(renamed) {
                fOld.delete();
                for(File part : parts)
                    part.delete();
            }
        } else
            renamed = fOld.renameTo(fNew);
        
        if(renamed) {
            if(DicDebug.DEBUG) Log.d(TAG, "****rename succ");
            
            //Save recording parameters in DB
            String noteText = this.getString(R.string.WidgetNote);
            DicSQLiteOpenHelper sqlOpenHelper = new DicSQLiteOpenHelper(this);
            SQLiteDatabase db;
            if(sqlOpenHelper.checkDataBase() == false) {
                if(DicDebug.DEBUG) Log.d(TAG, "prepare data base...");
                db = sqlOpenHelper.getWritableDatabase();
                sqlOpenHelper.internalizeFromFile();
            }
            else {
                if(DicDebug.DEBUG) Log.d(TAG, "start using db...");
                db = sqlOpenHelper.getWritableDatabase();
            }
            ContentValues initialValues = new ContentValues();
            initialValues.put(DicSQLiteOpenHelper.RECORDING_NAME, name);
            initialValues.put(DicSQLiteOpenHelper.RECORDING_FILE_PATH, nameNew);
            initialValues.put(DicSQLiteOpenHelper.RECORDING_NOTE, noteText);
            initialValues.put(DicSQLiteOpenHelper.RECORDING_AUDIO_FORMAT, mAppSettings.mRecAudioFormat);
            // Without a position both coordinates are stored as 4096, the no-location value of
            // getLatitudeSrv and getLongitudeSrv.
            initialValues.put(DicSQLiteOpenHelper.RECORDING_LATITUDE, getLatitudeSrv());
            initialValues.put(DicSQLiteOpenHelper.RECORDING_LONGITUDE, getLongitudeSrv());
            initialValues.put(DicSQLiteOpenHelper.RECORDING_START_TIME, mRecordStartTimeWidget);
            // Read after stopServ, so for 3GP this is the time saved at stop and for WAV it comes
            // from the bytes written.
            initialValues.put(DicSQLiteOpenHelper.RECORDING_LENGTH, getRecordingLengthServ());

            db.insert(DicSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS, null, initialValues);
            sqlOpenHelper.close();
            
            if(mAppSettings.mBackupEnabled)
                sendRecordingMsgServ(nameNew, noteText);
        } 
        
        releaseServ();
        stopSelf();
    }
    /**
     * Each call starts a new GMailSenderThread with the stored backup login and password and
     * returns without waiting for it.
     */
    public void sendRecordingMsgServ(String argAbsPath, String argNoteText) {
        GMailSenderThread th = new GMailSenderThread(argAbsPath, argNoteText, mAppSettings.mBackupLogin, mAppSettings.mBackupPasswd);
        th.start();
    }
    /**
     * Hides the notification and cancels the auto-pause timer in every state, and stops location
     * tracking whenever settings enable it. Only a recording or paused take is finalized and moves
     * to REC_STATE_STOPPED; any other state becomes REC_STATE_ERROR.
     */
    public void stopServ() {
        if(DicDebug.DEBUG) Log.d(TAG, "****stopServ");
        HideNotification();
        mAutoPauseHandler.cancel();
        
        if((mState == REC_STATE_RECORDING) || (mState == REC_STATE_PAUSE)) {
            if(DicDebug.DEBUG) Log.d(TAG, "****stop, is recording or paused");
            // For a paused take the start is shifted as resumeServ would do, so the next line
            // yields the same recorded time that was saved at pause.
            if(mState == REC_STATE_PAUSE) mRecordStartTime = Calendar.getInstance().getTimeInMillis() - mRecordTime;
            mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
            if(mRecAudioFormat == DicConst.REC_FILE_WAV) {            
                if(DicDebug.DEBUG) Log.d(TAG, "****stop WAV");
                // A paused WAV take has already stopped AudioRecord, so stop is called only while
                // recording.
                if(mState == REC_STATE_RECORDING) mAudioRecorder.stop();

                try {
                    // RIFF size is everything after this field: 44 header bytes minus the 8 of
                    // "RIFF" and the field itself, plus data; 32000 data bytes give 32036.
                    fWriter.seek(4);                            // Write size to RIFF header
                    fWriter.writeInt(Integer.reverseBytes(36 + mSamples));

                    fWriter.seek(40);                           // Write size to Subchunk2Size field
                    fWriter.writeInt(Integer.reverseBytes(mSamples));
                    fWriter.close();
                    mState = REC_STATE_STOPPED;
                    notifyWidgets(REC_STATE_STOPPED);
                    notifUI(DicConst.MSG_REC_STOPPED);
                } catch(IOException e) {
                    if(DicDebug.ERROR) Log.e(TAG, "****I/O exception occured while closing output file");
                    mState = REC_STATE_ERROR;
                }
           } else if(mRecAudioFormat == DicConst.REC_FILE_3GP) {
                if(DicDebug.DEBUG) Log.d(TAG, "****stop 3GP");
                // A paused 3GP recorder was already stopped and reset, so it is stopped here only
                // while recording; it stays unreleased until releaseServ.
                if(mState == REC_STATE_RECORDING) 
                    mMediaRecorder.stop();
                mState = REC_STATE_STOPPED;
                notifyWidgets(REC_STATE_STOPPED);
                notifUI(DicConst.MSG_REC_STOPPED);
            }
        } else {
            if(DicDebug.ERROR) Log.e(TAG, "****stop in wrong state: " + mState);
            mState = REC_STATE_ERROR;
        }
        if(mAppSettings.mAddLocation) {
            StopTracking();
       }
    }
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if(DicDebug.ERROR) Log.e(TAG, "****onError what: " + what + " extra: " + extra);
        // Records the elapsed time and notifies the UI of the error, but leaves mState unchanged.
        mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
        HideNotification();
        notifUI(DicConst.MSG_INTERRUPTED_MEMCARD);
    }
    /**
     * Maps the size limit to MSG_INTERRUPTED_TIME and this class's NOT_ENOUGHT_MEMORY code to
     * MSG_INTERRUPTED_MEMCARD, hiding the notification in both cases; other codes are only logged.
     * Internal callers pass a null recorder, which is never read.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if(DicDebug.ERROR) Log.e(TAG, "****onInfo what: " + what + " extra: " + extra);
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            if(DicDebug.ERROR) Log.e(TAG, "****MAX FILE SIZE REACHED");
            
            // The limit is reported; the recording state is not changed here.
            mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
            HideNotification();
            notifUI(DicConst.MSG_INTERRUPTED_TIME);
        } else if(what == NOT_ENOUGHT_MEMORY) {
            if(DicDebug.ERROR) Log.e(TAG, "****NOT ENOUGHT MEMORY");
            
            mRecordTime = Calendar.getInstance().getTimeInMillis() - mRecordStartTime;
            HideNotification();
            notifUI(DicConst.MSG_INTERRUPTED_MEMCARD);
        } else {
            if(DicDebug.ERROR) Log.e(TAG, "****UKNOWN");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * 4096 lies outside every real longitude and latitude range, so readers can tell a missing
     * position from a real one.
     */
    public double getLongitudeSrv() {
       return mLocation == null ? NOT_ENOUGHT_MEMORY : mLocation.getLongitude();
    }
    public double getLatitudeSrv() {
       return mLocation == null ? NOT_ENOUGHT_MEMORY : mLocation.getLatitude();
    }
    
    /** The remote interface for dictaphone recorder engine service */
    private final IDicRecorderEngine.Stub mBinder = new IDicRecorderEngine.Stub() {
        
        public IBinder asBinder() {
            /** If you need never use this function, returning null is OK. 
            However if you does use it, the function should returns an instance of your implementation of the interface */
            return null;
        }
        @Override
        public void PrepareRecorderEngine() throws RemoteException {
            PrepareRecorderEngineServ();
        }
        @Override
        public void PrepareRecorderEngine2(int recFormat, int audioSource, int recFreq, int channelsNum, int audioFormat) throws RemoteException {
            PrepareRecorderEngineServ(recFormat, audioSource, recFreq, channelsNum, audioFormat);
        }
        @Override
        public void sendRecordingMsg(String argAbsPath, String argNoteText) throws RemoteException {
            sendRecordingMsgServ(argAbsPath, argNoteText);
        }

        @Override
        public void setOutputFile(String argPath) throws RemoteException {
            setOutputFileServ(argPath);
        }
        @Override
        public void prepare() throws RemoteException {
            prepareServ();
        }
        @Override
        public void start() throws RemoteException {
            startServ();
        }
        // Remote pause and resume pass true so widgets and the UI are told, unlike the silent
        // calls from the auto-pause timer.
        @Override
        public void pause() throws RemoteException {
            pauseServ(true);
        }
        @Override
        public void resume() throws RemoteException {
            resumeServ(true);
        }
        public void stop() throws RemoteException {
            stopServ();
        }
        @Override
        public void release() throws RemoteException {
            releaseServ();
        }
        @Override
        public long getRecordingLength() throws RemoteException {
            return getRecordingLengthServ();
        }
        // Returns mState directly, without the logging done by GetStateServ.
        @Override
        public int GetState() throws RemoteException {
            return mState;
        }
        @Override
        public double getLatitude() throws RemoteException {
            return getLatitudeSrv();
        }
        @Override
        public double getLongitude() throws RemoteException {
            return getLongitudeSrv();
        }
    };
    /**
     * Releases the wake lock taken in onCreate and removes the notification; the recorders are
     * freed only by releaseServ.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(DicDebug.DEBUG) Log.d(TAG, "****onDestroy");
        HideNotification();
        DisableLOCK();
    }
    
    /**
     * Open from a WAV prepare until stop or release; written by the periodic callback and patched
     * by stopServ.
     */
    private RandomAccessFile fWriter;                               // Output file
    /**
     * Set by PrepareRecorderEngineServ from the channel and encoding constants to 1 or 2 channels
     * and 8 or 16 bits, kept as short, the width of their WAV header fields.
     */
    private short mNumberOfChannels, mBitsPerSample;
    private int bufferSize;                                         // Recorder buffer size in bytes
    /**
     * Frames per callback period, also given to AudioRecord as its notification period.
     */
    private int framePeriod;
    private byte [] mBuffer;                                        // Buffer for output
    /**
     * Milliseconds; sets framePeriod and so how often audio is appended to the file.
     */
    private static final int TIMER_INTERVAL = 120;                  // Recorder callback timer interval

    private int mSamples;                                           // Number of bytes written to file so far
    /**
     * Size limit in bytes fixed at prepare from the capacity settings, where 0 or less means no
     * limit; the WAV callback compares bytes written with it, and 3GP resumes track a budget only
     * when it is positive.
     */
    private int mMaxFileSize;

    private int mRecAudioFormat;                //Audio format: WAV or 3GP
    private int mAudioSource;                   //Recording source
    private int mSampleRate;                    //Recording frequency in Hz
    private int mChannelConfig;                 //Number of channels: MONO or STEREO
    private int mWAVAudioFormat;                //WAV sample encoding: 8 or 16 bit PCM
    /**
     * Starts at 0, which matches no REC_STATE_ value, so onStartFromWidget treats a fresh service
     * as idle and starts recording.
     */
    private int mState;
    
    private DicAppSettings mAppSettings;
    /**
     * Runs each time AudioRecord has captured framePeriod more frames. It reads one period,
     * appends it while recording, and once the byte count passes a positive limit finalizes the
     * file via stopServ before reporting; with a 1,000,000-byte limit and 1920-byte buffers it
     * stops after 521 buffers, at 1,000,320 bytes.
     */
    private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {
    public void onPeriodicNotification(AudioRecord recorder) {
        mAudioRecorder.read(mBuffer, 0, mBuffer.length);  // Fill buffer
        try {
            if(mState == REC_STATE_RECORDING) 
                fWriter.write(mBuffer);                     // Write buffer to file
            mSamples += mBuffer.length; // Increment amount of received bytes
            if(mSamples > mMaxFileSize && mMaxFileSize > 0) {
                stopServ();
                onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
            }
        } catch (IOException e) {
            if(DicDebug.ERROR) Log.e(TAG, "Error occured in updateListener, recording is aborted in state: " + mState);
            e.printStackTrace();
            // The memory-card message is sent only if the take was still recording; stopServ runs
            // either way to write the sizes and close the file.
            if(mState == REC_STATE_RECORDING)
                onInfo(null, NOT_ENOUGHT_MEMORY, 0);
            stopServ();
        }
    }
    public void onMarkerReached(AudioRecord recorder) {
        // NOT USED
    }
    };
    /**
     * Remaining 3GP size budget in bytes, reduced at each resume by the finished segment and
     * passed to setMaxFileSize when positive.
     */
    private int mFileSize;
    /**
     * Number of temporary segments started since the last start; 0 means the take is wholly in the
     * main output file.
     */
    private int mTempFilesIdx;
    private MediaRecorder mMediaRecorder = null;
    private AudioRecord mAudioRecorder = null;
    /**
     * Main output path from setOutputFileServ; null after each PrepareRecorderEngineServ until set
     * again.
     */
    private String mFilePath = null;
    /**
     * Path of the current 3GP temporary segment, which the next resume measures to shrink the size
     * budget.
     */
    private String mTempFilePath = new String();
    
    /**
     * Created in onCreate, so it exists before any start or stop call.
     */
    private AutoPauseHandler mAutoPauseHandler = null;
}
