/*
 * A stand-in for the device's display under Robolectric, a SurfaceView's surface: a canvas on a
 * bitmap of the view's size, the last frame posted, and the surface created and destroyed.
 */
package com.solvevex.bagleyd.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
	private final Display display = new Display();

	@Implementation
	protected SurfaceHolder getHolder() {
		return display;
	}

	public class Display extends FakeSurfaceHolder {
		private Bitmap bitmap;
		public volatile Bitmap frame; // the last frame posted
		public volatile int frames; // how many were posted

		/**
		 * Unlike Android, which gives null while the surface is not available, this never returns
		 * null: each call makes a new bitmap of the view's size.
		 */
		@Override
		public Canvas lockCanvas() {
			bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = bitmap;
			frames++;
		}

		// surfaceCreated, then surfaceChanged at the view's size; the first frame waits for both
		public synchronized void create() {
			for (Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, realView.getWidth(), realView.getHeight());
			}
		}

		public void destroy() {
			for (Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}
	}
}
