/*
 * Wraps one MediaPlayer in an idle/play/stop/pause state machine driven by HandleCommand with
 * DialogRecordings command codes. mCurrPosition carries the resume and seek point between calls.
 * On playback completion, the listener stops the player, reports the final position to
 * DialogRecordings and marks the state as stopped. Reset returns to idle so the next play sets a
 * new data source.
 */
package com.fenberia.recordoid.dictaphone;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class PlayerEngine {

	private final String TAG = "PlayerEngine";
	private MediaPlayer mPlayer = null;
	private DialogRecordings mObserver;

	/**
	 * State codes are only compared for equality.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_PLAY = 1;
	private final int STATE_STOP = 2;
	private final int STATE_PAUSE = 4;

	private int mState;

	private PlayerListener mPlayerListener;

	/**
	 * Resume point in milliseconds; zero means play from the start.
	 */
	private int mCurrPosition = 0;

	public PlayerEngine(DialogRecordings observer) {
		mPlayer = new MediaPlayer();
		mPlayerListener = new PlayerListener();
		mPlayer.setOnCompletionListener(mPlayerListener);

		mPlayer.setVolume(1.0f, 1.0f);

		mObserver = observer;
		mState = STATE_IDLE;
	}

	private void Play(String fileName) throws IllegalStateException, IOException {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "Play file: " + fileName + " state: " + mState);
		}
		// Already playing: the call does nothing, so playback does not restart.
		if (mState == STATE_PLAY) {
			return;
		}
		// Only the idle path uses fileName. From stop or pause, the source already set is played.
		if (mState == STATE_IDLE) {
			if (DicDebug.DEBUG) {
				Log.d(TAG, "PLAY FROM IDLE STATE");
			}
			try {
				if (DicDebug.DEBUG) {
					Log.d(TAG, "set data source...");
				}
				mPlayer.setDataSource(fileName);
			} catch (IllegalStateException isex) {
				if (DicDebug.DEBUG) {
					Log.d(TAG, "try one more time...");
				}
				mPlayer.reset();
				mPlayer.setDataSource(fileName);
			}

			mPlayer.prepare();

		} else if (mState == STATE_STOP) {
			if (DicDebug.DEBUG) {
				Log.d(TAG, "PLAY FROM STOP STATE");
			}
			mPlayer.prepare();
		}

		// For example, pausing at 5000 ms stores 5000, so Play seeks there. Stop stores 0, so the
		// next Play seeks to 0.
		if (mCurrPosition > 0) {
			if (DicDebug.DEBUG) {
				Log.d(TAG, "seek to: " + mCurrPosition + " and play");
			}
			mPlayer.seekTo(mCurrPosition);
		} else {
			if (DicDebug.DEBUG) {
				Log.d(TAG, "start from beginning");
			}
			mPlayer.seekTo(0);
		}

		mPlayer.start();
		mState = STATE_PLAY;
	}

	private void Pause() {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "Pause");
		}
		// Acts only from play or pause.
		if (mState == STATE_STOP || mState == STATE_IDLE) {
			return;
		}

		// Captured before pausing so a later Play can seek back to it.
		mCurrPosition = mPlayer.getCurrentPosition();

		mPlayer.pause();
		mState = STATE_PAUSE;
	}

	private void Stop() {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "Stop");
		}
		if (mState == STATE_STOP || mState == STATE_IDLE) {
			return;
		}

		mCurrPosition = 0;

		mPlayer.stop();
		mState = STATE_STOP;
	}

	// Command ids are DialogRecordings' CMD_ codes
	public boolean HandleCommand(int commandId, Object data, int pos) {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "HandleCommand cmd id: " + commandId);
		}

		// Any exception thrown by a command is printed and reported as false. Unknown ids do
		// nothing and return true.
		try {
			switch (commandId) {
			case DialogRecordings.CMD_PLAY:
				Play((String) data);
				break;
			case DialogRecordings.CMD_STOP:
				Stop();
				break;
			case DialogRecordings.CMD_PAUSE:
				Pause();
				break;
			case DialogRecordings.CMD_SEEK:
				Seek(pos);
				break;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * The position is always stored, but the player moves only while playing; otherwise the
	 * position takes effect on the next Play.
	 */
	private void Seek(int pos) {
		mCurrPosition = pos;

		if (mState == STATE_PLAY) {
			mPlayer.seekTo(pos);
		}
	}

	public int GetCurrPosition() {
		// While playing, reads the live position and caches it; otherwise returns the stored
		// value.
		if (mState == STATE_PLAY) {
			mCurrPosition = mPlayer.getCurrentPosition();
		}

		return mCurrPosition;
	}

	class PlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (DicDebug.DEBUG) {
				Log.d(TAG, "onCompletion");
			}

			// Skipped when Stop already ran.
			if (STATE_STOP == mState) {
				if (DicDebug.DEBUG) {
					Log.d(TAG, "ALLREADY IN STOP STATE");
				}

				return;
			}

			// Read before stop so the observer gets the final position. mState still holds the old
			// state during onPlayComplete.
			int pos = mPlayer.getCurrentPosition();
			mPlayer.stop();
			mCurrPosition = 0;

			mObserver.onPlayComplete(pos);

			mState = STATE_STOP;

			return;
		}
	}

	public void Release() {
		if (DicDebug.INFO) {
			Log.i(TAG, "Release in state: " + mState);
		}
		// Frees the underlying MediaPlayer; position and state are then cleared.
		mPlayer.release();

		mCurrPosition = 0;
		mState = STATE_IDLE;
	}

	public void Reset() {
		if (DicDebug.INFO) {
			Log.i(TAG, "Reset in state: " + mState);
		}
		// Position is cleared even when already idle.
		mCurrPosition = 0;
		if (mState == STATE_IDLE) {
			return;
		}

		mPlayer.reset();

		mState = STATE_IDLE;
	}
}
