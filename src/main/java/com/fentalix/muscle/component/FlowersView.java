/*
 * Animates one round of falling, turning copies of one bitmap. Each addRandomFlower call is one
 * step. It moves every flower by its own speed, drift and spin, and drops those below the bottom.
 * Every fourth step it starts a new flower until thirty have started, and it sets end once all of
 * them are gone. onDraw paints the flowers from this state. clearAllFlower resets the counts for a
 * new round but leaves end as it is.
 */
package com.fentalix.muscle.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * 飘落的祝福图片。The owner calls addRandomFlower every 20 ms while !isEnd(): each call moves the
 * flowers down one step and lets a new one in until MAX_FLOWERS have started; once the last one
 * has left the screen the view ends itself.
 */
public class FlowersView extends View {

	private static final int MAX_FLOWERS = 30;	// 一轮飘落的总数
	private static final int SPAWN_EVERY = 4;	// 每4步放入一朵

	private class Flower {
		float x, y;
		float speed, drift;
		float scale, angle, spin;
	}

	private final ArrayList<Flower> mFlowers = new ArrayList<Flower>();
	private final Random mRandom = new Random();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Bitmap mFlower;
	private int mHeight;
	private int mWidth;
	private int mStarted = 0;
	private int mStep = 0;
	private boolean end = false;

	public FlowersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void LoadFlowerImage(int resId) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		if (bmp == null) {
			// not a bitmap resource (a shape): draw it at its own size
			Drawable d = getResources().getDrawable(resId);
			float s = getResources().getDisplayMetrics().density;
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (32 * s);
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (32 * s);
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bmp));
		}
		mFlower = bmp;
	}

	/**
	 * The area the flowers fall through, height first.
	 */
	public void SetView(int height, int width) {
		mHeight = height;
		mWidth = width;
	}

	public void addRandomFlower() {
		// A size set by SetView wins; zero or less falls back to the view's own size.
		int height = mHeight > 0 ? mHeight : getHeight();
		int width = mWidth > 0 ? mWidth : getWidth();
		int size = mFlower != null ? Math.max(mFlower.getWidth(), mFlower.getHeight()) : 0;

		Iterator<Flower> it = mFlowers.iterator();
		while (it.hasNext()) {
			Flower f = it.next();
			f.y += f.speed;
			f.x += f.drift;
			f.angle += f.spin;
			if (f.y > height) {
				it.remove();
			}
		}

		if (mStarted < MAX_FLOWERS) {
			if (mStep % SPAWN_EVERY == 0) {
				Flower f = new Flower();
				f.scale = 0.5f + mRandom.nextFloat() * 0.5f;
				// Keeps the scaled image inside the width. The max with 1 keeps the range positive
				// when the image is wider than the area.
				f.x = mRandom.nextFloat() * Math.max(1, width - size * f.scale);
				f.y = -size * f.scale;
				// The flower crosses the height in 60 to 150 steps, at least 2 px per step. For a
				// 1200 px area that is 8 to 20 px per step.
				f.speed = Math.max(2f, height / (60f + mRandom.nextFloat() * 90f));
				f.drift = (mRandom.nextFloat() - 0.5f) * 2f;
				f.angle = mRandom.nextFloat() * 360f;
				f.spin = (mRandom.nextFloat() - 0.5f) * 6f;
				mFlowers.add(f);
				mStarted++;
			}
			mStep++;
		} else if (mFlowers.isEmpty()) {
			end = true;
		}
	}

	public void clearAllFlower() {
		mFlowers.clear();
		mStarted = 0;
		mStep = 0;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public boolean isEnd() {
		return end;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Once end is set, nothing is drawn, even if flowers remain.
		if (end || mFlower == null) {
			return;
		}
		float cx = mFlower.getWidth() / 2f;
		float cy = mFlower.getHeight() / 2f;
		for (Flower f : mFlowers) {
			mMatrix.reset();
			// Rotates about the bitmap centre before scaling and moving, so (x, y) is the top-left
			// of the scaled, unrotated image.
			mMatrix.postRotate(f.angle, cx, cy);
			mMatrix.postScale(f.scale, f.scale);
			mMatrix.postTranslate(f.x, f.y);
			canvas.drawBitmap(mFlower, mMatrix, mPaint);
		}
	}
}
