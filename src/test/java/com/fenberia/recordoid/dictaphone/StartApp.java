/*
 * Starts the app through DicHost and lets the looper run 100 ms. It then draws the window's decor
 * view into an ARGB bitmap, writes it as a PNG, and prints the screen size, the state of the
 * record, pause, play and settings buttons, the LCD digits and the REC and PAUSE marks.
 */
package com.fenberia.recordoid.dictaphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app, closes the tape, saves target/start.png and
 * prints what the main view shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		DicHost.insertCard();
		DicHost host = new DicHost();
		DicMainView main = host.ready();
		DicHost.idle(100);

		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; an unmeasured view would give zero, and
		// createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + ", written to target/start.png");
		for (int id : new int[] { R.id.ButtonRecId, R.id.ButtonPauseId, R.id.ButtonPlayId, R.id.ButtonSettingsId }) {
			Button b = main.findViewById(id);
			System.out.println("Button " + b.getText() + ": " + (b.isEnabled() ? "enabled" : "disabled"));
		}
		// An empty DicHost.lcd result is reported as the digits the layout shows, 00:00 00.
		System.out.println("LCD digits " + (DicHost.lcd(main).isEmpty() ? "as laid out (00:00 00)" : DicHost.lcd(main))
				+ ", REC mark " + (main.findViewById(R.id.RecId).getVisibility() == View.VISIBLE ? "on" : "off")
				+ ", PAUSE mark " + (main.findViewById(R.id.PauseId).getVisibility() == View.VISIBLE ? "on" : "off"));
	}
}
