/*
 * initFill must run first: it builds a 10 by 20 field and grows every shape of size units, plus
 * size - 1 units for bonus. It links each shape to its quarter turn and its mirror, then groups
 * the turns into pieces for the random draw in setNextThing. fits guards every move and turn.
 * putUnit writes a landed piece into field with its join marks. The draw and line methods store
 * the given PolyominoImage before calling FieldView's field methods.
 */
package com.solvevex.bagleyd.tetris;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The falling piece (the thing) in the field. Its shape is a bit mask over a size by size grid (bit
 * y * size + x) that touches the grid's top and left sides.
 */
public class ThingView extends FieldView {
	private final Random random = new Random();
	PolyMode polyMode;

	// a new game: an empty field and the pieces of size units, with bonus ones of size - 1 units
	void initFill(boolean bonus, int size) {
		this.bonus = bonus;
		this.size = size;
		columns = 10;
		rows = 20;
		field = new Field[rows][columns];
		for (Field[] row : field) {
			for (int c = 0; c < columns; c++) {
				row[c] = new Field();
			}
		}
		List<Integer> shapes = grow(size);
		// Shapes at indexes below normal have size units; the bonus shapes come after them.
		int normal = shapes.size();
		if (bonus) {
			shapes.addAll(grow(size - 1));
		}
		int n = shapes.size(), colours = 0;
		polyMode = new PolyMode(1, 2, n, n, size, size);
		Mode mode = polyMode.mode[0];
		for (int p = 0; p < n; p++) {
			Poly poly = polyMode.poly[p];
			int s = shapes.get(p);
			poly.size = Integer.bitCount(s);
			// turn keeps the turned shape against the top and left, as every listed shape is, so
			// indexOf finds it among shapes with the same number of units.
			poly.rotation = shapes.indexOf(turn(s, false));
			poly.reflection = shapes.indexOf(turn(s, true));
			for (int i = 0; i < size * size; i++) {
				poly.shape[i / size][i % size] = s >> i & 1;
				// Ends as the shape's height: a unit in row i / size counts as i / size + 1.
				poly.startHeight[0] = Math.max(poly.startHeight[0], (s >> i & 1) * (i / size + 1));
			}
			// the first of a piece's quarter turns starts it and gives the colour of all of them
			int first = p;
			// Visits the other turns until four quarter turns bring s back; first becomes the
			// smallest index among them.
			for (int t = turn(s, false); t != s; t = turn(t, false)) {
				first = Math.min(first, shapes.indexOf(t));
			}
			if (first == p) {
				int type = p < normal ? 0 : 1;
				// Only a piece's first position goes into mode.start, counted per type in
				// mode.number[0][type]; mirror images are not turns, so they stay separate pieces.
				mode.start[mode.number[0][type]++][type] = p;
			}
			// A piece's other positions take the colour of its first, so colours count pieces and
			// a piece keeps its colour as it turns.
			poly.cc = first == p ? colours++ : polyMode.poly[first].cc;
		}
		setNextThing();
	}

	// the shapes of n units in all positions, each grown from one of n - 1 units
	private List<Integer> grow(int n) {
		List<Integer> shapes = new ArrayList<>();
		if (n == 1) {
			shapes.add(1);
			return shapes;
		}
		for (int s : grow(n - 1)) {
			// the unit i / 4 and its neighbour to the left, above, to the right or below
			for (int i = 0; i < 4 * size * size; i++) {
				// x, y is the neighbour's cell; i % 4 of 0, 1, 2, 3 gives left, above, right,
				// below, because Java's % keeps the sign, so (0 - 1) % 2 is -1.
				int x = i / 4 % size + (i % 4 - 1) % 2, y = i / 4 / size + (i % 4 - 2) % 2;
				// A neighbour at -1 shifts the shape a column right (1 bit) or a row down (size
				// bits) and the new unit goes at 0, so shapes stay at the top left; with size 4, s
				// = 1 gives 3 (two across) and 17 (two down).
				int t = s << (x < 0 ? 1 : 0) << (y < 0 ? size : 0) | 1 << (Math.max(y, 0) * size + Math.max(x, 0));
				// Grows only from a unit of s; a neighbour already in s leaves n - 1 units, and a
				// shape already grown from another s is skipped.
				if ((s >> i / 4 & 1) != 0 && Integer.bitCount(t) == n && !shapes.contains(t)) {
					shapes.add(t);
				}
			}
		}
		return shapes;
	}

