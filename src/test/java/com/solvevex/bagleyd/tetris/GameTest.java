/*
 * Runs the real game for three seconds on the display stub. It checks that the loop thread has
 * ended and that frames were posted. It also checks that the last frame shows the white border and
 * more than one unit's worth of non-black pixels in the field.
 */
package com.solvevex.bagleyd.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solvevex.bagleyd.display.ShadowDisplaySurface.Display;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void loopPostsFramesOfTheFieldAndPieceUntilTheSurfaceIsDestroyed() throws Exception {
		GameView view = Play.play(3, "");
		Display display = (Display) view.getHolder();
		assertFalse(view.gameLoopThread.isAlive());
		assertTrue(display.frames >= 2);

		ThingView thing = view.thingView;
		int box = thing.getBoxSize();
		Bitmap frame = display.frame;
		// The pixel just left of the field, halfway down its 20 rows, lies on the border.
		assertEquals(Color.WHITE, frame.getPixel(thing.getOffsetX() - 1, thing.getOffsetY() + 10 * box));
		int[] field = new int[200 * box * box]; // the piece is all that is in it
		frame.getPixels(field, 0, 10 * box, thing.getOffsetX(), thing.getOffsetY(), 10 * box, 20 * box);
		assertTrue(Arrays.stream(field).filter(pixel -> pixel != Color.BLACK).count() > box * box);
		display.create(); // again
		display.destroy();
	}
}
