/*
 * Shows a bitmap fitted inside the view and lets the user pick a horizontal band of it to cut out.
 * The band is mHighlightRect: a gray mask covers everything outside it, and white handles sit on
 * its top and bottom edges. On ACTION_DOWN, getCropStatus picks a handle or image panning; each
 * later move goes to updateHighlightRect, or to zoom when two fingers are down. These methods edit
 * the shared Rect fields that onDraw renders, and initRect sizes those fields on the first draw.
 * Rotations and flips replace the bitmap itself, and getCropBitmap cuts the band out of the
 * rendered view.
 */
package com.fentalix.muscle.view.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;

@SuppressLint("FloatMath")
public class CropImageView extends View{
	private static final String TAG = "CropImageView";
	
	/**
	 * Chosen once per gesture on ACTION_DOWN. The two centre states drag one edge of the highlight
	 * rect, CROP_MOVE pans the image, and CROP_NONE changes nothing.
	 */
	private enum CropStatus{
		CROP_NONE, CROP_TOP_CENTER, CROP_BOTTOM_CENTER, CROP_SCALE, CROP_MOVE
	}
	
	/**
	 * Source image drawn into mImageRect. Rotations and flips recycle it and put the transformed
	 * copy in its place.
	 */
	private Bitmap mOrgBitmap = null;
	
	/**
	 * Last result of getCropBitmap. The next call recycles it, so callers must not keep using an
	 * earlier result.
	 */
	private Bitmap mCropBitmap = null;
	
	/**
	 * Filled by the rotate and flip methods just before rotateImage reads it.
	 */
	private Matrix mRotationMatrix = new Matrix();
	
	/**剪切区域高度的最小值*/
	private int mMinHeight = 300;
	
	/**剪切区域高度的最大值*/
	private int mMaxHeight = 0;
	
	/**图片的显示区域*/
	private Rect mDrawingRect = null;
	
	/**高亮显示的剪切区域*/
	private Rect mHighlightRect = null;
	
	/**图片区域*/
	private Rect mImageRect = null;
	
	/**上边的拖动区域*/
	private RectF mTobCenter = null;
	
	/**下边的拖动区域*/
	private RectF mBottomCenter = null;
	
	/**边框的画笔*/
	private final Paint mOutlinePaint = new Paint();
	
	/**
	 * Semi-transparent gray drawn over the area outside the highlight rect.
	 */
	private final Paint mMaskPaint = new Paint();
	
	/**边的画笔*/
	private final Paint mEdgePaint = new Paint();
	
	/**当前的裁切状态*/
	private CropStatus mCropStatus = CropStatus.CROP_NONE; 
	
	/**上次触屏时的xy坐标*/
	private float mLastX = 0;
	
	/**上次缩放用的两个点距离*/
	private float mDistance = 0;
	
	/**上次触屏时的xy坐标*/
	private float mLastY = 0;
	
