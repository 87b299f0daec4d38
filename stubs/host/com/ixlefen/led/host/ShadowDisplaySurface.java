package com.ixlefen.led.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the device's display surface under Robolectric (set in robolectric.properties),
 * whose own SurfaceView gives no canvas and makes no callback. Once the view is attached and laid
 * out with a size, it creates a surface (a bitmap the size of the view) and calls surfaceCreated
 * and surfaceChanged; lockCanvas draws on that bitmap, unlockCanvasAndPost posts it as the frame
 * that the view shows; detaching calls surfaceDestroyed, and lockCanvas gives null from then on.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowView {

	@RealObject
	private SurfaceView view;
	private final ReentrantLock lock = new ReentrantLock();
	// Drawn on only while lock is held, so outside it the surface holds the last posted frame.
	private Bitmap surface;

	private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			lock.lock();
			if (surface == null) {
				lock.unlock();
				return null;
			}
			return new Canvas(surface);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
			view.postInvalidate();
		}
	};

	private final ViewTreeObserver.OnGlobalLayoutListener create = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int width = view.getWidth();
			int height = view.getHeight();
			if (surface != null || width == 0 || height == 0) {
				return;
			}
			surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
			}
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		view.getViewTreeObserver().addOnGlobalLayoutListener(create);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(create);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		lock.lock();
		surface = null;
		lock.unlock();
	}

	/**
	 * Paints the frame into the view's own canvas, unlike Android, where a SurfaceView's content
	 * is composited separately and is absent from View.draw.
	 */
	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		lock.lock();
		if (surface != null) {
			canvas.drawBitmap(surface, 0, 0, null);
		}
		lock.unlock();
	}
}
