/*
 * Each test starts from setUp: one frame drawn, then the straight piece lying at column 3, row 5.
 * frames calls onDraw directly, touch taps a cell's centre, and fill puts units with no joins into
 * a row. The tests check falls, touches, landings, line clears, the game-over fill and the piece
 * table.
 */
package com.solvevex.bagleyd.tetris;

import static com.solvevex.bagleyd.tetris.PolyominoImage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solvevex.bagleyd.display.ShadowDisplaySurface.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The game through GameView on a 200 x 400 view: units of 20 pixels, the field at 0, 0.
@RunWith(RobolectricTestRunner.class)
public class ThingViewTest {
	private GameView view;
	private ThingView thing;
	private final Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		view = new GameView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 200, 400);
		for (SurfaceHolder.Callback callback : ((Display) view.getHolder()).getCallbacks()) {
			callback.surfaceChanged(view.getHolder(), 0, 200, 400);
		}
		thing = view.thingView;
		frames(1); // a new piece's first frame does not move it
		// the straight piece, lying, at column 3 and row 5
		for (thing.polyNumber = 0; thing.polyMode.poly[thing.polyNumber].shape[0][3] == 0; thing.polyNumber++) {
		}
		// The empty loop above stops at the first shape with a unit in row 0, column 3; in a 4 by
		// 4 grid only the lying straight piece has one there.
		thing.position.set(3, 5);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.onDraw(new Canvas(bitmap));
		}
	}

	private void touch(int column, int row) throws InterruptedException {
		Thread.sleep(310); // a touch within 300 ms of the last is ignored
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, column * 20 + 10, row * 20 + 10, 0));
	}

	private void fill(int row, int firstColumn, int lastColumn) {
		for (int c = firstColumn; c <= lastColumn; c++) {
			// pmid 0 makes a unit; cid is left as it was.
			thing.field[row][c].pmid = 0;
		}
	}

	@Test
	public void pieceFallsARowAFrame() {
		// setUp's frame used up the new piece's still frame, so both of these frames move it.
		frames(2);
		assertEquals(7, thing.getY());
	}

	@Test
	public void touchesMoveDropAndTurnThePiece() throws Exception {
		// Column 2 is left of the piece at columns 3 to 6, so it moves left; then column 6 is
		// right of it at 2 to 5.
		touch(2, 5);
		assertEquals(2, thing.getX());
		touch(6, 5);
		assertEquals(3, thing.getX());
		// Column 4 is on the piece, so it turns; a unit at shape[3][0] means four rows tall.
		touch(4, 5);
		assertEquals(1, thing.polyMode.poly[thing.polyNumber].shape[3][0]); // standing
		// Row 12, well below the piece, drops it: speed goes up to 10.
		touch(3, 12);
		assertEquals(10, view.speed());
	}

	@Test
	public void pieceLandsWithItsJoinsAndTheNextComes() {
		// At row 19 the next frame cannot fall, so the piece lands in columns 3 to 6. The left end
		// joins only to the right and the inner units on both sides; the next piece starts at row
		// 0 or above.
		thing.position.set(3, 19);
		frames(1);
		assertEquals(RIGHT, thing.field[19][3].pmid);
		assertEquals(LEFT | RIGHT, thing.field[19][4].pmid);
		assertTrue(thing.getY() <= 0);
	}

	@Test
	public void fullRowFlashesForEightFramesThenGoesAndTheRowsAboveFall() {
		// Row 19 now lacks only columns 3 to 6, which the landing piece fills; the unit at row 18,
		// column 0 shows the rows above falling.
		fill(19, 0, 2);
		fill(19, 7, 9);
		fill(18, 0, 0);
		thing.position.set(3, 19);
		frames(2);
		assertEquals(0xff00ffff, bitmap.getPixel(10, 390)); // red, inverted
		// The row is still full after nine frames and gone after the tenth.
		frames(7);
		assertEquals(1, thing.checkLines());
		frames(1);
		assertEquals(0, thing.checkLines());
		assertEquals(0, thing.field[19][0].pmid);
		// The unit from row 18 fell into row 19, and -1 marks the emptied cell.
		assertEquals(-1, thing.field[18][0].pmid);
	}

	@Test
	public void overlappingNewPieceEndsTheGameAndTheFillStarts() {
		// Columns 1 to 9 are filled in every row, including under the piece, so the game ends
		// within two frames.
		for (int r = 0; r < 20; r++) {
			fill(r, 1, 9);
		}
		frames(2);
		// The game-over fill runs at speed 10 from row 19, filling its empty column 0.
		assertEquals(10, view.speed());
		assertEquals(0, thing.field[19][0].pmid);
		int colour = thing.field[19][0].cid;
		// Twenty frames later a new pass has begun in the next colour.
		frames(20);
		assertNotEquals(colour, thing.field[19][0].cid);
	}

	@Test
	public void wallsFloorAndUnitsBlockMovesAndTurns() {
		// On the floor row at columns 0 to 3, with a unit at column 4, the wall, the floor and the
		// unit block every move.
		thing.position.set(0, 19);
		thing.field[19][4].pmid = 0;
		assertFalse(thing.move(-1, 0) || thing.move(0, 1) || thing.move(1, 0));
		int lying = thing.polyNumber;
		// Standing would need rows 19 to 22, below the floor, so the piece stays lying.
		thing.rotate();
		assertEquals(lying, thing.polyNumber);
		thing.position.set(9, 5); // standing there, it can't turn back
		thing.polyNumber = thing.polyMode.poly[lying].rotation;
		thing.rotate();
		assertNotEquals(lying, thing.polyNumber);
	}

	@Test
	public void sizeFourHoldsSevenPiecesInNineteenPositionsThatFourTurnsGiveBack() {
		Poly[] poly = thing.polyMode.poly;
		int positions = 0;
		for (int p = 0; p < poly.length; p++) {
			// Four quarter turns bring every position back.
			assertEquals(p, poly[poly[poly[poly[p].rotation].rotation].rotation].rotation);
			// Only size-4 positions count, so any bonus ones are left out: 19 positions in 7
			// pieces.
			positions += poly[p].size == 4 ? 1 : 0;
		}
		assertEquals(19, positions);
		assertEquals(7, thing.polyMode.mode[0].number[0][0]);
	}
}