	/**图片的缩放比例*/
	private float mScale = 1.0f;
	
	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("NewApi")
	public CropImageView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		// defStyleRes is not passed on; delegating still runs init exactly once.
		this(context, attrs, defStyleAttr);
	}
	
	private void init() {
        setFocusable(true);
        // Colors are given as ARGB. The outline is a 3 px anti-aliased stroke, and the handle
        // paint is opaque white.
        mMaskPaint.setARGB(0x7d, 0x9c, 0x9c, 0x9c);
        mOutlinePaint.setStrokeWidth(3);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
        mOutlinePaint.setColor(0xddff6600);
        mEdgePaint.setARGB(0xff, 0xff, 0xff, 0xff);
    }
	
	/**表示选择区域之外的遮罩层，及上下两处的拖动区域*/
	private void drawEdge(Canvas canvas) {
		Path path = new Path();
		canvas.save();
		path.addRect(new RectF(mHighlightRect), Path.Direction.CW);
		// The DIFFERENCE clip keeps the mask from covering the highlight rect itself.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawRect(mDrawingRect, mMaskPaint);
		canvas.drawLine(mHighlightRect.left, mHighlightRect.top, mHighlightRect.right, mHighlightRect.top, mOutlinePaint);
		canvas.drawLine(mHighlightRect.left, mHighlightRect.bottom, mHighlightRect.right, mHighlightRect.bottom, mOutlinePaint);
		updateTopBottomRect();
		Path pathTb = new Path();
		pathTb.addRect(mTobCenter, Path.Direction.CW);
		pathTb.addRect(mBottomCenter, Path.Direction.CW);
		// Widening the clip again with the highlight rect lets the inner halves of the 12 px tall
		// handles be drawn as well.
		canvas.clipPath(path, Region.Op.UNION);
		canvas.drawRect(mTobCenter, mEdgePaint);
		canvas.drawRect(mBottomCenter, mEdgePaint);
		canvas.restore();
	}
	
	/**获得源区域在目标区域的中心区域*/
	private Rect getCenterRect(Rect dstRect, int fromW, int fromH) {
		Rect centerRect = null;
		float srcW = (float)dstRect.width() / fromW;
		float srcH = (float)dstRect.height() / fromH;
		if(srcW < srcH){
			// srcW is the smaller scale, so width limits the fit. For a 1080x1920 view and a
			// 1080x1080 source, insetY = (1920-1080)/2 = 420, giving (0,420,1080,1500).
			int insetY = (int) (dstRect.height() - (fromH * srcW)) / 2;
			centerRect = new Rect(dstRect.left, insetY, dstRect.right, dstRect.bottom - insetY);
		}
		else{
			int insetX = (int) (dstRect.width() - (fromW * srcH)) / 2;
			centerRect = new Rect(insetX, dstRect.top, dstRect.right - insetX, dstRect.bottom);
		}
		return centerRect;
	}
	
	/**根据长宽更新各种显示区域*/
	private void initRect() {
		if(mDrawingRect == null){
			mDrawingRect = new Rect();
			getDrawingRect(mDrawingRect);
			// First layout only: the highlight starts as a square as wide as the view and centred
			// vertically.
			mHighlightRect = getCenterRect(mDrawingRect, mDrawingRect.width(), mDrawingRect.width());
			// For a 1080x1920 view: min height = min(648,400) = 400, and max height =
			// min(1920,1296) = 1296.
			mMinHeight = Math.min(mDrawingRect.width()*3/5, 400);
			mMaxHeight = Math.min(mDrawingRect.height(), mDrawingRect.width()*6/5);
		}
		getDrawingRect(mDrawingRect);
		// The image rect is computed only once; after that only pans, zooms and rotations change
		// it.
		if(mImageRect == null) {
			if(mOrgBitmap != null) {
				int width = mOrgBitmap.getWidth();
				int height = mOrgBitmap.getHeight();
				mImageRect = getCenterRect(mDrawingRect, width, height);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		MyLog.d(TAG, "OnDraw");
		super.onDraw(canvas);
		initRect();
		if(mOrgBitmap != null){
			canvas.drawBitmap(mOrgBitmap, null, mImageRect, null);
		}
		drawEdge(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchPointNum = event.getPointerCount();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {         
            case MotionEvent.ACTION_DOWN:       
                mLastX = event.getX();      
                mLastY = event.getY();      
                mCropStatus = getCropStatus(event.getX(), event.getY());      
                break;         
            case MotionEvent.ACTION_POINTER_DOWN:   
                // Baseline finger distance for the pinch, compared on each later move.
                mDistance = getSpaceing(event);   
                break;      
            case MotionEvent.ACTION_UP:         
                mCropStatus = CropStatus.CROP_NONE;   
                break;      
            case MotionEvent.ACTION_POINTER_UP: 
            	// Stops the remaining finger from dragging an edge or panning after a pinch.
            	mCropStatus = CropStatus.CROP_NONE; 
                break;      
            case MotionEvent.ACTION_MOVE:       
                if (touchPointNum > 1) {   
                	float mewDistance = getSpaceing(event);
                	// Changes of 2 px or less are ignored to damp jitter. zoom uses the ratio only
                	// for its direction.
                	if (mewDistance > mDistance + 2 || mewDistance < mDistance - 2) {
                        zoom(mewDistance/mDistance);
                        mDistance = mewDistance;  
                    }
                }
                else {
                	updateHighlightRect(event.getX(), event.getY());
                }
                break;      
		}
		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}
	
	private void updateHighlightRect(float newX, float newY) {
		if(mImageRect == null) {
			invalidate();
		}
		else {
			// The finger's Y is clamped to the view, so an edge can't be dragged off screen.
			if(newY < mDrawingRect.top) {
				newY = mDrawingRect.top;
			}
			if(newY > mDrawingRect.bottom) {
				newY = mDrawingRect.bottom;
			}
			float velX = (newX - mLastX);
			float velY = (newY - mLastY);
			Rect orgRect = new Rect(mHighlightRect);
			switch (mCropStatus){
				case CROP_TOP_CENTER:
					// Keeps the height between min and max with the bottom fixed. With bottom
					// 1500, min 400 and max 1296, a finger at y=1300 gives min(1100,
					// max(1300,204)) = 1100.
					mHighlightRect.top = Math.max(
							Math.min(mHighlightRect.bottom - mMinHeight, 
									Math.max((int)newY , mHighlightRect.bottom - mMaxHeight)),
							mDrawingRect.top);
					break;
				case CROP_BOTTOM_CENTER:
					mHighlightRect.bottom = Math.min(
							Math.max(mHighlightRect.top + mMinHeight, 
									Math.min((int)newY , mHighlightRect.top + mMaxHeight)),
							mDrawingRect.bottom);
					break;
				case CROP_MOVE:
					Rect newImageRect = new Rect(mImageRect);
					// Panning only follows a finger that lies over the image. mLastX/mLastY
					// advance only here, so each move offsets by the delta since the last accepted
					// point.
					if(newImageRect.contains((int)newX , (int)newY)){
						newImageRect.offset((int)velX , (int)velY);
						mLastX =  newX;
						mLastY = newY;
						mImageRect = newImageRect;
						invalidate(mDrawingRect);
					}
					return;
				default:
					break;
			}
			
			orgRect.union(mHighlightRect);
			// Extends the dirty area 6 px up and down so the handles, which overhang the edges,
			// are redrawn.
			orgRect.inset(0, -6);
			invalidate(orgRect);
		}
	}
	
	private float getSpaceing(MotionEvent event) {      
        float x = event.getX(0) - event.getX(1);         
        float y = event.getY(0) - event.getY(1);      
        return FloatMath.sqrt(x * x + y * y);         
    }
	
	/**
	 * Every pinch step changes the scale by a fixed 0.02, however large the ratio is. The
	 * cumulative mScale is kept within 0.7..1.5.
	 */
	private void zoom(float velSc) {
		if(mImageRect == null) {
			invalidate();
		}
		else {
			MyLog.e(TAG, "zoom scale = " + velSc);
			// Recentring on the highlight first makes the zoom grow or shrink around the crop
			// band.
			centerImageRect();
			float newScale = 0;
			if(velSc > 1.0f) {
				newScale = 0.02f;
			}
			else{
				newScale = -0.02f;
			}
			if(mScale + newScale > 1.5 || mScale + newScale < 0.7) {
				return;
			}
			mScale += newScale;
			int velW = (int) (mImageRect.width()*newScale);
			int velH = (int) (mImageRect.height()*newScale);
			// A negative inset grows each side, so a 1080 px wide image becomes 1080 + 2*21 = 1122
			// px wide (21 is the truncated 21.6).
			mImageRect.inset(-velW, -velH);
			invalidate();
		}
	}
	
	private boolean isContain(RectF contain, float x, float y) {
		// The touch is treated as a 72x72 square, and any overlap with the handle counts as a hit,
		// edges included.
		RectF touchRect = new RectF(x - 36, y - 36, x + 36, y + 36);
		float top = Math.max(touchRect.top, contain.top);
		float bottom = Math.min(touchRect.bottom, contain.bottom);
		float left = Math.max(touchRect.left, contain.left);
		float right = Math.min(touchRect.right, contain.right);
		return (top <= bottom) && (left <= right);
	}
	
	private void updateTopBottomRect() {
		// Each handle spans the middle third of the highlight width and reaches 6 px above and
		// below its edge.
		mTobCenter = new RectF(mHighlightRect.width()*1/3, mHighlightRect.top - 6, mHighlightRect.width()*2/3, mHighlightRect.top + 6);
		mBottomCenter = new RectF(mHighlightRect.width()*1/3, mHighlightRect.bottom - 6, mHighlightRect.width()*2/3, mHighlightRect.bottom + 6);
	}
	
	private CropStatus getCropStatus(float x, float y) {
		CropStatus cropStatus = CropStatus.CROP_NONE;
		if(mImageRect == null) {
			invalidate();
		}
		else{
			updateTopBottomRect();
			// The top handle is tested first. A touch that hits neither handle selects panning,
			// even one outside the image.
			if(isContain(mTobCenter, x, y)){
				cropStatus = CropStatus.CROP_TOP_CENTER;
			}
			else if(isContain(mBottomCenter, x, y)) {
				cropStatus = CropStatus.CROP_BOTTOM_CENTER;
			}
			else {
				cropStatus = CropStatus.CROP_MOVE;
			}
		}
		return cropStatus;
	}
	
	public void setImageBitmap(Bitmap bmp){
		// Only stores the reference. It doesn't redraw, and it doesn't reset an image rect that
		// has already been computed.
		mOrgBitmap = bmp;
	}
	
	public Bitmap getCropBitmap() {
		if (mCropBitmap != null && !mCropBitmap.isRecycled()) {
			mCropBitmap.recycle();
		}
        mCropBitmap = null;
		// The cache holds the view as drawn, mask and handles included; only the area inside the
		// highlight rect is kept.
		setDrawingCacheEnabled(true);
		Bitmap bmp = getDrawingCache();
		MyLog.e("getCropBitmap", "W = " + bmp.getWidth() + "H = " + bmp.getHeight());
		mCropBitmap = Bitmap.createBitmap(bmp, 
				mHighlightRect.left, mHighlightRect.top + 6, mHighlightRect.right - mHighlightRect.left, mHighlightRect.bottom - mHighlightRect.top - 12);
		setDrawingCacheEnabled(false);
		return mCropBitmap;
	}
	
	public void rotateLeft90() {
		mRotationMatrix.reset();
		mRotationMatrix.setRotate(-90);
		// An argument of 1 tells rotateImageRect to swap the rect's width and height to match the
		// rotated bitmap.
		rotateImage(1);
	}
	
	public void rotateRight90() {
		mRotationMatrix.reset();
		mRotationMatrix.setRotate(90);
		rotateImage(1);
	}
	
	public void rotateHorizon() {
		mRotationMatrix.reset();
		//先做缩放处理  
		mRotationMatrix.postScale(-1,1);  
		// Mirroring keeps the bitmap's size, so an argument of 0 leaves the rect's shape
		// unchanged.
		rotateImage(0);
	}
	
	public void rotateVertical() {
		mRotationMatrix.reset();
		//先做缩放处理  
		mRotationMatrix.postScale(1,-1);
		rotateImage(0);
	}
	
	private void rotateImage(int imageType){
		if(mImageRect == null) {
			invalidate();
		}
		else{
			Bitmap tempBitmap = null;
			synchronized(mOrgBitmap){
				if(mOrgBitmap != null) {
					tempBitmap = BitmapUtil.createBitmap(mOrgBitmap, 0, 0, mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), mRotationMatrix, true);
				}
				if(tempBitmap != null & !mOrgBitmap.isRecycled()) {
					// The old bitmap is recycled, so any outside reference to the bitmap passed to
					// setImageBitmap becomes unusable.
					mOrgBitmap.recycle();
					mOrgBitmap = tempBitmap;
					rotateImageRect(imageType);
					invalidate();
				}
			} 
		}
	}
	
	private void rotateImageRect(int imageType) {
		centerImageRect();
		if(imageType == 1) {
			Rect newImageRect = new Rect(mImageRect.left, mImageRect.top, mImageRect.left + mImageRect.height(), mImageRect.top + mImageRect.width());
			// Keeps the same centre. A 1080x720 rect at (0,600,1080,1320) becomes the 720x1080
			// rect (180,420,900,1500).
			newImageRect.offset(mImageRect.centerX() - newImageRect.centerX(), mImageRect.centerY() - newImageRect.centerY());
			mImageRect = newImageRect;
		}
	}
	
	private void centerImageRect() {
		// Moves the image so its centre matches the highlight centre; its size is kept.
		int offsetX = mHighlightRect.centerX() - mImageRect.centerX();
		int offsetY = mHighlightRect.centerY() - mImageRect.centerY();
		mImageRect.offset(offsetX, offsetY);
	}
	
	public void centerImage() {
		if(mImageRect != null) {
			centerImageRect();
		}
		// Redraws even when there is no image rect yet, so the first onDraw can lay one out.
		invalidate();
	}
	
}
