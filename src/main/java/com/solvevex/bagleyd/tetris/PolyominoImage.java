/*
 * createBitmaps must run before drawUnit, because it makes the sixteen alpha masks, one for each
 * join pattern, and keeps the background colour. drawUnit first fills the cell with that
 * background. It then draws the cell's mask in the unit's colour, so the inset margins the mask
 * leaves show as edges. CHECKUP and CHECKDOWN each clear a single mark.
 */
package com.solvevex.bagleyd.tetris;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solvevex.bagleyd.util.Colour;

/**
 * Draws the units of pieces. A unit's pmid marks its sides that join another unit of its piece; a
 * side that joins nothing shows an edge in the background colour.
 */
public class PolyominoImage {
	static final int UP = 1, RIGHT = 2, DOWN = 4, LEFT = 8; // join marks
	/**
	 * Indexed by cid; fillLines in ThingView wraps at its length.
	 */
	static Colour[] colorThings = {
		new Colour(255, 0, 0), new Colour(0, 255, 0), new Colour(0, 0, 255),
		new Colour(255, 255, 0), new Colour(255, 0, 255), new Colour(0, 255, 255),
		new Colour(255, 128, 0), new Colour(160, 32, 240), new Colour(255, 128, 192)
	};
	private final Bitmap[] bitmaps = new Bitmap[16]; // a mask for each join pattern
	private final Paint paint = new Paint();
	private Colour background;

	static int CHECKUP(int pmid) {
		return pmid & ~UP;
	}

	static int CHECKDOWN(int pmid) {
		return pmid & ~DOWN;
	}

	// joined: no edge between the units of a piece; diagonal: units that touch at a corner join
	void createBitmaps(boolean joined, boolean diagonal, int boxSize, Colour background) {
		this.background = background;
		// A tenth of the box and never under one pixel, so a 20-pixel box has 2-pixel edges.
		int edge = Math.max(1, boxSize / 10);
		for (int m = 0; m < bitmaps.length; m++) {
			bitmaps[m] = Bitmap.createBitmap(boxSize, boxSize, Bitmap.Config.ALPHA_8);
			// Each side is inset by edge unless its mark is set; mask 2 (RIGHT) in a 20 box fills
			// 2 to 20 across and 2 to 18 down.
			new Canvas(bitmaps[m]).drawRect((m & LEFT) != 0 ? 0 : edge, (m & UP) != 0 ? 0 : edge,
					boxSize - ((m & RIGHT) != 0 ? 0 : edge), boxSize - ((m & DOWN) != 0 ? 0 : edge), paint);
		}
	}

	// outline: the unit drawn as its edges alone
	void drawUnit(Canvas canvas, boolean outline, int pmid, int cid,
			int offsetX, int offsetY, int c, int r, int width, int height) {
		drawUnit(canvas, outline, pmid, colorThings[cid], offsetX, offsetY, c, r, width, height);
	}

	void drawUnit(Canvas canvas, boolean outline, int pmid, Colour colour,
			int offsetX, int offsetY, int c, int r, int width, int height) {
		// Clearing first makes the mask's empty margins show the background instead of the cell's
		// old pixels.
		clearUnits(canvas, background, offsetX, offsetY, c, r, width, height);
		paint.setColor(colour.getRGB());
		int x = offsetX + c * width;
		int y = offsetY + r * height;
		// Android draws an ALPHA_8 bitmap in the paint's colour, stretched here to width by
		// height; pmid must be 0 to 15.
		canvas.drawBitmap(bitmaps[pmid], null, new Rect(x, y, x + width, y + height), paint);
	}

	static void clearUnits(Canvas canvas, Colour colour,
			int offsetX, int offsetY, int c, int r, int width, int height) {
		Paint paint = new Paint();
		paint.setColor(colour.getRGB());
		// Cell (c, r) of a grid of width by height cells, counted from the offset.
		int x = offsetX + c * width;
		int y = offsetY + r * height;
		canvas.drawRect(x, y, x + width, y + height, paint);
	}
}
