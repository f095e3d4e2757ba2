/*
 * Checks start-up through DicHost.launch. The splash covers the main view until 1500 ms pass, a
 * touch lands or the back key is pressed, and the cassette deck must be clicked to close the tape
 * before recording. setUp inserts the card before each test, and the last test points
 * DicConst.ROOT_DIR below a plain file so that no folder can be made there.
 */
package com.fenberia.recordoid.dictaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 1: the splash, the main view and closing the tape. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		DicHost.insertCard();
	}

	@Test
	public void splashGivesWayToTheMainViewAndTheDeckClosesTheTape() {
		// Right after launch the splash is shown and the main buttons do not exist yet; advancing
		// the clock 1500 ms removes the splash.
		DicMainView main = new DicHost().launch();
		assertNotNull(main.findViewById(R.id.SplashImageID));
		assertNull(main.findViewById(R.id.ButtonRecId));
		DicHost.idle(1500);
		assertNull(main.findViewById(R.id.SplashImageID));

		Button rec = main.findViewById(R.id.ButtonRecId);
		Button pause = main.findViewById(R.id.ButtonPauseId);
		// Record with the tape open only shows the ErrCloseTape toast. Clicking the deck then
		// enables record and leaves pause disabled.
		rec.performClick();
		assertEquals(main.getString(R.string.ErrCloseTape), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.CassetteDeckId).performClick();
		assertTrue(rec.isEnabled());
		assertFalse(pause.isEnabled());
	}

	@Test
	public void aTouchOrBackSkipsTheSplash() {
		DicMainView main = new DicHost().launch();
		// A touch on the splash, or the back key on a second launch, must bring in the main
		// buttons at once, without advancing the clock.
		main.findViewById(R.id.SplashImageID).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(main.findViewById(R.id.ButtonRecId));

		main = new DicHost().launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(main.findViewById(R.id.ButtonRecId));
	}

	@Test
	public void withoutAStorageFolderTheTapeStaysOpen() throws Exception {
		// A file named card sits where a folder is expected, so ROOT_DIR beneath it cannot be
		// created. The deck click then shows ErrSdcardTxt, and pause stays enabled.
		File notAFolder = new File(DicHost.SDCARD, "card");
		DicHost.SDCARD.mkdirs();
		notAFolder.createNewFile();
		DicConst.ROOT_DIR = notAFolder + "/dictaphone";
		DicMainView main = new DicHost().launch();
		DicHost.idle(1500);

		main.findViewById(R.id.CassetteDeckId).performClick();
		assertEquals(main.getString(R.string.ErrSdcardTxt), ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.ButtonPauseId).isEnabled());
	}
}
