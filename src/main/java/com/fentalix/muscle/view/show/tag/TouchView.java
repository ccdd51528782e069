/*
 * Sticker view for tag editing. The constructor fixes the view's size to the box, and place()
 * positions each new image. Touch events move mMode through NONE, DRAG and ZOOM and change mScale,
 * mTransX and mTransY. After every change applyMatrix clamps the translation and writes scale then
 * translation into the image matrix, which is what keeps the image inside the box.
 */
package com.fentalix.muscle.view.show.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 标签贴纸：covers the image box (width × height) and draws its image inside it; one finger drags
 * the image, two fingers scale it, and it always stays inside the box.
 */
public class TouchView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mBoxWidth;
	private int mBoxHeight;
	private final Matrix mMatrix = new Matrix();
	private float mScale;
	private float mMinScale;
	private float mTransX;
	private float mTransY;

	private int mMode = NONE;
	private float mLastX;
	private float mLastY;
	private float mStartDist;
	private float mStartScale;

	public TouchView(Context context, int width, int height) {
		super(context);
		mBoxWidth = width;
		mBoxHeight = height;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the view is always exactly the box size given to the
		// constructor.
		setMeasuredDimension(mBoxWidth, mBoxHeight);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		place();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		place();
	}

	/**
	 * First placement of a new image: centred, at most half the box.
	 */
	private void place() {
		if (getDrawable() != null && mBoxWidth > 0 && mBoxHeight > 0) {
			float dw = getImageWidth(), dh = getImageHeight();
			// Never enlarges the image. Box 600×400 and image 800×200 give min(1, min(300/800,
			// 200/200)) = 0.375.
			mScale = Math.min(1f, Math.min(mBoxWidth * 0.5f / dw, mBoxHeight * 0.5f / dh));
			// Zooming may shrink the image to 30% of that first scale: 0.375 gives 0.1125.
			mMinScale = mScale * 0.3f;
			// Centres the scaled image: (600 − 300) / 2 = 150 and (400 − 75) / 2 = 162.5.
			mTransX = (mBoxWidth - dw * mScale) / 2;
			mTransY = (mBoxHeight - dh * mScale) / 2;
			applyMatrix();
		}
	}

	private float getImageWidth() {
		int w = getDrawable().getIntrinsicWidth();
		// Drawables without an intrinsic size, which report −1 (colours, for instance), count as a
		// third of the box.
		return w > 0 ? w : mBoxWidth / 3f;
	}

	private float getImageHeight() {
		int h = getDrawable().getIntrinsicHeight();
		return h > 0 ? h : mBoxHeight / 3f;
	}

	private void applyMatrix() {
		float w = getImageWidth() * mScale;
		float h = getImageHeight() * mScale;
		// Keeps each axis between 0 and box minus scaled image size; zoomTo's upper scale bound
		// keeps that range from going negative.
		mTransX = Math.max(0, Math.min(mBoxWidth - w, mTransX));
		mTransY = Math.max(0, Math.min(mBoxHeight - h, mTransY));
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mTransX, mTransY);
		setImageMatrix(mMatrix);
		invalidate();
	}

	private void zoomTo(float scale) {
		float dw = getImageWidth(), dh = getImageHeight();
		// The largest scale at which the whole image still fits the box.
		float maxScale = Math.min(mBoxWidth / dw, mBoxHeight / dh);
		scale = Math.max(mMinScale, Math.min(maxScale, scale));
		// about the image centre
		float cx = mTransX + dw * mScale / 2;
		float cy = mTransY + dh * mScale / 2;
		mScale = scale;
		mTransX = cx - dw * mScale / 2;
		mTransY = cy - dh * mScale / 2;
		applyMatrix();
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDist = spacing(event);
			// Fingers under 10 px apart leave the gesture a drag, which keeps a near-zero start
			// distance out of the ratio used while zooming.
			if (mStartDist > 10f) {
				mStartScale = mScale;
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mTransX += event.getX() - mLastX;
				mTransY += event.getY() - mLastY;
				mLastX = event.getX();
				mLastY = event.getY();
				applyMatrix();
			} else if (mMode == ZOOM && event.getPointerCount() >= 2) {
				// Scale follows the finger spread: start scale 0.4 with fingers going from 100 px
				// to 150 px apart asks for 0.6, which is then clamped.
				zoomTo(mStartScale * spacing(event) / mStartDist);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the screen goes on dragging
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(rest);
			mLastY = event.getY(rest);
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			break;
		}
		// Consumes every event while an image is set, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
