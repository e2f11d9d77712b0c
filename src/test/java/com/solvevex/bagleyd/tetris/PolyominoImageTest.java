/*
 * Checks how a unit's mask leaves edges only on sides without a join mark, and that CHECKUP and
 * CHECKDOWN each clear their own mark.
 */
package com.solvevex.bagleyd.tetris;

import static com.solvevex.bagleyd.tetris.PolyominoImage.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solvevex.bagleyd.util.Colour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolyominoImageTest {
	@Test
	public void unitShowsItsColourWithAnEdgeOnlyWhereItJoinsNothing() {
		PolyominoImage image = new PolyominoImage();
		image.createBitmaps(true, false, 20, new Colour(Color.BLACK));
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Cell (1, 1) of 20-pixel cells spans 20 to 39. With only RIGHT set, the mask is inset 2
		// pixels at the left, top and bottom, so x 20 is background and x 39 is colour.
		image.drawUnit(new Canvas(bitmap), false, RIGHT, 2, 0, 0, 1, 1, 20, 20);
		int colour = colorThings[2].getRGB();
		assertEquals(colour, bitmap.getPixel(30, 30));
		assertEquals(Color.BLACK, bitmap.getPixel(20, 30));
		assertEquals(colour, bitmap.getPixel(39, 30));
	}

	@Test
	public void checkUpAndCheckDownClearOnlyTheirOwnMark() {
		assertEquals(RIGHT | DOWN | LEFT, CHECKUP(UP | RIGHT | DOWN | LEFT));
		assertEquals(UP | RIGHT | LEFT, CHECKDOWN(UP | RIGHT | DOWN | LEFT));
	}
}
