/*
 * Draws an animated sine wave across a surface with up to six category marks riding on it, and
 * lets horizontal drags step through a WaveAdapter's items one at a time. A drag of more than half
 * a mark spacing moves mOffsetTarget by one spacing in scroll(). Each drawWave call eases mOffsetX
 * toward that target. Once the offset passes a full spacing, it drops back by one spacing, the
 * adapter's current index moves and the mMark window shifts. Slot 3 of mMark holds the current
 * item, drawn at five eighths of the width. Touch handling and drawing both update the offsets,
 * mTouching and mMark inside synchronized(this) blocks.
 */
package com.fentalix.muscle.component.wavepager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fentalix.muscle.R;

/**
 * 
 * 波形翻页器。
 *
 */
@SuppressLint("NewApi")
public class MuscleWavePager extends ThreadSurfaceView {
 
	private Activity mContext;

	/**
	 * The wave's amplitude is mHeight / 15; at a height of 300, crests rise and fall 20 px around
	 * the baseline.
	 */
	final int HEIGHT_DIVIDER = 15;	//关于波形的高度
	
	/**
	 * Phase added to each wave per drawn frame, so one full cycle takes about 333 frames.
	 */
	final float WAVE_SPEED = 0.003f;
	
	/**
	 * When true, drawWave thickens the wave section leading into TYPE_ENTER marks and the section
	 * leaving TYPE_EXIT marks.
	 */
	boolean mEnableRouteHighlight = true;
	
	/**
	 * Samples one sine cycle at 51 points across the width and turns them into a Path. Both
	 * instances write into the shared mPath, so each returned path must be drawn before the next
	 * getPath call.
	 */
	private class SineWave {
		public static final int WAVE_LENGTH = 51;
		
		float magnitude = 1;
		float phase = 0;

		float wave[] = new float[WAVE_LENGTH];

		public SineWave() {
		}
		
		void changePhase( float amount ) {
			phase += amount;
		}
		
		/**
		 * Recomputes all 51 samples from the current phase; it must run after changePhase and
		 * before getPath, or the path shows stale samples.
		 */
		void updateWave() {
			float interval = 1.0f / wave.length;
			
			float rx = 0.0f;
			for ( int i=0; i<wave.length; ++i ) {
				wave[i] = this.getWaveAt(rx);
				
				rx += interval;
			}
		}
		
		/**
		 * rx is a fraction of the width; the result is a vertical pixel offset from the baseline,
		 * and it stays zero until onSurfaceChanged sets mHeight.
		 */
		float getWaveAt( float rx ) {
			return (float)(magnitude * Math.sin(Math.PI * 2 *( phase +  rx ) ) * mHeight / HEIGHT_DIVIDER);
		}
		
		/**
		 * Joins the samples mInterval apart, so the 51 points span the full width, then shifts the
		 * line down to the baseline at mHeight*8/9 - 20.
		 */
		public Path getPath() {
			mPath.reset();
			float currentX = 0.0f;
			mPath.moveTo(currentX, wave[0]);
			for(int k=1;k<wave.length;k++) {
				currentX = currentX + mInterval;
				mPath.lineTo(currentX, wave[k]);
			}
			mPath.offset(0,mHeight * 8 / 9 - 20);
			
			return mPath;
		}
		
		/**
		 * Builds only the part of the wave between width fractions r0 and r1, using sample indices
		 * floor(r*51) clamped into the array; r0 0.25 and r1 0.5 give samples 12 to 25, starting
		 * at x = 12 * mInterval.
		 */
		public Path getPath( float r0, float r1 ) {
			mPath.reset();

			int i0 = (int)(r0 * WAVE_LENGTH);
			int i1 = (int)(r1 * WAVE_LENGTH);
			
			if ( i0 < 0 ) i0 = 0;
			if ( i0 >= WAVE_LENGTH-1 ) i0 = WAVE_LENGTH-2;
			if ( i1 < 0 ) i1 = 0;
			if ( i1 >= WAVE_LENGTH ) i1 = 50;
			
			float currentX = i0 * mInterval;
			mPath.moveTo(currentX, wave[i0]);
			for( int k=i0+1; k<=i1; ++k)
			{
				currentX += mInterval;
				mPath.lineTo(currentX, wave[k]);
			}
			mPath.offset(0,mHeight * 8 / 9 - 20);
			
			return mPath;
		}
	}
	
