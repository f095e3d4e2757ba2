/*
 * Drives the app under Robolectric through four flows. It edits the settings dialog and checks
 * what is saved or dropped, mails a saved take to a local GreenMail SMTP server, records and saves
 * from the home-screen widget through the widget and recorder services, and imports a records.dat
 * file on first start. Before each test, setUp inserts the card and creates DicConst.ROOT_DIR, and
 * each test gets a fresh DicHost. Results are read back through DicAppSettings.Internalize, shared
 * preferences, the recordings table and the files under ROOT_DIR.
 */
package com.fenberia.recordoid.dictaphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/** Jobs 16, 17, 18 and 21: settings, e-mail backup, the home-screen widget and the import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupWidgetImportTest {
	/**
	 * The Robolectric application; its shadow records started activities and services in order,
	 * which several tests read back one by one.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private DicHost host;

	/**
	 * Runs before each test: the card is inserted and ROOT_DIR created before DicHost is built, so
	 * a test can place files there (the import file) before the host starts.
	 */
	@Before
	public void setUp() {
		DicHost.insertCard();
		new File(DicConst.ROOT_DIR).mkdirs();
		host = new DicHost();
	}

	/**
	 * Returns the text shown by the dialog's TextView with that id; the cast throws
	 * ClassCastException if the id names another view type.
	 */
	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreChangedSavedOrDropped() {
		// host.ready returns the main view to drive; the menu key opens the settings dialog, which
		// is then fetched as the latest dialog.
		DicMainView main = host.ready();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings instanceof DialogSettings);
		assertEquals("Recordoid Dictaphone Lite 1.0", text(settings, R.id.DialogSettings_VersionNoteId));
		// One increment moves 200KB to 300KB, shown as about 3 minutes. The second increment
		// leaves the value alone but hides settings behind DialogCapacity, whose B1 button brings
		// settings back with 300KB kept.
		assertEquals("200KB", text(settings, R.id.DialogSettings_CapacityValID));
		settings.findViewById(R.id.DialogSettings_CapacityIncID).performClick();
		assertEquals("300KB", text(settings, R.id.DialogSettings_CapacityValID));
		assertEquals("(3 min)", text(settings, R.id.DialogSettings_CapacityTimeID));
		settings.findViewById(R.id.DialogSettings_CapacityIncID).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCapacity);
		assertFalse(settings.isShowing());
		DicHost.tap(main, R.id.DialogCapacity_ButtonB1Id);
		assertTrue(settings.isShowing());
		assertEquals("300KB", text(settings, R.id.DialogSettings_CapacityValID));

		// Choosing WAV changes the shown size from 300KB to 6MB, while the capacity index saved
		// below stays 2.
		settings.findViewById(R.id.DialogSettings_Format_WAV).performClick();
		assertEquals("6MB", text(settings, R.id.DialogSettings_CapacityValID));
		// With GPS disabled, ticking location opens the security settings screen, yet the box is
		// still saved as true.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		settings.findViewById(R.id.DialogSettings_CheckBoxLocationId).performClick();
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		settings.findViewById(R.id.DialogSettings_CheckBoxSoundEffectsId).performClick();
		settings.findViewById(R.id.DialogSettings_CheckBoxVisualEffectsId).performClick();
		// A touch halfway between X_BEGIN_POS and X_END_POS sets speaker volume 50. This is also
		// applied to the music stream as max × 50 / 100 in integer arithmetic, for example 7 for a
		// maximum of 15.
		settings.findViewById(R.id.DialogSettings_ProgressBarId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				DicConst.X_BEGIN_POS + (DicConst.X_END_POS - DicConst.X_BEGIN_POS) / 2, 5, 0));
		((TextView) settings.findViewById(R.id.DialogSettings_DefaultEmailId)).setText("me@home.example");
		((TextView) settings.findViewById(R.id.DialogSettings_DefaultPhoneNumberId)).setText("5550000");
		// The backup login and password fields stay disabled until the backup box is ticked.
		assertFalse(settings.findViewById(R.id.DialogSettings_BackupLoginId).isEnabled());
		settings.findViewById(R.id.DialogSettings_BackupId).performClick();
		assertTrue(settings.findViewById(R.id.DialogSettings_BackupPasswordId).isEnabled());
		((TextView) settings.findViewById(R.id.DialogSettings_BackupLoginId)).setText("login");
		// B1 saves. A fresh DicAppSettings then reloads from storage, so the asserts check
		// persisted values and not the dialog's. The format 11 expected here is the same code the
		// import test expects for a .wav file.
		DicHost.tap(main, R.id.DialogSettings_B1Id);

		DicAppSettings stored = new DicAppSettings(app);
		stored.Internalize();
		assertEquals(2, stored.mCapacityIdx);
		assertEquals(11, stored.mRecAudioFormat);
		assertTrue(stored.mAddLocation);
		assertFalse(stored.mEnableSoundEffects);
		assertFalse(stored.mEnableVisualEffects);
		assertEquals(50, stored.mSpeakerVolume);
		assertEquals("me@home.example", stored.mDefaultEmailAddress);
		assertEquals("5550000", stored.mDefaultPhoneNumber);
		assertTrue(stored.mBackupEnabled);
		assertEquals("login", stored.mBackupLogin);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The test keeps using the first dialog reference, so it relies on the same DialogSettings
		// instance being shown again. B2, and then the back key, each drop the edits (3GP, then
		// one decrement), and the main view's settings keep format 11 and index 2.
		DicHost.tap(main, R.id.ButtonSettingsId);
		settings.findViewById(R.id.DialogSettings_Format_3GP).performClick();
		DicHost.tap(main, R.id.DialogSettings_B2Id);
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settings.findViewById(R.id.DialogSettings_CapacityDecID).performClick();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(settings.isShowing());
		DicAppSettings kept = ReflectionHelpers.getField(main, "mAppSettings");
		assertEquals(11, kept.mRecAudioFormat);
		assertEquals(2, kept.mCapacityIdx);

		DicHost.tap(main, R.id.ButtonSettingsId);
		// The clock is advanced one second before the next started activity is read; that activity
		// must be a view intent for an http URL.
		settings.findViewById(R.id.DialogSettings_AboutNotePanelId).performClick();
		DicHost.idle(1000);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertTrue(home.getDataString().startsWith("http://"));
	}

	@Test
	public void aSavedTakeIsMailedWhenBackupIsOn() throws Exception {
		GreenMail gmail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		gmail.start();
		try {
			gmail.setUser("login@gmail.com", "login@gmail.com", "secret");
			System.setProperty("gmail.smtp.host", "127.0.0.1");
			System.setProperty("gmail.smtp.port", Integer.toString(gmail.getSmtp().getPort()));
			System.setProperty("gmail.smtp.ssl", "false");
			// Backup settings are committed to the DictSettings preferences before host.ready, so
			// they exist when the main view starts. Only "login" is stored, and the recipient
			// checked below is that login with @gmail.com added.
			app.getSharedPreferences("DictSettings", Context.MODE_PRIVATE).edit().putBoolean("BackupEnabled", true)
					.putString("BackupLogin", "login").putString("BackupPasswd", "secret").commit();
			DicMainView main = host.ready();
			host.take(main, "Mailed", new byte[] { 7, 8, 9 });
			// Instead of checking at once, the test waits up to 10 seconds for one message to
			// arrive.
			assertTrue(gmail.waitForIncomingEmail(10000, 1));
			MimeMessage mail = gmail.getReceivedMessages()[0];
			assertEquals("Recordoid Dictaphone", mail.getSubject());
			assertEquals("login@gmail.com", mail.getAllRecipients()[0].toString());
			String raw = GreenMailUtil.getWholeMessage(mail);
			// The raw message must have a body starting with "Start: " after the header blank
			// line, an attachment named after the take, and the saved file's bytes in Base64.
			assertTrue(raw.contains("\r\n\r\nStart: "));
			assertTrue(raw.contains("filename=Mailed.3gp"));
			assertTrue(raw.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(DicConst.ROOT_DIR, "Mailed.3gp").toPath()))));

			// Backup is switched off on the main view's live settings object. After a second take
			// and 500 ms of waiting, the server must still hold only the first message.
			ReflectionHelpers.<DicAppSettings>getField(main, "mAppSettings").mBackupEnabled = false;
			host.take(main, "Kept", new byte[] { 1 });
			Thread.sleep(500);
			assertEquals(1, gmail.getReceivedMessages().length);
		} finally {
			gmail.stop();
		}
	}

	/**
	 * Returns the resource id the widget button's current bitmap was created from, so it can be
	 * compared with R.drawable ids.
	 */
	private int widgetButton(ShadowAppWidgetManager widgets, int id) {
		ImageView button = widgets.getViewFor(id).findViewById(R.id.WidgetButtonId);
		return shadowOf((BitmapDrawable) button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theWidgetRecordsAndSavesATake() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(DicWidgetProvider.class, R.layout.widget_layout);
		DicWidgetProvider provider = (DicWidgetProvider) widgets.getAppWidgetProviderFor(id);
		// The ENABLED broadcast must store mEnableWidget true and start a service. That intent is
		// used to build and start DicWidgetService by hand, since Robolectric only records started
		// services.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		DicAppSettings stored = new DicAppSettings(app);
		stored.Internalize();
		assertTrue(stored.mEnableWidget);
		Intent widgetService = shadowOf(app).getNextStartedService();
		ServiceController<DicWidgetService> service = Robolectric.buildService(DicWidgetService.class, widgetService).create().startCommand(0, 1);

		// The widget tap starts a service whose intent builds RecorderEngine. Setting
		// host.mService makes host.encode feed this engine, which must be recording and show the
		// pressed button image.
		widgets.getViewFor(id).findViewById(R.id.WidgetButtonId).performClick();
		Intent tap = shadowOf(app).getNextStartedService();
		ServiceController<RecorderEngine> engine = Robolectric.buildService(RecorderEngine.class, tap).create().startCommand(0, 1);
		host.mService = engine;
		assertEquals(RecorderEngine.REC_STATE_RECORDING, engine.get().GetStateServ());
		assertEquals(R.drawable.widget_button_pressed, widgetButton(widgets, id));
		// The take is written in two chunks, [1,2,3] then [4,5]; between them the temp folder is
		// created and the clock advanced 630000 ms.
		host.encode(new byte[] { 1, 2, 3 });
		new File(DicConst.ROOT_DIR_TEMP).mkdirs();
		DicHost.idle(630000);
		host.encode(new byte[] { 4, 5 });

		app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		DicHost.idle(0);
		widgets.getViewFor(id).findViewById(R.id.WidgetButtonId).performClick();
		// The second tap's intent goes to the same engine with start id 2, after which the button
		// shows its normal image.
		engine.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(R.drawable.widget_button_normal, widgetButton(widgets, id));
		// The saved name starts with Widget_ plus the current time to the minute. The file lies in
		// ROOT_DIR with a .3gp extension, and the note is fixed text.
		String name = "Widget_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date());
		Cursor row = new DicSQLiteOpenHelper(app).getReadableDatabase().rawQuery(
				"select recording_name, recording_file_path, recording_note from table_recordings", null);
		assertTrue(row.moveToFirst());
		assertTrue(row.getString(0).startsWith(name));
		assertTrue(new File(row.getString(1)).exists());
		assertEquals(DicConst.ROOT_DIR + "/" + row.getString(0) + ".3gp", row.getString(1));
		// The file holds the six-byte "#!AMR\n" header followed by 1,2,3,4,5, so both chunks are
		// joined in order.
		assertArrayEquals(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4, 5 }, Files.readAllBytes(new File(row.getString(1)).toPath()));
		assertEquals("Recorded from the widget", row.getString(2));

		// The DISABLED broadcast must clear mEnableWidget and stop a service with the same action
		// as the one started on enable.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		stored.Internalize();
		assertFalse(stored.mEnableWidget);
		assertEquals(widgetService.getAction(), shadowOf(app).getNextStoppedService().getAction());
	}

	@Test
	public void olderRecordsAreImportedOnTheFirstStart() throws Exception {
		// Writes records.dat with DataOutputStream. Two ints, 3 and 2, come first; then each of
		// the two records has a UTF file name, a UTF note, two longs and two doubles.
		File records = new File(DicConst.ROOT_DIR, "records.dat");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(records))) {
			out.writeInt(3);
			out.writeInt(2);
			out.writeUTF("memo.wav");
			out.writeUTF("first note");
			out.writeLong(1000L);
			out.writeLong(2000L);
			out.writeDouble(48.5);
			out.writeDouble(2.25);
			out.writeUTF("talk.3gp");
			out.writeUTF("second note");
			out.writeLong(3000L);
			out.writeLong(4000L);
			out.writeDouble(4096.0);
			out.writeDouble(4096.0);
		}
		// Starting the host must copy both records into table_recordings in file order and delete
		// records.dat.
		host.ready();
		Cursor rows = new DicSQLiteOpenHelper(app).getReadableDatabase().rawQuery("select * from table_recordings order by _id", null);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		// The columns after _id are the name without extension, the full path under ROOT_DIR, the
		// note, a format code, the two doubles and then the two longs. The code follows the
		// extension: 11 for memo.wav and 10 for talk.3gp.
		assertEquals("memo", rows.getString(1));
		assertEquals(DicConst.ROOT_DIR + "/memo.wav", rows.getString(2));
		assertEquals("first note", rows.getString(3));
		assertEquals(11, rows.getInt(4));
		assertEquals(48.5, rows.getDouble(5), 0);
		assertEquals(2.25, rows.getDouble(6), 0);
		assertEquals(1000L, rows.getLong(7));
		assertEquals(2000L, rows.getLong(8));
		rows.moveToNext();
		assertEquals("talk", rows.getString(1));
		assertEquals(10, rows.getInt(4));
		assertFalse(records.exists());
	}
}
