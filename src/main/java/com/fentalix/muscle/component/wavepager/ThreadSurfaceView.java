package com.fentalix.muscle.component.wavepager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A translucent SurfaceView drawn by its own thread: while resumed and while the surface exists,
 * the thread loops lockCanvas → drawWave → unlockCanvasAndPost.
 */
public abstract class ThreadSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final long FRAME_MS = 20;

	private Thread mThread;
	private volatile boolean mRunning = false;
	private boolean mResumed = false;
	private boolean mSurfaceReady = false;

	public ThreadSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
	}

	/**
	 * The surface size, told before the first frame and on every change.
	 */
	public abstract void onSurfaceChanged(int width, int height);

	/**
	 * One frame, on the render thread.
	 */
	protected abstract void drawWave(Canvas canvas);

	public void onResume() {
		mResumed = true;
		startRendering();
	}

	public void onPause() {
		mResumed = false;
		stopRendering();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// no frame is drawn while the size changes
		stopRendering();
		onSurfaceChanged(width, height);
		mSurfaceReady = true;
		startRendering();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		stopRendering();
	}

	private void startRendering() {
		if (!mResumed || !mSurfaceReady || mThread != null) {
			return;
		}
		mRunning = true;
		mThread = new Thread("ThreadSurfaceView") {
			@Override
			public void run() {
				SurfaceHolder holder = getHolder();
				while (mRunning) {
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						try {
							drawWave(canvas);
						} finally {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					try {
						Thread.sleep(FRAME_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		mThread.start();
	}

	private void stopRendering() {
		if (mThread == null) {
			return;
		}
		mRunning = false;
		mThread.interrupt();
		try {
			mThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mThread = null;
	}
}
