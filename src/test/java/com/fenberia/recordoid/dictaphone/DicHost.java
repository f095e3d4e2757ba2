package com.fenberia.recordoid.dictaphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;

/**
 * Plays Android's part for the app under Robolectric: a folder under target/ stands for the SD
 * card, the service the activity asks for is started with its own intent, and its binder is handed
 * to the activity's bindService.
 */
public class DicHost {
	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	public ServiceController<RecorderEngine> mService;
	public ActivityController<DicMainView> mActivity;

	/** Points the app's storage paths at an empty stand-in SD card. */
	public static void insertCard() {
		deleteTree(SDCARD);
		String root = SDCARD + "/dictaphone";
		DicConst.ROOT_DIR = root;
		DicConst.ROOT_DIR_TEMP = root + "/tmp";
		DicConst.OUTPUT_TEMP_FILE = root + "/rec.tmp";
		DicConst.RINGTONE_FILE_3GP = root + "/ringtone.3gp";
		DicConst.RINGTONE_FILE_WAV = root + "/ringtone.wav";
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteTree(c);
		}
		f.delete();
	}

	/** Launches DicMainView; the service started before stays (a relaunch), else it is made. */
	public DicMainView launch() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		mActivity = Robolectric.buildActivity(DicMainView.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		if (mService == null) {
			mService = Robolectric.buildService(RecorderEngine.class, started).create();
		}
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RecorderEngine.class), mService.get().onBind(started));
		mService.withIntent(started).startCommand(0, 1);
		mActivity.start().resume().visible();
		idle(0);
		return mActivity.get();
	}

	/** Lets the main looper run for that many milliseconds. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