	// the shape turned a quarter clockwise, or its mirror image
	private int turn(int s, boolean mirror) {
		int w = 0, h = 0, t = 0;
		for (int i = 0; i < size * size; i++) {
			// Width and height: one more than the largest column and row holding a unit.
			w = Math.max(w, (s >> i & 1) * (i % size + 1));
			h = Math.max(h, (s >> i & 1) * (i / size + 1));
		}
		for (int i = 0; i < size * size; i++) {
			// A quarter turn sends column x, row y to column h - 1 - y, row x; a mirror sends it
			// to column w - 1 - x. With size 4, the 3 (two across, w 2, h 1) turns to 17.
			t |= (s >> i & 1) << (mirror ? i - 2 * (i % size) + w - 1 : i % size * size + h - 1 - i / size);
		}
		return t;
	}

	// a piece drawn at random, turned and mirrored at random, with its lowest row at the top
	void setNextThing() {
		Mode mode = polyMode.mode[0];
		// One draw in ten is a bonus piece when bonus is set.
		int type = bonus && random.nextInt(10) == 0 ? 1 : 0;
		randomNumber = random.nextInt(mode.number[0][type]);
		randomRotation = random.nextInt(4);
		randomReflection = random.nextInt(2);
		// Following rotation and reflection from the first position reaches any position of the
		// piece, or of its mirror piece.
		polyNumber = mode.start[randomNumber][type];
		for (int i = 0; i < randomRotation; i++) {
			polyNumber = polyMode.poly[polyNumber].rotation;
		}
		if (randomReflection == 1) {
			polyNumber = polyMode.poly[polyNumber].reflection;
		}
		colorNumber = polyMode.poly[polyNumber].cc;
		// Centres the piece by its width, getLastX() + 1, and puts its lowest row at row 0: a
		// 4-wide piece in 10 columns starts at column 3, and a piece 2 tall starts at row -1.
		position.set((columns - getLastX() - 1) / 2, 1 - polyMode.poly[polyNumber].startHeight[0]);
	}