	private int mWidth;
	private int mHeight;
	private Canvas mCanvas;
	
	/**
	 * mOffsetX is the horizontal shift of the marks now drawn; mOffsetTarget is where drag steps
	 * want it, and drawWave eases the first toward the second.
	 */
	private float mOffsetX = 0f;
	private float mOffsetTarget = 0f;
	/**
	 * Finger x where the current drag step began; it is reset after each step scroll() reports as
	 * used.
	 */
	private float mOriginalX;
	
	private boolean mTouching = false;
	/**
	 * True while mOffsetX had not yet reached mOffsetTarget in the last frame.
	 */
	private boolean mShifting = true;
	
	/**
	 * Whether the pager is at rest; the switch from moving to rest fires mAdapter.onSelected()
	 * once.
	 */
	private boolean mSelected=true;
	
	/**
	 * These three are set by onSurfaceChanged (sample spacing, the shared wave path and the
	 * spacing between marks), so drawing needs that call first.
	 */
	private float mInterval;
	private Path mPath;
	private float mSegment;
	
	private SineWave mSineWave;
	private SineWave mSineFollower;
	private Bitmap mWaveMark;
	private Bitmap mWaveMarkLight;
	private Bitmap mBmpTag;
	private Bitmap mBmpTagSelected;
	private Bitmap markBitmap;
	private int mTagWidth;
	private int mTagHeight;
	
	private Paint mPaintWave;
	private Paint mPaintMark;
	private Paint mPaintTagTime;
	
	private WaveAdapter mAdapter;
	public final static int MARK_NUM = 6;		//一次可以载入的链接点个数
	/**
	 * Window of six marks around the current item, with slots 0 to 5 holding items index-3 to
	 * index+2; slots before the first item or after the last hold null and are skipped when
	 * drawing.
	 */
	public MuscleWaveMark mMark[] = new MuscleWaveMark[MARK_NUM];
	/**
	 * Mark spacing as a fraction of the width, so four spacings fill the screen.
	 */
	private static final float SEGMENT_RATIO = 0.25f;					//节间比间距
	private Paint mPaintTransparent;
	private boolean mTouchable = true;
	
	private final int mTagTimeTextHeight;
	private int mTagMiddle;
	final boolean MARK_GLOW_3TH = false;
	
	/**
	 * 手动更新Mark，主要是更新一些图片
	 * @param context
	 */
	public void updateMark(Context context){
		float s = context.getResources().getDisplayMetrics().density;
		
		if (mWaveMark != null) mWaveMark.recycle();
		if (mWaveMarkLight != null) mWaveMarkLight.recycle();
		mWaveMark = BitmapFactory.decodeResource(getResources(),R.drawable.wave_mark);
		mWaveMarkLight = BitmapFactory.decodeResource(getResources(),R.drawable.wave_mark_light);
		
		if(mBmpTag != null) mBmpTag.recycle();
		if(mBmpTagSelected != null) mBmpTagSelected.recycle();
		mBmpTag = BitmapFactory.decodeResource(getResources(),R.drawable.wave_tag);
		mBmpTagSelected = BitmapFactory.decodeResource(getResources(),R.drawable.wave_tag_selected);
		
	}
	
	
	/**
	 * The context must be an Activity, since each constructor casts it.
	 */
	public MuscleWavePager(Context context) {
		this(context, null);
		this.mContext = (Activity)context;
	}
	
