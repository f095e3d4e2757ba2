/*
 * Drives recording end to end under Robolectric. Each test empties the card through DicHost,
 * launches DicMainView with its bound RecorderEngine, taps buttons, supplies the audio, and then
 * checks the saved file, its table_recordings row, dialogs, toasts and notifications. 3GP takes
 * are fed by writing container bytes to the encoder's output path. WAV takes are fed by calling
 * the engine's periodic-notification listener, which reads buffers from a stubbed AudioRecord
 * source. tearDown resets the default time zone that a test may change.
 */
package com.fenberia.recordoid.dictaphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.TimeZone;

/** Jobs 2, 3, 4, 5, 19 and 20: recording through the bound RecorderEngine. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DicHost host;
	private String root;

	@Before
	public void setUp() {
		DicHost.insertCard();
		host = new DicHost();
		// Read after insertCard, so root is the dictaphone folder on the emptied card where saved
		// takes land.
		root = DicConst.ROOT_DIR;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(null);
	}

	/**
	 * The tests read the columns by index: 0 name, 1 path, 2 format, 3 note, 4 length, 5
	 * start_time.
	 */
	private Cursor rows() {
		return new DicSQLiteOpenHelper(app).getReadableDatabase().rawQuery(
				"select recording_name, recording_file_path, audio_format, recording_note, length, start_time from table_recordings", null);
	}

	/**
	 * Turns the mmsscc LCD text into milliseconds. For example, "012345" gives 01*60000 + 2345*10
	 * = 83450, because the last four digits are seconds and centiseconds taken together as
	 * centiseconds.
	 */
	private int lcdMs(DicMainView main) {
		String lcd = DicHost.lcd(main);
		return Integer.parseInt(lcd.substring(0, 2)) * 60000 + Integer.parseInt(lcd.substring(2)) * 10;
	}

	/**
	 * Writes the AudioFormat preference the app reads at launch, so it must be called before
	 * host.ready. Here 10 gives a .3gp take and 11 a .wav take, matching the audio_format stored
	 * in the row.
	 */
	private void setFormat(int format) {
		app.getSharedPreferences("DictSettings", Context.MODE_PRIVATE).edit().putInt("AudioFormat", format).commit();
	}

	@Test
	public void aTakeIsRecordedAndSavedWithItsRow() throws Exception {
		DicMainView main = host.ready();
		// Starting a take points the 3GP encoder at the temp file and posts exactly one
		// notification.
		DicHost.tap(main, R.id.ButtonRecId);
		assertEquals(DicConst.OUTPUT_TEMP_FILE, host.encoder().getOutputPath());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		View rec = main.findViewById(R.id.RecId);
		int blink = rec.getVisibility();
		DicHost.idle(500);
		// The REC indicator blinks, so its visibility after 500 ms differs from the value sampled
		// just before.
		assertTrue(rec.getVisibility() != blink);
		// Writes the bytes the encoder would produce, three frame bytes in a 3GP box, into the
		// temp file before the take is stopped.
		host.encode(new byte[] { 1, 2, 3 });

		// Play while recording stops the take and opens the save dialog with the next default
		// name.
		DicHost.tap(main, R.id.ButtonPlayId);
		Dialog save = ShadowDialog.getLatestDialog();
		assertEquals("Recording1", DicHost.saveField().getText().toString());
		DicHost.saveField().setText("");
		// An empty name is refused with the SaveFileErr toast, and the dialog stays open so the
		// name can be corrected.
		DicHost.tap(main, R.id.DialogSave_B1Id);
		assertEquals(main.getString(R.string.SaveFileErr), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isShowing());
		DicHost.saveField().setText("First");
		DicHost.tap(main, R.id.DialogSave_B1Id);
		assertFalse(save.isShowing());

		File saved = new File(root, "First.3gp");
		assertTrue(saved.exists());
		// Saving moves the temp file into root under the typed name plus .3gp, so no temp file is
		// left behind.
		assertFalse(new File(DicConst.OUTPUT_TEMP_FILE).exists());
		Cursor row = rows();
		assertTrue(row.moveToFirst());
		assertEquals("First", row.getString(0));
		assertEquals(saved.getPath(), row.getString(1));
		assertEquals(10, row.getInt(2));
		// The note holds a Start line and a Stop line, each made of two tokens with no spaces in
		// them.
		assertTrue(row.getString(3).matches("Start: \\S+ \\S+\nStop: \\S+ \\S+"));
		assertTrue(row.getLong(4) > 0);

		DicHost.tap(main, R.id.ButtonRecId);
		host.encode(new byte[] { 4 });
		DicHost.tap(main, R.id.ButtonPlayId);
		assertEquals("Recording2", DicHost.saveField().getText().toString());
		DicHost.saveField().setText("First");
		DicHost.tap(main, R.id.DialogSave_B1Id);
		// Reusing an existing name keeps the dialog open. B2 then drops the take: the temp file is
		// removed and no second row is written.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		DicHost.tap(main, R.id.DialogSave_B2Id);
		assertFalse(new File(DicConst.OUTPUT_TEMP_FILE).exists());
		assertEquals(1, rows().getCount());
	}

	@Test
	public void pausedPartsAreJoinedIntoOneAmrFile() throws Exception {
		// With a zone offset of hours, the start_time check at the end holds only if start_time is
		// stored as epoch milliseconds and not shifted to local time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		DicMainView main = host.ready();
		long started = System.currentTimeMillis();
		DicHost.tap(main, R.id.ButtonRecId);
		host.encode(new byte[] { 1, 2 });
		// A real sleep is needed because the LCD follows the wall clock; idle then lets the
		// display timer run so the screen catches up.
		Thread.sleep(1100);
		DicHost.idle(200);
		assertTrue(lcdMs(main) >= 1000);
		assertEquals("00", DicHost.lcd(main).substring(0, 2));
		DicHost.tap(main, R.id.ButtonPauseId);
		assertEquals(View.VISIBLE, main.findViewById(R.id.PauseId).getVisibility());
		int frozen = lcdMs(main);
		Thread.sleep(1000);
		DicHost.idle(200);
		// While paused, the LCD stays frozen even though another real second has passed.
		assertEquals(frozen, lcdMs(main));

		DicHost.tap(main, R.id.ButtonPauseId);
		host.encode(new byte[] { 3, 4, 5 });
		DicHost.idle(200);
		int resumed = lcdMs(main) - frozen;
		// After resuming, the LCD continues from the frozen value and does not jump by the length
		// of the pause, so it gains less than 900 ms.
		assertTrue(resumed >= 0 && resumed < 900);
		DicHost.tap(main, R.id.ButtonPauseId);
		Thread.sleep(5);
		// Back is pressed while paused, and the take can still be stopped and saved afterwards.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		DicHost.idle(100);
		host.encode(new byte[] { 6 });
		// The last part's modification time is pushed two seconds past the earlier parts', and the
		// joined file is expected to end with that part's frame.
		new File(host.encoder().getOutputPath()).setLastModified(System.currentTimeMillis() + 2000);
		DicHost.tap(main, R.id.ButtonPlayId);
		DicHost.saveField().setText("Joined");
		DicHost.tap(main, R.id.DialogSave_B1Id);

		// Each 3GP part loses its ftyp and mdat boxes. Their frames are joined in recording order
		// after the AMR file header.
		assertArrayEquals(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4, 5, 6 },
				Files.readAllBytes(new File(root, "Joined.3gp").toPath()));
		// Joining leaves the temp folder that held the paused parts empty.
		assertEquals(0, new File(DicConst.ROOT_DIR_TEMP).list().length);
		Cursor row = rows();
		row.moveToFirst();
		assertTrue(row.getLong(5) - started < 1000);
	}

	@Test
	public void aWavTakeHasItsRiffHeaderAndLength() throws Exception {
		setFormat(11);
		// The source fills every read with a byte counter that wraps at 256, so a stored byte
		// shows how far reading had gone when it was taken.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			byte next = 0;
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i < sizeInBytes; i++) audioData[offsetInBytes + i] = next++;
				return sizeInBytes;
			}
		});
		DicMainView main = host.ready();
		DicHost.tap(main, R.id.ButtonRecId);
		AudioRecord mic = ReflectionHelpers.getField(host.mService.get(), "mAudioRecorder");
		AudioRecord.OnRecordPositionUpdateListener period = ReflectionHelpers.getField(host.mService.get(), "updateListener");
		// Five notifications, each taken to write one mBuffer of samples.
		for (int i = 0; i < 5; i++) period.onPeriodicNotification(mic);
		int buffer = ((byte[]) ReflectionHelpers.getField(host.mService.get(), "mBuffer")).length;
		DicHost.tap(main, R.id.ButtonPlayId);
		DicHost.saveField().setText("Voice");
		DicHost.tap(main, R.id.DialogSave_B1Id);

		byte[] wav = Files.readAllBytes(new File(root, "Voice.wav").toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		int data = wav.length - 44;
		assertEquals(5 * buffer, data);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// The header is the 44-byte RIFF form. Its chunk size is the 36 header bytes after this
		// field plus the data.
		assertEquals(36 + data, header.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
		assertEquals(16, header.getInt(16));
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(16000, header.getInt(24));
		// The byte rate is 16000 samples/s × 1 channel × 2 bytes = 32000, and the block align is
		// 2.
		assertEquals(32000, header.getInt(28));
		assertEquals(2, header.getShort(32));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
		assertEquals(data, header.getInt(40));
		// The first stored byte equals the buffer length mod 256, so the counter had already moved
		// by one buffer's length (mod 256) before the first written sample was read.
		assertEquals((byte) buffer, wav[44]);
		Cursor row = rows();
		row.moveToFirst();
		assertEquals(11, row.getInt(2));
		// At 32000 bytes per second, data/32 is the length in milliseconds. For example, 32000
		// data bytes give 1000.
		assertEquals(data / 32, row.getLong(4));
	}

	@Test
	public void theSizeLimitOpensTheLimitDialogThenTheSaveDialog() throws Exception {
		DicMainView main = host.ready();
		DicHost.tap(main, R.id.ButtonRecId);
		// A 3GP take is capped at 200 000 bytes through the encoder.
		assertEquals(200 * 1000, host.encoder().getMaxFileSize());
		// Simulates the encoder reporting that the cap was reached. The engine answers with
		// DialogLimit, and that dialog's B1 leads on to DialogSave.
		host.encoder().getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
		DicHost.idle(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLimit);
		DicHost.tap(main, R.id.DialogLimit_ButtonB1Id);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSave);
	}

	@Test
	public void aWavTakeStopsAtItsSizeOrOnAWriteError() throws Exception {
		setFormat(11);
		DicMainView main = host.ready();
		DicHost.tap(main, R.id.ButtonRecId);
		AudioRecord mic = ReflectionHelpers.getField(host.mService.get(), "mAudioRecorder");
		AudioRecord.OnRecordPositionUpdateListener period = ReflectionHelpers.getField(host.mService.get(), "updateListener");
		int bytes = 0;
		// Feeds buffers until the engine leaves the recording state by itself, counting the bytes
		// handed over.
		while (host.mService.get().GetStateServ() == RecorderEngine.REC_STATE_RECORDING) {
			period.onPeriodicNotification(mic);
			bytes += ((byte[]) ReflectionHelpers.getField(host.mService.get(), "mBuffer")).length;
		}
		// A WAV take runs past four million bytes before the size limit stops it and shows
		// DialogLimit.
		assertTrue(bytes > 4 * 1000 * 1000);
		DicHost.idle(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLimit);
		assertEquals(RecorderEngine.REC_STATE_STOPPED, host.mService.get().GetStateServ());
		DicHost.tap(main, R.id.DialogLimit_ButtonB1Id);
		// B2 in the save dialog discards the stopped take, so a new one can start.
		DicHost.tap(main, R.id.DialogSave_B2Id);

		DicHost.tap(main, R.id.ButtonRecId);
		((RandomAccessFile) ReflectionHelpers.getField(host.mService.get(), "fWriter")).close();
		period.onPeriodicNotification((AudioRecord) ReflectionHelpers.getField(host.mService.get(), "mAudioRecorder"));
		DicHost.idle(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLimitSDCard);
		DicHost.tap(main, R.id.DialogLimit_ButtonB1Id);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSave);
	}

	@Test
	public void theHeadsetButtonStartsPausesAndResumes() {
		DicMainView main = host.ready();
		RecorderEngine engine = host.mService.get();
		headsetKey();
		// Each headset-hook press moves the engine along: stopped to recording, then to paused,
		// then back to recording.
		assertEquals(RecorderEngine.REC_STATE_RECORDING, engine.GetStateServ());
		headsetKey();
		assertEquals(RecorderEngine.REC_STATE_PAUSE, engine.GetStateServ());
		headsetKey();
		assertEquals(RecorderEngine.REC_STATE_RECORDING, engine.GetStateServ());
	}

	private void headsetKey() {
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
		key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		// An ordered broadcast, as the system sends media-button events. idle lets the receiver
		// and the engine act on it.
		app.sendOrderedBroadcast(key, null);
		DicHost.idle(200);
	}

	@Test
	public void leavingStoresTheSettingsAndStopsTheServiceUnlessATakeRuns() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		DicMainView main = host.ready();
		// Launching sets the music volume to 90% of its maximum, using integer division. For
		// example, a maximum of 15 gives 13.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 90 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.take(main, "Recording1", new byte[] { 1 });
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		DicHost.idle(700);
		assertFalse(main.isFinishing());
		DicHost.idle(50);
		// Back does not finish at once: the activity is still open after 700 ms and finishing
		// after 750 ms.
		assertTrue(main.isFinishing());
		host.mActivity.pause().stop().destroy();
		// Destroying the activity puts back the volume the user had before launch.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		DicAppSettings stored = new DicAppSettings(app);
		stored.Internalize();
		// After one saved take, the stored index is 2, the number for the next default name.
		assertEquals(2, stored.mIdxMax);
		// With no take running, leaving also stops the service.
		assertNotNull(shadowOf(app).getNextStoppedService());

		main = host.ready();
		DicHost.tap(main, R.id.ButtonRecId);
		host.mActivity.pause().stop().destroy();
		// With a take running, destroying the activity leaves the service going.
		assertNull(shadowOf(app).getNextStoppedService());
		// A start command with a null intent, as the system sends when it restarts a sticky
		// service.
		host.mService.get().onStartCommand(null, 0, 3);
		main = host.launch();
		assertTrue(main.findViewById(R.id.ButtonPauseId).isEnabled());
		// The relaunched view picks up the running take: Pause is enabled, Settings is disabled,
		// and the LCD keeps counting.
		assertFalse(main.findViewById(R.id.ButtonSettingsId).isEnabled());
		Thread.sleep(1100);
		DicHost.idle(200);
		// Any LCD text starting with "0001" compares above "0001", so this holds once at least one
		// second is shown.
		assertTrue(DicHost.lcd(main).compareTo("0001") > 0);
	}
}
