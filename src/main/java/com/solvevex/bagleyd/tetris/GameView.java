/*
 * Runs the falling-piece game on a SurfaceView with a 10 by 20 grid. The surface callbacks start a
 * GameLoopThread when the surface is created and stop and join it when it is destroyed. Each
 * onDraw call moves a small state machine forward one frame: when fill >= 0 it fills the field,
 * when flashCount <= 8 it flashes and then shrinks full lines, and otherwise it drops the current
 * piece. Touches move, rotate or speed up the piece in thingView, and speed() reports
 * currentSpeed.
 */
package com.solvevex.bagleyd.tetris;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvevex.bagleyd.util.Colour;

@SuppressLint("WrongCall")
public class GameView extends SurfaceView {
  private long lastClick;
  private int yDropSpeed = 10;
  private int yFallSpeed = 1;
	PolyominoImage polyominoImage = new PolyominoImage();
  ThingView thingView = new ThingView();
  int currentSpeed = yFallSpeed;
  /**
   * Starts at 9, which is past the last flash frame (8), so no flashing happens until a line clear
   * sets it to 0.
   */
  int flashCount = 9;
  boolean skip = true;
  /**
   * -1 means not filling. Once set to 0, it cycles from 0 to 19 on every frame, and only
   * surfaceChanged sets it back to -1.
   */
  int fill = -1;
  GameLoopThread gameLoopThread;
  
  public GameView(Context context) {
    super(context);
    getHolder().addCallback(new SurfaceHolder.Callback() {
      
      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        gameLoopThread.setRunning(false);
        // An interrupt ends the wait without confirming that the thread has stopped.
        while (retry) {
        try {
          gameLoopThread.join();
          retry = false;
        } catch (InterruptedException e) {
          break;
        }
        }
      }
      
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        gameLoopThread = new GameLoopThread(GameView.this);
        gameLoopThread.setRunning(true);
        gameLoopThread.start();
      }
      
      @Override
      public void surfaceChanged(SurfaceHolder holder, int format,
          int width, int height) {
        int boxWidth = getWidth() / 10;
        int boxHeight = getHeight() / 20;
        int boxSize = alignUnits(boxWidth, boxHeight);
        polyominoImage.createBitmaps(true, false, boxSize, new Colour(Color.BLACK));
        // A size change resets the game state and rebuilds the unit bitmaps for the new box size.
        fill = -1;
        skip = true;
        currentSpeed = yFallSpeed;
        thingView.initFill(true, 4);
      }
    });
  
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    // set size of each unit 
    int boxWidth = getWidth() / 10; // 10 columns
    int boxHeight = getHeight() / 20; // 20 rows
    // Example: a 1080x1920 view gives 108 and 96, so boxSize is 96, the field is 960x1920 and
    // borderX is 60.
    int boxSize = alignUnits(boxWidth, boxHeight);
    int fieldWidth = 10 * boxSize;
    int fieldHeight = 20 * boxSize;
    int borderX = (getWidth() - fieldWidth) / 2;
    int borderY = (getHeight() - fieldHeight) / 2;
    if (canvas == null) {
      return;
    }
    canvas.drawColor(Color.BLACK); // wipe for next animation

    thingView.setBoxSize(boxSize);
    thingView.setOffset(borderX, borderY);
    thingView.drawBorder(canvas);

    if (fill >= 20) {
      fill = 0;
    }
    
    if (fill >= 0) /* filling the field */ {
      thingView.fillLines(canvas, polyominoImage, fill);
      thingView.drawField(canvas, polyominoImage);
      fill += 1; // next field line
    } else if (flashCount <= 8) /* flashing full lines */ {
      // Frames 0 to 7 alternate inverted and normal lines; frame 8 removes them, spawns the next
      // piece, and starts the fill at drop speed if that piece already overlaps.
      if (flashCount == 8) {
        thingView.shrinkLines(canvas, polyominoImage);
  	    thingView.drawField(canvas, polyominoImage);
  	    flashCount += 1; // done
  	    thingView.setNextThing();
  	    skip = true; // skip first down move
	      if (thingView.overlapping()) {
          fill = 0;
          currentSpeed = yDropSpeed;
        }
      } else {
	      thingView.drawField(canvas, polyominoImage);
        if (flashCount % 2 == 0) {
          thingView.invertLines(canvas, polyominoImage);
        }
        flashCount += 1;
      }
    } else /* currently dropping */ {
      // The first frame after a spawn draws the piece where it appeared without moving it down.
      if (skip) {
        skip = false;
      } else {
        if (!thingView.move(0, 1)) /* can't move down, so drop and check for lines to flash */ {
          thingView.putUnit();
          currentSpeed = yFallSpeed;
          if (thingView.checkLines() > 0) {
  	        // The method returns early so the landed piece isn't drawn again while the flashing
  	        // begins.
  	        flashCount = 0; // started (removed via shrinkLines())
  	        thingView.drawField(canvas, polyominoImage);
            return;
  	      } else {
  		      thingView.setNextThing();
  	        skip = true; // skip first down move
  		      if (thingView.overlapping()) {
                fill = 0;
                currentSpeed = yDropSpeed;
                return;
  	        }
  	      }
  	    }
      }
      thingView.drawField(canvas, polyominoImage);
      thingView.drawThing(canvas, polyominoImage);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Touches within 300 ms of the last accepted one are ignored and return false.
    if (System.currentTimeMillis() - lastClick > 300) {
      lastClick = System.currentTimeMillis();
	    int boxSize = thingView.getBoxSize();
	    int borderX = thingView.getOffsetX();
	    int borderY = thingView.getOffsetY();
	    // The touch is converted to grid cells and compared with the piece's current column span
	    // and bottom row.
	    int x = (int)(e.getX() - borderX) / boxSize;
	    int y = (int)(e.getY() - borderY) / boxSize;
	    if (x < thingView.getX() + thingView.getFirstX())
	      thingView.move(-1, 0);
	    else if (x > thingView.getX() + thingView.getLastX())
	      thingView.move(1, 0);
	    else if (y > thingView.getY() + thingView.getLastY()) {
	      // A touch below the piece switches to drop speed until it lands, where currentSpeed goes
	      // back to yFallSpeed.
	      currentSpeed = yDropSpeed;
	    } else {
	    	// The rotation runs under the holder's lock, so it can't interleave with other code
	    	// that locks the same holder.
	    	synchronized (getHolder()) {
	    		thingView.rotate();
	    	}
	      performClick();
        return true;
	    }
    }
		return false;
	}
	
	@Override
  public boolean performClick() {
      super.performClick();
      return true;
  }
  
  static int alignUnits(int w, int h) {
  	// Takes the smaller side and rounds it down to a multiple of 4, so 110 and 101 give 100.
  	return ((w < h) ? (w >> 2 << 2) : (h >> 2 << 2));
  }
  
  public int speed() {
  	return currentSpeed;
  }
}
