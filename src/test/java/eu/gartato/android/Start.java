/*
 * Launches the app through AppHost.launch and prints home's class, title text and duration text.
 * It then draws the window's decor view into an ARGB bitmap and writes it as a PNG to
 * target/home.png. NATIVE graphics mode makes the drawing produce real pixels.
 */
package eu.gartato.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): runs the app from its launcher as Robolectric hosts it,
 * prints what home shows and writes a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws IOException {
		AppHost.prepareDevice();
		Activity home = AppHost.launch().get();
		System.out.println("Home: " + home.getClass().getSimpleName());
		System.out.println("Current title: " + ((TextView) home.findViewById(R.id.titleText)).getText());
		System.out.println("Total time: " + ((TextView) home.findViewById(R.id.aidioDuration)).getText());

		View screen = home.getWindow().getDecorView();
		// createBitmap rejects a width or height of zero, so each side is at least 1 pixel even if
		// the view was never laid out.
		Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// try-with-resources closes the file even if compress throws. PNG is lossless, so the
		// quality value 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/home.png");
	}
}
