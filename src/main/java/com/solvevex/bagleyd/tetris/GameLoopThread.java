/*
 * Each pass locks the holder's canvas, has the view draw one frame under the holder's lock, posts
 * the frame and then sleeps out the rest of the frame's time. running is volatile so that a change
 * made on another thread is seen by the loop, which stops after the pass under way.
 */
package com.solvevex.bagleyd.tetris;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

// Plays the game while running: a frame of the view on the surface every 1000 / view.speed() ms.
@SuppressLint("WrongCall")
public class GameLoopThread extends Thread {
	private final GameView view;
	private volatile boolean running;

	public GameLoopThread(GameView view) {
		this.view = view;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		while (running) {
			long startTime = System.currentTimeMillis();
			Canvas canvas = view.getHolder().lockCanvas();
			synchronized (view.getHolder()) {
				view.onDraw(canvas);
			}
			if (canvas != null) {
				view.getHolder().unlockCanvasAndPost(canvas);
			}
			// At speed 10 a frame that took 30 ms sleeps 70 ms; a frame that ran past its time
			// still sleeps 10 ms.
			long sleepTime = 1000 / view.speed() - (System.currentTimeMillis() - startTime);
			try {
				sleep(Math.max(sleepTime, 10));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