	public MuscleWavePager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext = (Activity)context;
	}
	
	public MuscleWavePager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.mContext = (Activity)context;
		
		//把画布设为透明区域
		mPaintTransparent = new Paint();
        // CLEAR mode makes drawPaint erase the whole surface to transparent at the start of every
        // frame.
        mPaintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        float s = context.getResources().getDisplayMetrics().density;
		mPaintWave = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWave.setStyle(Paint.Style.STROKE);
		mPaintWave.setStrokeWidth(5f);
		mPaintWave.setColor(mContext.getResources().getColor(R.color.muscle_wave_color));
		
		mPaintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintMark.setStyle(Paint.Style.STROKE);
		mPaintMark.setStrokeWidth(5f);
		mPaintMark.setColor(mContext.getResources().getColor(R.color.muscle_wave_color));
		mPaintMark.setAlpha(128);
		
		mSineWave = new SineWave();
		mSineFollower = new SineWave();
		// The follower is offset by 0.05 of a cycle from the main wave and keeps that gap, since
		// both advance by the same amount each frame.
		mSineFollower.changePhase(0.05f);
		
		if (mWaveMark != null) mWaveMark.recycle();
		if (mWaveMarkLight != null) mWaveMarkLight.recycle();
		mWaveMark = BitmapFactory.decodeResource(getResources(),R.drawable.wave_mark);
		mWaveMarkLight = BitmapFactory.decodeResource(getResources(),R.drawable.wave_mark_light);
		
		if(mBmpTag != null) mBmpTag.recycle();
		if(mBmpTagSelected != null) mBmpTagSelected.recycle();
		mBmpTag = BitmapFactory.decodeResource(getResources(),R.drawable.wave_tag);
		mBmpTagSelected = BitmapFactory.decodeResource(getResources(),R.drawable.wave_tag_selected);
		
		mTagWidth = mBmpTag.getWidth();
		mTagHeight = mBmpTag.getHeight();
		
		mPaintMark.setStrokeWidth((int)(2 * s));
		// Tag label text size is 12 density-independent pixels.
		mTagTimeTextHeight = (int)(12 * s);
		mPaintTagTime = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintTagTime.setTypeface(Typeface.SANS_SERIF);
		mPaintTagTime.setColor(0xFF888888);
		mPaintTagTime.setTextSize(mTagTimeTextHeight);
		mPaintTagTime.setTextAlign(Paint.Align.CENTER);
		
		// Distance from a tag's top to its label baseline; with a 42 px tag and 24 px text,
		// 42*15/21 = 30 minus 12 gives 18, so the baseline lies 24 px below the tag's top.
		mTagMiddle = mTagHeight - (mTagHeight*15/21 - mTagTimeTextHeight/2);
		
		mAdapter = new WaveAdapter();
	}

	
	@Override
	public void onSurfaceChanged(int width, int height) {
		mWidth = width;
		mHeight = height;
		
		// 51 samples need 50 gaps; at a width of 1080, the gap is 21.6 px and mSegment is 270 px.
		mInterval = mWidth / 50.0f;
		mPath = new Path();
		
		mSegment = width * SEGMENT_RATIO;				//设置节的间隔
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void drawWave(Canvas canvas) {
		this.mCanvas = canvas;
		boolean isTouch;		//是否正在触摸
		boolean isRouteHighlight;	//是否高亮进入退出路径
		synchronized (this) {
			isTouch = this.mTouching;
			isRouteHighlight = mEnableRouteHighlight;
		}
		
		//动态加载六个Mark
		if(mAdapter.cleanDirt()){
			// Refills all six slots from the adapter around the current index, with slot 3 getting
			// the current item.
			for(int i=mAdapter.getCurrentIndex()-3, j=0;i<=mAdapter.getCurrentIndex()+2;i++,j++){
				mMark[j] = (MuscleWaveMark) mAdapter.getItemMark(i);
			}
		}
		
		//动态界面
		synchronized (this) {
			//如果当前偏移量未到达目标值
			if (this.mOffsetX != mOffsetTarget) {
				mShifting = true;
				float diff = (mOffsetTarget - mOffsetX) * 0.3f;
				if (Math.abs(diff) <= 1) {		//阻尼效果，直到直接赋值到目标值
					mOffsetX = mOffsetTarget;
				} else {
					mOffsetX += diff;
					mOffsetX = (int)mOffsetX;
				}
			} else {
				mShifting = false;
			}
			
			// The marks have slid a full spacing right, so the previous item becomes current;
			// offset and target both drop one spacing so the picture stays continuous, and the
			// window shifts right.
			if ( mOffsetX >= mSegment ) {		//向后翻页时触发后翻
				mOffsetX-=mSegment;
				mOffsetTarget-=mSegment;
				synchronized (this) {
					// Already at the first item: stop at rest and clear slots 0 to 2, which would
					// lie before item 0.
					if(mAdapter.getCurrentIndex() == 0){			//若是滑到头了
						mOffsetX = mOffsetTarget = 0.0f;					//跳过动画，直接定位到当前页
						mAdapter.setCurrentIndex(0);
						mMark[0] = null;
						mMark[1] = null;
						mMark[2] = null;
					}else{
						// After the index drops to c, slot 0 must hold item c-3, which
						// pushPrevMark loads after shifting the others right.
						if(mAdapter.getCurrentIndex() > 3){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() - 1);
							pushPrevMark(mAdapter.getItemMark(mAdapter.getCurrentIndex() - 3));	//执行这个之前的那个数据装载进去
						}else if(mAdapter.getCurrentIndex() == 3){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() - 1);
							pushPrevMark(mAdapter.getItemMark(mAdapter.getCurrentIndex() - 2));	//执行这个之前的那个数据装载进去
							mMark[0] = null;
						}else if(mAdapter.getCurrentIndex() == 2){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() - 1);
							//稍微慢一点，指定更换数据
							synchronized (this) {
								for(int i=mMark.length-1;i>1;i--){
									this.mMark[i] = this.mMark[i-1];
								}
								this.mMark[0] = null;
								this.mMark[1] = null;
							}
						}else if(mAdapter.getCurrentIndex() == 1){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() - 1);
							//稍微慢一点，指定更换数据
							synchronized (this) {
								for(int i=mMark.length-1;i>2;i--){
									this.mMark[i] = this.mMark[i-1];
								}
								this.mMark[0] = null;
								this.mMark[1] = null;
								this.mMark[2] = null;
							}
							
						}
					}
				}
			} else if ( mOffsetX <= -mSegment ) {	//向前翻页时触发前翻
				mOffsetX+=mSegment;
				mOffsetTarget+=mSegment;
				
				synchronized (this) {
					// Already at the last item: stop at rest and clear slots 4 and 5, which would
					// lie past the end.
					if(mAdapter.getCurrentIndex() == mAdapter.getCount() - 1){			//若是滑到头了
						mOffsetX = mOffsetTarget = 0.0f;					//跳过动画，直接定位到当前页
						mAdapter.setCurrentIndex(mAdapter.getCount()-1);
						mMark[4] = null;
						mMark[5] = null;
					}else{
						// With new index c, slot 5 must hold item c+2, which still exists in this
						// branch.
						if(mAdapter.getCurrentIndex() < (mAdapter.getCount() - 3)){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() + 1);
							pushNextMark(mAdapter.getItemMark(mAdapter.getCurrentIndex() + 2));	//执行这个之后的那个数据装载进去
						}else if(mAdapter.getCurrentIndex() == (mAdapter.getCount() - 2)){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() + 1);
							//稍微慢一点，指定更换数据
							synchronized (this) {
								for(int i=0;i<mMark.length-2;i++){
									this.mMark[i] = this.mMark[i+1];
								}
								this.mMark[mMark.length-1] = null;
								this.mMark[mMark.length-2] = null;
							}
						}else if(mAdapter.getCurrentIndex() == (mAdapter.getCount() - 3)){
							mAdapter.setCurrentIndex(mAdapter.getCurrentIndex() + 1);
							//稍微慢一点，指定更换数据
							synchronized (this) {
								for(int i=0;i<mMark.length-1;i++){
									this.mMark[i] = this.mMark[i+1];
								}
								this.mMark[mMark.length-1] = null;
							}
						}
					}
				}
			}
			
		}
		
		// Detects the step from moving to rest, so onSelected runs once per settle rather than on
		// every idle frame.
		if (mSelected){
			if (isTouch || mShifting){
				mSelected = false;
			}
		}
		else {
			if ( !isTouch && !mShifting){
				mSelected = true;
				mAdapter.onSelected();
			}
		}
		//把画布设为透明区域
		canvas.drawPaint(mPaintTransparent);
		
		// setColor also sets alpha, here to zero, so setAlpha must follow it; the follower is
		// drawn thinner and half transparent behind the main wave.
		mPaintWave.setColor(0x999999);
		mPaintWave.setAlpha(128);
		mPaintWave.setStrokeWidth(3f);
		mSineFollower.changePhase(WAVE_SPEED);
		mSineFollower.updateWave();
		canvas.drawPath(mSineFollower.getPath(), mPaintWave);

		mSineWave.changePhase(WAVE_SPEED);
		mSineWave.updateWave();
		
		// The current item's image is decoded from its bit resource each frame, and the previous
		// frame's bitmap is recycled first.
		if (markBitmap != null){
			markBitmap.recycle();
		}
		if(mMark[3]!=null){
			//精髓部分，水平位置应该和中间的那个点的水平位置对齐
			markBitmap = BitmapFactory.decodeResource(getResources(),mMark[3].bit);
			// Centred on slot 3's x at 5/8 of the width; its bottom sits 35 px above the highest
			// crest, which is at mHeight*8/9 - 20 - mHeight/15.
			canvas.drawBitmap(markBitmap, mWidth*5/8-markBitmap.getWidth()/2, mHeight*8/9-markBitmap.getHeight()-mHeight/HEIGHT_DIVIDER-55, null);
		}
		
		if (isRouteHighlight) {
			mPaintWave.setColor(0x80999999);
			mPaintWave.setStrokeWidth(15f);
			for (int i = 0; i < MARK_NUM; ++i) {
				if ( mMark[i] != null) {
					// Mark i sits at (i - 0.5) spacings plus the shift, so with no shift and a
					// 1080 px width slot 3 is at 675 px; x is that position as a width fraction,
					// and SEGMENT_RATIO spans one spacing back to the previous mark or forward to
					// the next.
					float offsetX = -mSegment / 2 + mSegment * (i);
					float x = (offsetX + mOffsetX)/mWidth;
					if (mMark[i].type == MuscleWaveMark.TYPE_ENTER) {
						canvas.drawPath(mSineWave.getPath(x - SEGMENT_RATIO, x), mPaintWave);
					}
					else if (mMark[i].type == MuscleWaveMark.TYPE_EXIT){
						canvas.drawPath(mSineWave.getPath(x, x + SEGMENT_RATIO), mPaintWave);
					}
				}
			}
		}
		
		mPaintWave.setColor(0xFF999999);
		mPaintWave.setAlpha(255);
		mPaintWave.setStrokeWidth(5);
		canvas.drawPath(mSineWave.getPath(), mPaintWave);
		
		mPaintWave.setAlpha(255);
		for (int i=0; i<MARK_NUM; i++) {
			if (mMark[i] != null) {
				float offsetX = -mSegment / 2 + mSegment * (i);
				
				float x = offsetX + mOffsetX;
				float r = x/mWidth;
				float y = mSineWave.getWaveAt(r) + mHeight*8/9 - 20;
				// Highlights the mark in or entering the centre: slot 3 at rest or on the frame
				// the offset lands, slot 2 while the marks slide right, and slot 4 while they
				// slide left.
				if ( (!mShifting && i==3)
						|| (mShifting && mOffsetX == mOffsetTarget && i==3)
						|| (mShifting && mOffsetX < mOffsetTarget && i==2)
						|| (mShifting && mOffsetX > mOffsetTarget && i==4))
				{
					canvas.drawBitmap(mWaveMarkLight, x - mWaveMarkLight.getWidth() / 2, y - mWaveMarkLight.getHeight() / 2, null);
					canvas.drawBitmap(mBmpTagSelected, x - mTagWidth/2, y - mTagHeight - 10, null);
					mPaintTagTime.setColor(0xFFFFFFFF);
					canvas.drawText(mMark[i].categoryNameStr, x, y - mTagHeight + mTagMiddle - 10, mPaintTagTime);
				}
				else {
					canvas.drawBitmap(mWaveMark, x - mWaveMark.getWidth() / 2, y - mWaveMark.getHeight() / 2, null);
					canvas.drawBitmap(mBmpTag, x - mTagWidth/2, y - mTagHeight - 10, null);
					mPaintTagTime.setColor(0xFFFFFFFF);
					canvas.drawText(mMark[i].categoryNameStr, x, y - mTagHeight + mTagMiddle - 10, mPaintTagTime);
				}
			}
		}
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When untouchable, events are reported as unhandled.
		if(!mTouchable) return false;
		
		// Every other event is consumed.
		boolean ret = true;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:{	
			synchronized (this) {
				mTouching = true;
			}
			mOriginalX = event.getX();
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:{
			synchronized (this) {
				mTouching = false;
			}			
		}
			break;
		case MotionEvent.ACTION_MOVE:{
			float currentX = event.getX();
			// dx is measured from where the last used step began, so a steady 300 px drag with a
			// 270 px spacing gives two steps, at about 135 and 270 px.
			float dx = currentX - mOriginalX;
			if (scroll(dx)){
				mOriginalX = currentX;
			}
		}
			break;
		}
		return ret;
	}
	
	public void setTouchable(boolean value){
		mTouchable = value;
	}
	
	/**
	 * Setting this to true keeps the pager out of its settled state, so onSelected does not fire
	 * until it is cleared.
	 */
	public void setTouch(boolean value){
		synchronized (this) {
			mTouching = value;
		}
	}
	
	/**
	 * Moves the target one spacing once the drag exceeds half a spacing, with right drags going
	 * toward earlier items and left drags toward later ones. Past either end the target stays put,
	 * but the drag still counts as used, so the caller restarts its measurement.
	 */
	public boolean scroll( float dx )
	{
		boolean used = false;
		if ( dx > mSegment/2 ) {		//先执行滑动
			boolean bMoved = false;
			synchronized (this) {
				if ( mAdapter.getCurrentIndex() > 0 ) {
					mOffsetTarget += mSegment;
					bMoved = true;
				}
			}
			if(bMoved) playSoundEffect();
			used = true;
		} else if ( dx < -mSegment/2 ) {		//先执行滑动
			boolean bMoved = false;
			synchronized (this) {
				if ( mAdapter.getCurrentIndex() < mAdapter.getCount() - 1 ) {
					mOffsetTarget -= mSegment;
					bMoved = true;
				}
			}
			if(bMoved) playSoundEffect();
			used = true;
		}
		return used;
	}

	/**
	 * 动态填充数据的方案
	 * @param adapter
	 */
	public void setAdapter(WaveAdapter adapter){
		synchronized (this) {
			mAdapter = adapter;
			
			for(int i=0;i<3;i++){
				pushNextMark(adapter.getItemMark(i));
			}
			
			for(int i=0;i<3;i++){
				mMark[i] = null;
			}
			
			mAdapter.setCurrentIndex(0);
		}
	}
	
	/**
	 * Shifts the window one slot left, dropping slot 0's mark, and puts the new mark in slot 5.
	 */
	public void pushNextMark(WaveMark nextMark) {
		synchronized (this) {
			for (int i=0; i<mMark.length - 1; i++) {
				mMark[i] = mMark[i+1];
			}
			mMark[mMark.length-1] = (MuscleWaveMark) nextMark;
		}
	}
	
	/**
	 * Shifts the window one slot right, dropping slot 5's mark, and puts the new mark in slot 0.
	 */
	public void pushPrevMark(WaveMark prevMark) {
		synchronized (this) {
			for (int i=mMark.length-1; i>0; i--) {
				mMark[i] = mMark[i-1];
			}
			mMark[0] = (MuscleWaveMark) prevMark;
		}
	}
	
	/**
	 * Each moving step vibrates for 20 ms, which needs the vibrate permission, and plays the click
	 * on a new MediaPlayer that releases itself when playback completes.
	 */
	private void playSoundEffect(){
		// 设置震动时间，单位为1/1000秒 
         ((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L); 
		
		MediaPlayer mp = MediaPlayer.create(getContext(),R.raw.click);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				//播放完自动销毁
				mp.release();
			}
		});
		mp.start();
	}
}