	// whether piece p at column x, row y is between the walls, above the floor and off the units
	private boolean fits(int p, int x, int y) {
		int[][] shape = polyMode.poly[p].shape;
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				// Cells above the field block nothing but the walls, so a piece may reach above
				// the top; a cell blocks when its pmid is 0 or more.
				if (shape[j][i] != 0 && (x + i < 0 || x + i >= columns || y + j >= rows
						|| y + j >= 0 && field[y + j][x + i].pmid >= 0)) {
					return false;
				}
			}
		}
		return true;
	}

	boolean overlapping() {
		return !fits(polyNumber, position.x, position.y);
	}

	boolean move(int dx, int dy) {
		// A blocked move leaves position as it was and returns false.
		if (!fits(polyNumber, position.x + dx, position.y + dy)) {
			return false;
		}
		position.offset(dx, dy);
		return true;
	}

	void rotate() {
		// Turns in place about the top-left corner; a turned shape that does not fit leaves the
		// piece unturned.
		int p = polyMode.poly[polyNumber].rotation;
		if (fits(p, position.x, position.y)) {
			polyNumber = p;
		}
	}

	// the join marks of the unit at shape[j][i]: its sides that touch another unit of the piece
	private int pmid(int[][] shape, int i, int j) {
		// The bounds checks keep neighbour lookups inside the size by size grid.
		return (j > 0 && shape[j - 1][i] != 0 ? PolyominoImage.UP : 0)
				| (i < size - 1 && shape[j][i + 1] != 0 ? PolyominoImage.RIGHT : 0)
				| (j < size - 1 && shape[j + 1][i] != 0 ? PolyominoImage.DOWN : 0)
				| (i > 0 && shape[j][i - 1] != 0 ? PolyominoImage.LEFT : 0);
	}

	void putUnit() {
		int[][] shape = polyMode.poly[polyNumber].shape;
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				// Units still above the field are dropped. The rest get pmid 0 to 15, which makes
				// their cells block fits.
				if (shape[j][i] != 0 && position.y + j >= 0) {
					field[position.y + j][position.x + i].pmid = pmid(shape, i, j);
					field[position.y + j][position.x + i].cid = colorNumber;
				}
			}
		}
	}

	void drawThing(Canvas canvas, PolyominoImage polyominoImage) {
		int[][] shape = polyMode.poly[polyNumber].shape;
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				// Uses the same join marks as putUnit, so the piece looks the same before and
				// after it lands.
				if (shape[j][i] != 0 && position.y + j >= 0) {
					polyominoImage.drawUnit(canvas, false, pmid(shape, i, j), colorNumber,
							fieldOffset.x, fieldOffset.y, position.x + i, position.y + j, boxWidth, boxHeight);
				}
			}
		}
	}

	void drawField(Canvas canvas, PolyominoImage polyominoImage) {
		this.polyominoImage = polyominoImage;
		drawField(canvas);
	}

	void drawBorder(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// the middle of the pixels just outside the field
		canvas.drawRect(fieldOffset.x - 0.5f, fieldOffset.y - 0.5f,
				fieldOffset.x + columns * boxWidth + 0.5f, fieldOffset.y + rows * boxHeight + 0.5f, paint);
	}

	int checkLines() {
		return fullLines(new int[rows]);
	}

	void invertLines(Canvas canvas, PolyominoImage polyominoImage) {
		this.polyominoImage = polyominoImage;
		xorLines(canvas, full(), 0);
	}

	void shrinkLines(Canvas canvas, PolyominoImage polyominoImage) {
		this.polyominoImage = polyominoImage;
		removeLines(canvas, full());
	}

	private int[] full() {
		int[] full = new int[rows];
		fullLines(full);
		return full;
	}

	// the game-over fill: row fill from the bottom turns to units, in a new colour each pass
	void fillLines(Canvas canvas, PolyominoImage polyominoImage, int fill) {
		// fill 0 starts a pass, so the next colour of colorThings is used, wrapping at the end.
		if (fill == 0) {
			colorNumber = (colorNumber + 1) % PolyominoImage.colorThings.length;
		}
		for (int c = 0; c < columns; c++) {
			// pmid 0 is a unit with no joins, edged all round; fill must be below rows.
			field[rows - 1 - fill][c].pmid = 0;
			field[rows - 1 - fill][c].cid = colorNumber;
		}
	}

	void setBoxSize(int boxSize) {
		// Cells are square: width and height are both boxSize.
		this.boxSize = boxWidth = boxHeight = boxSize;
	}

	int getBoxSize() {
		return boxSize;
	}

	void setOffset(int x, int y) {
		fieldOffset.set(x, y);
	}

	int getOffsetX() {
		return fieldOffset.x;
	}

	int getOffsetY() {
		return fieldOffset.y;
	}

	int getX() {
		return position.x;
	}

	int getY() {
		return position.y;
	}

	int getFirstX() {
		return 0;
	}

	int getLastX() {
		return polyMode.poly[polyMode.poly[polyNumber].rotation].startHeight[0] - 1; // its height turned
	}

	int getLastY() {
		return polyMode.poly[polyNumber].startHeight[0] - 1;
	}
}
