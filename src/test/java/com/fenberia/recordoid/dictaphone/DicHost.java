package com.fenberia.recordoid.dictaphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

	/** Launches the app and closes the tape, as a user would. */
	public DicMainView ready() {
		DicMainView main = launch();
		idle(1500);
		main.findViewById(R.id.CassetteDeckId).performClick();
		return main;
	}

	/** Taps a view of the main view or of the dialog shown last, then lets the app go on. */
	public static void tap(DicMainView main, int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (main.findViewById(id) != null) main.findViewById(id).performClick();
		else dialog.findViewById(id).performClick();
		idle(100);
	}

	/** The name field of the save dialog shown last. */
	public static EditText saveField() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.DialogSave_EditTextId);
	}

	/** Records a take with those encoded frames and saves it under that name. */
	public void take(DicMainView main, String name, byte[] frames) throws IOException {
		tap(main, R.id.ButtonRecId);
		encode(frames);
		tap(main, R.id.ButtonPlayId);
		saveField().setText(name);
		tap(main, R.id.DialogSave_B1Id);
	}

	/** The recorder that the engine set up: the 3GP encoder's device side. */
	public ShadowMediaRecorder encoder() {
		return shadowOf((android.media.MediaRecorder) ReflectionHelpers.getField(mService.get(), "mMediaRecorder"));
	}

	/** Writes what a 3GP encoder writes: an ftyp box, then an mdat box holding the AMR frames. */
	public void encode(byte[] frames) throws IOException {
		ByteArrayOutputStream box = new ByteArrayOutputStream();
		box.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0, 'i', 's', 'o', 'm', '3', 'g', 'p', '4' });
		int size = 8 + frames.length;
		box.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 'm', 'd', 'a', 't' });
		box.write(frames);
		try (FileOutputStream out = new FileOutputStream(encoder().getOutputPath())) {
			out.write(box.toByteArray());
		}
	}

	/** The LCD as digits, mmsscc, read from the digit bitmaps the main view shows. */
	public static String lcd(DicMainView main) {
		Bitmap[] digits = ReflectionHelpers.getField(main, "mBitmaps");
		StringBuilder lcd = new StringBuilder();
		for (int id : new int[] { R.id.M1Id, R.id.M2Id, R.id.S1Id, R.id.S2Id, R.id.MS1Id, R.id.MS2Id }) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
			for (int i = 0; i < 20; i++) {
				if (digits[i] == shown) lcd.append(i % 10);
			}
		}
		return lcd.toString();
	}
}
