/*
 * Keeps the playing grid as rows of Field cells, where each cell holds a piece id (negative means
 * empty) and a colour id, and draws it through polyominoImage. checkLines calls fullLines to count
 * each row's occupied cells, then calls xorLines for eight flash passes 100 ms apart, then
 * removeLines, which deletes the full rows and shifts everything above down. The field array
 * starts null and must hold rows by columns cells before any drawing or line check.
 */
package com.solvevex.bagleyd.tetris;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solvevex.bagleyd.util.Colour;

public class FieldView {
	private int x;
	private int y;
	private int width;
	private int height;
	Point position = new Point(0, 0);
	int boxSize; // size of a box
	int boxWidth = boxSize;
	int boxHeight = boxSize;
	int units;
	Point fieldOffset = new Point(2, 2);
	int columns;
	int rows;
	int polyNumber;
	int colorNumber;
	int background;
	int direction;
	int randomRotation;
	int randomReflection;
	int randomNumber;
	int size;
	boolean bonus;
	PolyominoImage polyominoImage;
	Field[][] field = null; // holds the field
  
  private void update() {}
  
  public void onDraw(Canvas canvas) {
    update();
  }
  
  /**
   * True only when the point is strictly inside the rectangle, so a point exactly on an edge
   * returns false.
   */
  public boolean isCollision(float x2, float y2) {
    return x2 > x && x2 < x + width && y2 > y && y2 < y + height;
  }
  
  /**
   * rEnd is exclusive; occupied cells are drawn and empty ones are painted with the background
   * colour, so a redrawn range also erases stale units.
   */
  void drawField(Canvas canvas, int rStart, int rEnd) {
    for (int c = 0; c < columns; ++c) {
      for (int r = rStart; r < rEnd; ++r) {
        if (field[r][c].pmid >= 0) {
          polyominoImage.
            drawUnit(canvas, false, field[r][c].pmid, field[r][c].cid,
                fieldOffset.x, fieldOffset.y, c, r, boxWidth, boxHeight);
        } else {
          clearUnit(canvas, c, r);
        }
      }
    }
  }

	void drawField(Canvas canvas) {
	  drawField(canvas, 0, rows);
	}

  void clearUnit(Canvas canvas, int c, int r) {
    PolyominoImage.clearUnits(canvas, new Colour(background),
      fieldOffset.x, fieldOffset.y, c, r, boxWidth, boxHeight);
  }
  
  void xorUnit(Canvas canvas, int c, int r, int p) {
    if (field[r][c].pmid >= 0) {
      Colour cx = PolyominoImage.colorThings[field[r][c].cid];
      // Even passes draw the inverted colour and odd passes the stored one, so pure red (255,0,0)
      // flashes as (0,255,255). The last pass of checkLines is 7, which leaves the original colour
      // on screen.
      if (p % 2 == 0) {
        cx = new Colour(255 - cx.getRed(), 255 - cx.getGreen(), 255 - cx.getBlue());
      }
      polyominoImage.drawUnit(canvas, false, field[r][c].pmid, cx,
        fieldOffset.x, fieldOffset.y, c, r, boxWidth, boxHeight);
    }
  }
	
  // flash the full rows, then remove them and let the rows above fall;
  // returns the number of full rows
  int checkLines(Canvas canvas) {
    int[] full = new int[rows];
    int n = fullLines(full);

    if (n == 0) {
      return 0;
    }

    // This blocks the calling thread for about 800 ms; an interrupted sleep is printed and the
    // flashing continues.
    for (int p = 0; p < 8; p++) {
      xorLines(canvas, full, p);
      try {
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    removeLines(canvas, full);
		return n;
	}

  // counts each row's units into full; returns the number of full rows
  int fullLines(int[] full) {
    int r, c, n = 0;
    for (r = 0; r < rows; r++) {
      // full[r] ends as the row's occupied-cell count, and a row counts as full only when that
      // equals columns; xorLines and removeLines use the same test.
      full[r] = 0;
      for (c = 0; c < columns; c++) {
        if (field[r][c].pmid >= 0) {
          full[r]++;
        }
      }
      if (full[r] == columns) {
        n++;
      }
    }

    return n;
  }

  // draws pass p of the flash of the full rows
  void xorLines(Canvas canvas, int[] full, int p) {
    int r, c;
    for (r = 0; r < rows; r++) {
      if (full[r] == columns) {
        for (c = 0; c < columns; c++) {
          xorUnit(canvas, c, r, p);
        }
      }
    }
  }

  // removes the full rows and lets the rows above fall
  void removeLines(Canvas canvas, int[] full) {
    int r, c;
    // The scan runs bottom-up so that several full rows can be removed in one call.
    for (r = rows - 1; r >= 0; r--) {
      if (full[r] == columns) {
        for (int r2 = r; r2 > 0; r2--) {
          for (c = 0; c < columns; c++) {
            field[r2][c].pmid = field[r2 - 1][c].pmid;
            field[r2][c].cid = field[r2 - 1][c].cid;
          }
        }
        for (c = 0; c < columns; c++) {
          // Only pmid is cleared, which is enough to mark the new top row empty; cid keeps its old
          // value.
          field[0][c].pmid = -1;
        }
        drawField(canvas, 0, r + 1); // rows 0..r + 1
        // full is shifted along with the cells so its entries still describe the rows that now sit
        // at each index.
        for (int r2 = r; r2 > 0; r2--) {
          full[r2] = full[r2 - 1];
        }
        full[0] = 0;
        
        if (r > 0) {
	        for (c = 0; c < columns; c++) {
	          int pmid = field[r][c].pmid;
	          // Cells in the moved-down row whose pmid differs from CHECKDOWN(pmid) get that value
	          // and are redrawn; row 0 has nothing above it to adjust.
	          if ((pmid >= 0) && (pmid != PolyominoImage.CHECKDOWN(pmid))) {
	            field[r][c].pmid = PolyominoImage.CHECKDOWN(pmid);
	            polyominoImage.
	              drawUnit(canvas, false, field[r][c].pmid, field[r][c].cid, fieldOffset.x, fieldOffset.y,
	                  c, r, boxWidth, boxHeight);
	          }
	        }
        }
        // step back so the row that moved down into r is checked again
        r++;
        // Example: with rows 18 and 19 full out of 20, removing 19 moves the full row 18 into 19,
        // r becomes 20 and this block is skipped, and the loop's r-- tests 19 again and removes
        // it.
        if (r < rows) {
	        for (c = 0; c < columns; c++) {
	          int pmid = field[r][c].pmid;
	          if ((pmid >= 0) && (pmid != PolyominoImage.CHECKUP(pmid))) {
	            field[r][c].pmid = PolyominoImage.CHECKUP(pmid);
	            polyominoImage.
	              drawUnit(canvas, false, field[r][c].pmid, field[r][c].cid, fieldOffset.x, fieldOffset.y,
	                  c, r, boxWidth, boxHeight);
	          }
	        }
        }
      }
    }
	}
	
	class Field {
		/**
		 * -1 marks an empty cell; every occupancy test checks pmid >= 0.
		 */
		int pmid = -1; // polymino-id
		int cid = 0; // color-id
		public Field() {
		}
	}
}
