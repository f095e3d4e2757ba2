/*
 * Sends one recording on its own thread. It builds a Gmail address from the login and passes that
 * address, the password, the note and the file path to GMailSender.
 */
package com.fenberia.recordoid.dictaphone;

import android.util.Log;

public class GMailSenderThread extends Thread {

	private String mRecordingNote = new String();
	private String mRecordingFile = new String();
	private String mLogin = new String();
	private String mPasswd = new String();

	private final String TAG = "GMailSenderThread";

	public GMailSenderThread(String recordingFile, String recordingNote, String login, String passwd) {
		if (DicDebug.DEBUG) {
			Log.d(TAG, "****GMailSenderThread: " + login);
		}

		mRecordingFile = recordingFile;
		mRecordingNote = recordingNote;
		mLogin = login;
		mPasswd = passwd;
	}

	@Override
	public void run() {
		try {
			if (DicDebug.DEBUG) {
				Log.d(TAG, "****run");
			}

			String email = mLogin + "@gmail.com";
			GMailSender sender = new GMailSender(email, mPasswd);
			sender.sendMail("Recordoid Dictaphone", mRecordingNote,
					email,
					email, mRecordingFile);
		}

		catch (Exception e) {
			// A failed send is only logged, and only in debug builds; run still ends normally.
			if (DicDebug.DEBUG) {
				Log.e(TAG, "****run err:" + e.getMessage());
			}
		}
	}
}
