/*
 * Checks the recordings list dialog and what its rows lead to: playback, notes, map, rename, mail,
 * SMS, ringtone, delete and search. setUp empties the card, makes ROOT_DIR and opens the app's
 * database directly, so add can place a file and its row before the app is launched. openList
 * launches the app and opens the list with the Play button. A row's player panel appears after an
 * item click and 800 ms of idling, and the helpers read its views after letting the main looper
 * run.
 */
package com.fenberia.recordoid.dictaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Jobs 6 to 15: the recordings list and what its player row leads to. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsListTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DicHost host;
	private DicMainView main;
	/**
	 * A writable handle shared by add, which inserts rows, and rows, which reads them back.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		DicHost.insertCard();
		new File(DicConst.ROOT_DIR).mkdirs();
		host = new DicHost();
		db = new DicSQLiteOpenHelper(app).getWritableDatabase();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(null);
	}

	/** Puts a recording where the app keeps them: its file under ROOT_DIR and its row. */
	private File add(String name, int format, long start, String note, double latitude) throws Exception {
		// The extension follows the format: 10 gives .3gp, and any other value gives .wav.
		File file = new File(DicConst.ROOT_DIR, name + (format == 10 ? ".3gp" : ".wav"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		ContentValues row = new ContentValues();
		row.put("recording_name", name);
		row.put("recording_file_path", file.getPath());
		row.put("recording_note", note);
		row.put("audio_format", format);
		row.put("latitude", latitude);
		// When latitude is 4096.0 the same value is written to longitude; otherwise longitude is
		// 2.35.
		row.put("longitude", latitude == 4096.0 ? 4096.0 : 2.35);
		row.put("start_time", start);
		row.put("length", 4000L);
		row.put("checked", 0);
		db.insert("table_recordings", null, row);
		// Tells the shadow player that this path lasts 4000 ms with no preparing delay, matching
		// the row's length, so the player row can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		return file;
	}

	/**
	 * With no take running, Play opens the recordings list instead of stopping a recording.
	 */
	private Dialog openList() {
		main = host.ready();
		DicHost.tap(main, R.id.ButtonPlayId);
		return ShadowDialog.getLatestDialog();
	}

	private ListView list(Dialog dialog) {
		ListView list = dialog.findViewById(R.id.RecordListID);
		// Lays out the list's child views so that getChildAt returns rows.
		shadowOf(list).populateItems();
		return list;
	}

	private String line(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter for that position, so it works for rows that
		// were never laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private int arrow(Dialog dialog, int id) {
		ImageView icon = dialog.findViewById(id);
		BitmapDrawable shown = (BitmapDrawable) icon.getDrawable();
		// Gives 0 when the icon shows no bitmap, meaning no sort arrow. Otherwise it gives the
		// drawable resource the bitmap came from.
		return shown == null || shown.getBitmap() == null ? 0 : shadowOf(shown).getCreatedFromResId();
	}

	private View playerRow(Dialog dialog, int position) {
		ListView list = list(dialog);
		list.performItemClick(null, position, 0);
		DicHost.idle(800);
		return dialog.findViewById(R.id.Player_PanelId);
	}

	@Test
	public void theListShowsSortsAndChecksTheRecordings() throws Exception {
		long now = System.currentTimeMillis();
		add("Today", 10, now, "a", 4096.0);
		add("Yesterday", 11, now - 24 * 3600 * 1000L, "b", 4096.0);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		add("Previous", 10, lastYear.getTimeInMillis(), "d", 4096.0);
		long old = new GregorianCalendar(2010, 5, 15, 16, 52).getTimeInMillis();
		// The four rows are newest first in the order added: today, yesterday, a year ago and an
		// older fixed time.
		add("Old", 10, old, "c", 4096.0);
		Dialog dialog = openList();
		ListView list = list(dialog);
		String time = new SimpleDateFormat("HH:mm").format(now);
		assertEquals("Today", line(list, 0, R.id.RowList_Line1Id));
		// Recent rows show Today or Yesterday plus the time; older rows show the full day, month
		// name, year and time.
		assertEquals("Today, " + time, line(list, 0, R.id.RowList_Line2Id));
		assertEquals("3GP", line(list, 0, R.id.RowList_Line4Id));
		assertEquals("Yesterday, " + time, line(list, 1, R.id.RowList_Line2Id));
		assertEquals("WAV", line(list, 1, R.id.RowList_Line4Id));
		assertEquals(new SimpleDateFormat("dd MMMM yyyy, HH:mm", java.util.Locale.ENGLISH).format(lastYear.getTime()), line(list, 2, R.id.RowList_Line2Id));
		assertEquals("15 June 2010, 16:52", line(list, 3, R.id.RowList_Line2Id));
		// By default the list is sorted newest first with a down arrow.
		assertEquals(R.drawable.arrow_down, arrow(dialog, R.id.SortTimeIconId));

		DicHost.tap(main, R.id.SortTimePanelId);
		assertEquals("Old", line(list(dialog), 0, R.id.RowList_Line1Id));
		// Tapping the time header again flips the order to oldest first and shows an up arrow.
		assertEquals(R.drawable.arrow_up, arrow(dialog, R.id.SortTimeIconId));
		DicHost.tap(main, R.id.SortNamePanelId);
		assertEquals("Yesterday", line(list(dialog), 0, R.id.RowList_Line1Id));
		// Sorting by name starts descending, so Yesterday comes before Today, Previous and Old,
		// and the time arrow is cleared.
		assertEquals(R.drawable.arrow_down, arrow(dialog, R.id.SortNameIconId));
		assertEquals(0, arrow(dialog, R.id.SortTimeIconId));
		DicHost.tap(main, R.id.SortNamePanelId);
		assertEquals("Old", line(list(dialog), 0, R.id.RowList_Line1Id));
		assertEquals(R.drawable.arrow_up, arrow(dialog, R.id.SortNameIconId));

		Button delete = dialog.findViewById(R.id.DialogRecords_ButtonB2ID);
		assertEquals("Delete all", delete.getText().toString());
		for (int i = 1; i < 3; i++) ((CheckBox) list(dialog).getChildAt(i).findViewById(R.id.RowList_CheckBoxId)).performClick();
		// The button reads "Delete all" while nothing is checked and "Delete" once any row is
		// checked.
		assertEquals("Delete", delete.getText().toString());
		playerRow(dialog, 1);
		player(dialog, R.id.Player_PanelId).performClick();
		DicHost.idle(800);
		for (int i = 1; i < 3; i++) ((CheckBox) list(dialog).getChildAt(i).findViewById(R.id.RowList_CheckBoxId)).performClick();
		// After a player row was opened and its panel tapped, unchecking the same two rows brings
		// the label back.
		assertEquals("Delete all", delete.getText().toString());
	}

	/** A view of the player row that the list shows now. */
	private View player(Dialog dialog, int id) {
		// Runs pending looper work first, so the panel view the list shows now is the one found.
		DicHost.idle(0);
		return dialog.findViewById(id);
	}

	private String time(Dialog dialog) {
		return ((TextView) player(dialog, R.id.RowList_Line1Id)).getText().toString();
	}

	private int progress(Dialog dialog) {
		return ((ProgressBar) player(dialog, R.id.Player_ProgressBarId)).getProgress();
	}

	@Test
	public void aRecordingPlaysPausesStopsSeeksAndCompletes() throws Exception {
		// The elapsed-time text is checked under a fixed default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		add("Take", 10, System.currentTimeMillis(), "n", 4096.0);
		add("Other", 10, 1000L, "", 4096.0);
		Dialog dialog = openList();
		assertNotNull(playerRow(dialog, 0));

		player(dialog, R.id.Player_ButtonPlayId).performClick();
		DicHost.idle(1100);
		assertEquals("00:00:01", time(dialog));
		// One second of a 4000 ms recording gives 1000 * 100 / 4000 = 25 percent.
		assertEquals(25, progress(dialog));
		player(dialog, R.id.Player_ButtonPlayId).performClick();
		DicHost.idle(1100);
		// The second press pauses, so the time stays at one second.
		assertEquals("00:00:01", time(dialog));
		player(dialog, R.id.Player_ButtonPlayId).performClick();
		DicHost.idle(1000);
		assertEquals("00:00:02", time(dialog));

		player(dialog, R.id.Player_ButtonStopId).performClick();
		// Stop returns both the time and the bar to zero.
		assertEquals("00:00:00", time(dialog));
		assertEquals(0, progress(dialog));
		touchHalf(dialog);
		assertEquals(50, progress(dialog));
		// Touching the middle of the bar seeks to half of 4000 ms, which shows 00:00:02 and 50
		// percent.
		assertEquals("00:00:02", time(dialog));
		player(dialog, R.id.Player_ButtonPlayId).performClick();
		DicHost.idle(2500);
		assertEquals("00:00:04", time(dialog));
		// Playing past the end stops at the duration: four seconds and 100 percent.
		assertEquals(100, progress(dialog));

		playerRow(dialog, 1);
		touchHalf(dialog);
		playerRow(dialog, 0);
		player(dialog, R.id.Player_ButtonPlayId).performClick();
		DicHost.idle(1100);
		// After another row's player was opened and seeked, reopening row 0 plays from the start.
		assertEquals("00:00:01", time(dialog));
	}

	private void touchHalf(Dialog dialog) {
		// Touches the point halfway between the bar's DicConst x bounds. For example, bounds of 20
		// and 220 give 120.
		player(dialog, R.id.Player_ProgressBarId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				DicConst.X_BEGIN_POS + (DicConst.X_END_POS - DicConst.X_BEGIN_POS) / 2, 5, 0));
	}

	private Cursor rows() {
		// Ordered by _id, the rows come back in the order add inserted them.
		return db.rawQuery("select recording_name, recording_file_path, recording_note from table_recordings order by _id", null);
	}

	/** Opens the list, the row's player and, with an option, the edit dialog's option. */
	private void edit(int position, int option) {
		Dialog dialog = openList();
		playerRow(dialog, position);
		player(dialog, R.id.Player_ButtonEditId).performClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.DialogEdit_ListID);
		options.performItemClick(null, option, 0);
		DicHost.idle(100);
	}

	@Test
	public void theNoteIsEditedAndStoredForItsRowOnly() throws Exception {
		add("One", 10, 1000L, "first", 4096.0);
		add("Two", 10, 2000L, "second", 4096.0);
		Dialog dialog = openList();
		// Newest first puts Two at position 0, so position 1 is One.
		playerRow(dialog, 1);
		player(dialog, R.id.Player_ButtonViewNoteId).performClick();
		TextView note = ShadowDialog.getLatestDialog().findViewById(R.id.DialogNote_TextEditId);
		assertTrue(note.getText().toString().startsWith("first"));
		note.setText("changed");
		DicHost.tap(main, R.id.DialogNote_ButtonB2Id);
		Cursor rows = rows();
		rows.moveToFirst();
		// Saving with B2 changes only the opened row's note; the other row keeps its own.
		assertEquals("changed", rows.getString(2));
		rows.moveToNext();
		assertEquals("second", rows.getString(2));
	}

	@Test
	public void theMapShowsTheRecordingsLocation() throws Exception {
		android.content.SharedPreferences.Editor settings = app.getSharedPreferences("DictSettings", 0).edit();
		android.location.Location paris = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		paris.setLatitude(48.8566);
		paris.setLongitude(2.35);
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, paris);
		main = host.ready();
		settings.putBoolean("AddLocation", true).commit();
		// AddLocation is switched on only while the first take is saved, so only that take gets a
		// position.
		host.take(main, "Paris", new byte[] { 1 });
		settings.putBoolean("AddLocation", false).commit();
		host.take(main, "Nowhere", new byte[] { 2 });
		DicHost.tap(main, R.id.ButtonPlayId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Newest first puts the take without a location at 0 and the located one at 1.
		playerRow(dialog, 1);
		player(dialog, R.id.Player_ButtonShowLocationId).performClick();
		Intent shown = shadowOf(app).getNextStartedActivity();
		DicLocationView map = org.robolectric.Robolectric.buildActivity(DicLocationView.class, shown).setup().get();
		com.google.android.maps.MapView view = map.findViewById(R.id.MapViewId);
		assertEquals(1, view.getOverlays().size());
		DicItemizedOverlay markers = (DicItemizedOverlay) view.getOverlays().get(0);
		assertEquals(1, markers.size());
		// The marker and the map centre hold the position in micro-degrees: 48.8566 × 1 000 000 =
		// 48856600.
		assertEquals(48856600, markers.getItem(0).getPoint().getLatitudeE6());
		assertEquals(2350000, markers.getItem(0).getPoint().getLongitudeE6());
		assertEquals(48856600, view.getMapCenter().getLatitudeE6());
		assertEquals(12, view.getZoomLevel());

		playerRow(dialog, 0);
		player(dialog, R.id.Player_ButtonShowLocationId).performClick();
		// A row without a location gives the ShowLocationErr toast and starts no activity.
		assertEquals(main.getString(R.string.ShowLocationErr), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aRecordingIsRenamedOnDiskAndInItsRow() throws Exception {
		add("Taken", 11, 1000L, "", 4096.0);
		File old = add("Old", 11, 2000L, "", 4096.0);
		// Position 0 is Old, the newer row, and its name is offered for editing.
		edit(0, 0);
		TextView name = DicHost.saveField();
		assertEquals("Old", name.getText().toString());
		name.setText("Taken");
		DicHost.tap(main, R.id.DialogSave_B1Id);
		assertEquals(main.getString(R.string.SaveFileErr), ShadowToast.getTextOfLatestToast());
		// A name already in use is refused with SaveFileErr, and the file stays as it was.
		assertTrue(old.exists());
		name.setText("New");
		DicHost.tap(main, R.id.DialogSave_B1Id);
		File renamed = new File(DicConst.ROOT_DIR, "New.wav");
		assertTrue(renamed.exists());
		assertFalse(old.exists());
		Cursor rows = rows();
		rows.moveToLast();
		assertEquals("New", rows.getString(0));
		// The rename keeps the .wav extension and updates both the row's name and its path.
		assertEquals(renamed.getPath(), rows.getString(1));
	}

	@Test
	public void aRecordingIsSentByEmailWithItsFile() throws Exception {
		File file = add("Mail", 11, 1000L, "the note", 4096.0);
		edit(0, 2);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("my@email.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(main.getString(R.string.MailSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.MailTxt) + "\nthe note", send.getStringExtra(Intent.EXTRA_TEXT));
		// The file is attached by a file: URI of its path, with the audio/wav type for a format 11
		// recording.
		assertEquals("file://" + file.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("audio/wav", send.getType());

		file.delete();
		// Deleting the file and then closing the list with B1 makes the next mail attempt find no
		// file, so it shows MailSendRecordErr and starts nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogRecords_ButtonB1ID).performClick();
		edit(0, 2);
		assertEquals(main.getString(R.string.MailSendRecordErr), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNoteIsSentBySmsInParts() throws Exception {
		StringBuilder note = new StringBuilder();
		// Fifty numbered words make a note longer than one SMS, so divideMessage gives several
		// parts.
		for (int i = 0; i < 50; i++) note.append("word").append(i).append(' ');
		add("Sms", 10, 1000L, note.toString(), 4096.0);
		add("Short", 10, 2000L, "short note", 4096.0);
		// Registers an isms service whose proxy returns 1 from int methods, false from boolean
		// methods and a new Binder from any other method, so SmsManager has a service to call.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false
						: new android.os.Binder()));
		// Newest first puts Short at 0, so position 1 is the long note.
		edit(1, 3);
		TextView number = ShadowDialog.getLatestDialog().findViewById(R.id.DialogSendSMS_EditTextId);
		assertEquals("000000000", number.getText().toString());
		number.setText("5551234");
		DicHost.tap(main, R.id.DialogSendSMS_B1Id);
		org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
		java.util.ArrayList<String> parts = android.telephony.SmsManager.getDefault().divideMessage(note.toString());
		assertTrue(parts.size() > 1);
		// The last text sent equals the last part of divideMessage, so the note went out split
		// into parts.
		assertEquals(parts.get(parts.size() - 1), sms.getLastSentTextMessageParams().getText());
		assertEquals(main.getString(R.string.SMSSendRecordSucc) + " 5551234", ShadowToast.getTextOfLatestToast());

		edit(1, 3);
		ShadowDialog.getLatestDialog().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		// Backing out of the SMS dialog sends nothing: the last message sent is unchanged.
		assertEquals(parts.get(parts.size() - 1), sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void aRecordingBecomesTheRingtone() throws Exception {
		File ring = add("Ring", 10, 1000L, "", 4096.0);
		// Registers MediaStoreRow under the media authority, so the app's insert reaches it.
		MediaStoreRow mediaStore = org.robolectric.Robolectric.setupContentProvider(MediaStoreRow.class, "media");
		edit(0, 1);
		assertTrue(new File(DicConst.RINGTONE_FILE_3GP).exists());
		assertEquals(DicConst.RINGTONE_FILE_3GP, mediaStore.row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(mediaStore.row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The ringtone setting holds the URI that insert returned, which is the media content URI
		// for the path plus "/1".
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(DicConst.RINGTONE_FILE_3GP) + "/1",
				Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
		assertEquals(main.getString(R.string.SetRingtoneSucc), ShadowToast.getTextOfLatestToast());

		ring.delete();
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogRecords_ButtonB1ID).performClick();
		edit(0, 1);
		assertEquals(main.getString(R.string.SetRingtoneErr), ShadowToast.getTextOfLatestToast());
		// When the source file is missing, the app shows SetRingtoneErr, and the earlier
		// three-byte ringtone copy is left as it was.
		assertEquals(3, new File(DicConst.RINGTONE_FILE_3GP).length());
	}

	@Test
	public void recordingsAreDeletedOneCheckedOrAll() throws Exception {
		File one = add("One", 10, 3000L, "", 4096.0);
		File two = add("Two", 10, 2000L, "", 4096.0);
		File three = add("Three", 11, 1000L, "", 4096.0);
		File stray = new File(DicConst.ROOT_DIR, "stray.amr");
		stray.createNewFile();
		Dialog dialog = openList();
		Button delete = dialog.findViewById(R.id.DialogRecords_ButtonB2ID);
		ListView list = list(dialog);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.RowList_CheckBoxId)).performClick();
		playerRow(dialog, 0);
		player(dialog, R.id.Player_ButtonDeleteId).performClick();
		DicHost.tap(main, R.id.DialogDelete_ButtonB2Id);
		assertFalse(one.exists());
		assertEquals(2, rows().getCount());
		// Deleting the checked row through its player removes it, so nothing is checked and the
		// label returns to "Delete all".
		assertEquals("Delete all", delete.getText().toString());

		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.RowList_CheckBoxId)).performClick();
		DicHost.tap(main, R.id.DialogRecords_ButtonB2ID);
		DicHost.tap(main, R.id.DialogDelete_ButtonB2Id);
		assertFalse(three.exists());
		assertTrue(two.exists());
		assertEquals(1, rows().getCount());
		assertEquals("Delete all", delete.getText().toString());

		DicHost.tap(main, R.id.DialogRecords_ButtonB1ID);
		DicHost.tap(main, R.id.ButtonPlayId);
		DicHost.tap(main, R.id.DialogRecords_ButtonB2ID);
		DicHost.tap(main, R.id.DialogDelete_ButtonB2Id);
		assertFalse(two.exists());
		// Delete all with nothing checked also removes a file in ROOT_DIR that has no row.
		assertFalse(stray.exists());
		assertEquals(0, rows().getCount());
		DicHost.tap(main, R.id.DialogRecords_ButtonB1ID);
		DicHost.tap(main, R.id.ButtonRecId);
		DicHost.tap(main, R.id.ButtonPlayId);
		// Once every recording is gone, the next take's default name starts again at Recording1.
		assertEquals("Recording1", DicHost.saveField().getText().toString());
	}

	private int search(String text, int year, int month, int day) {
		Dialog search = ShadowDialog.getLatestDialog();
		((TextView) search.findViewById(R.id.DialogSearch_EditTextId)).setText(text);
		((CheckBox) search.findViewById(R.id.DialogSearch_CheckBoxId)).setChecked(year > 0);
		// DatePicker months start at 0, so month 2 is the third month.
		if (year > 0) ((android.widget.DatePicker) search.findViewById(R.id.DialogSearch_DateId)).updateDate(year, month, day);
		DicHost.tap(main, R.id.DialogSearch_ButtonB1Id);
		// The search button replaces the dialog, so the count comes from the latest one.
		return list(ShadowDialog.getLatestDialog()).getAdapter().getCount();
	}

	@Test
	public void recordingsAreFoundByTextDateOrBoth() throws Exception {
		add("Meeting", 10, new GregorianCalendar(2026, 2, 5, 10, 0).getTimeInMillis(), "budget", 4096.0);
		add("Lecture", 10, new GregorianCalendar(2026, 2, 6, 10, 0).getTimeInMillis(), "physics", 4096.0);
		add("Memo", 10, new GregorianCalendar(2026, 2, 7, 10, 0).getTimeInMillis(), "shopping", 4096.0);
		main = host.ready();
		main.onKeyDown(android.view.KeyEvent.KEYCODE_SEARCH, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_SEARCH));
		// The text matches part of a note, so "physic" finds only the row whose note is physics.
		assertEquals(1, search("physic", 0, 0, 0));
		Dialog results = ShadowDialog.getLatestDialog();
		assertEquals("Lecture", line(list(results), 0, R.id.RowList_Line1Id));
		assertEquals(main.getString(R.string.SearchTextBig2), ((TextView) results.findViewById(R.id.Search_TextBigId)).getText().toString());

		// With results showing, the SearchId view brings back the full list of three; the next tap
		// opens the search dialog again.
		results.findViewById(R.id.SearchId).performClick();
		DicHost.idle(1000);
		assertEquals(3, list(results).getAdapter().getCount());
		assertEquals(main.getString(R.string.SearchTextBig1), ((TextView) results.findViewById(R.id.Search_TextBigId)).getText().toString());

		results.findViewById(R.id.SearchId).performClick();
		DicHost.idle(1000);
		android.widget.AutoCompleteTextView text = ShadowDialog.getLatestDialog().findViewById(R.id.DialogSearch_EditTextId);
		text.setText("Me");
		// Suggestions are filled in off the main thread, so the loop polls for up to 100 × 20 ms =
		// 2 s.
		for (int i = 0; i < 100 && text.getAdapter().getCount() < 2; i++) {
			Thread.sleep(20);
			DicHost.idle(0);
		}
		assertEquals(2, text.getAdapter().getCount());
		assertEquals("Meeting", text.getAdapter().getItem(1));
		assertEquals(1, search("", 2026, 2, 7));
		assertEquals("Memo", line(list(ShadowDialog.getLatestDialog()), 0, R.id.RowList_Line1Id));
		DicHost.tap(main, R.id.SearchId);
		DicHost.idle(1000);
		DicHost.tap(main, R.id.SearchId);
		DicHost.idle(1000);
		// Text and date together must both match: Meeting matches the text but not the day, so
		// only Memo is found.
		assertEquals(1, search("Me", 2026, 2, 7));
	}

	/** The device's media store, holding the one row that is inserted. */
	public static class MediaStoreRow extends android.content.ContentProvider {
		ContentValues row;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			row = values;
			// Every insert answers with the given URI plus "/1", whatever was inserted.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			// The type comes from the MIME value of the stored row.
			return row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}
	}
}
