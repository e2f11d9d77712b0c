/*
 * Starts MainActivity under Robolectric and creates its surface, which sets the game loop going.
 * Each x:y in touches is tapped a second apart. After the given seconds it destroys the surface
 * and saves the last frame to target/play.png. The test reads seconds and touches from system
 * properties, defaulting to 10 seconds and no taps.
 */
package com.solvevex.bagleyd.tetris;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvevex.bagleyd.display.ShadowDisplaySurface.Display;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start run, as the README says.
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		play(Long.getLong("seconds", 10), System.getProperty("touches", ""));
	}

	static GameView play(long seconds, String touches) throws Exception {
		ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
		GameView view = (GameView) content.getChildAt(0);
		Display display = (Display) view.getHolder();
		display.create();
		// end is fixed before the taps, so the taps use up the run; with more taps than seconds
		// the run lasts longer, as the final wait is at least 0.
		long end = System.currentTimeMillis() + 1000 * seconds;
		for (String touch : touches.split(",")) {
			// An empty touches string splits into one empty item, which is skipped.
			if (!touch.isEmpty()) {
				Thread.sleep(1000);
				String[] xy = touch.split(":");
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
						Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
			}
		}
		Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		display.destroy();
		File png = new File("target/play.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			display.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png.getAbsolutePath() + ": " + display.frames + " frames posted");
		return view;
	}
}
