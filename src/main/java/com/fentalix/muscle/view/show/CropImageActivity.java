/*
 * Lets the user crop, rotate and flip a picture before filtering. onCreate takes the picture from
 * a "uri" intent extra, or, without one, from the app cache entry "memcache_crop", and leaves with
 * a toast if it gets none. Once layout is done, a copy is shown in the CropImageView. The toolbar
 * buttons rotate or flip it, and continue caches the cropped bitmap as "memcache_tag" and opens
 * FilterImageActivity. Leaving recycles the original and drops its cache entry.
 */
package com.fentalix.muscle.view.show;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.PushApplication;

import java.io.FileNotFoundException;
import java.io.IOException;

//裁剪
public class CropImageActivity extends AbstractView implements View.OnClickListener
{
		
		private static final String TAG = "CropImageView";
		/**
		 * Mutable RGB_565 copy of mOrgBitmap, made once layout is done and handed to the crop
		 * view.
		 */
		private Bitmap mBitmap;
		private CropImageView mCropImageView;
		private CropImageActivity mContext;
		private PushApplication appContext = null;//全局变量
		private RelativeLayout ll_imageBox;
		private ImageView rl_editimage_back;//返回
		private TextView rl_editimage_next;//下一步
		private TextView tv_editimage_title;//标题
		private ImageView iv_rotate_left, iv_rotate_right, iv_rotate_horizon, iv_rotate_vertical;//图片旋转,左,右,横向翻转,纵向翻转
		/**
		 * Also stored under memcache_crop when loaded from a uri; onBackPressed and onDestroy both
		 * release it.
		 */
		private Bitmap mOrgBitmap;// 原始图片
		

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cropimage);
			mContext = (CropImageActivity) this;
			appContext = (PushApplication) getApplication();	
			initViews();
			String path = getIntent().getStringExtra("uri");
			Uri uri = path == null ? null : Uri.parse(path);
			// With no uri extra, the bitmap cached by an earlier load is reused; if nothing was
			// cached it stays null and the check below closes the screen.
			if (path == null) 
			{
					mOrgBitmap = (Bitmap) appContext.getMemCache("memcache_crop");
					MyLog.e(TAG, "uri is null");
			}
			else
			{
					// Every failure, including OutOfMemoryError, which is an Error and not an
					// Exception, is only logged and leaves mOrgBitmap null.
					try 
					{
						// Decodes the full image, shows it at once and caches it, so a later start
						// without a uri can reuse it.
						mOrgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						mCropImageView.setImageBitmap(mOrgBitmap);
						appContext.setMemCache("memcache_crop", mOrgBitmap);
						MyLog.e(TAG, "uri is not null");
						MyLog.e(TAG, "imageUri.getPath()=" + uri.getPath());
					}
					catch (FileNotFoundException e)
					{
							MyLog.e(TAG, e.toString());
					} 
					catch (IOException e) 
					{
							MyLog.e(TAG, e.toString());
					} 
					catch (Exception e) 
					{
							MyLog.e(TAG, e.toString());
					}
					catch (OutOfMemoryError e)
					{
							MyLog.e(TAG, e.toString());
					}
			}//end if
			
			//提示信息
			if(mOrgBitmap==null)
			{
					 // onBackPressed finishes the activity, but onCreate still runs to its end, so
					 // the layout callback must cope with a null bitmap.
					 BitmapUtil.showToast(this, ":( 图片太大了,请清理内存后,重试");
					 onBackPressed();
					
			}
			//初始化裁剪图片
			initCropImages();
			
		}
		
		@Override
		protected void onResume() 
		{
			super.onResume();
		}
		
		/**
		 * 初始化控件
		 */
		private void initViews() 
		{
			rl_editimage_back = (ImageView) findViewById(R.id.iv_back);
			rl_editimage_back.setOnClickListener(this);
			rl_editimage_next = (TextView) findViewById(R.id.tv_continue);
			rl_editimage_next.setOnClickListener(this);
			tv_editimage_title = (TextView) findViewById(R.id.tv_title);
			tv_editimage_title.setText("裁剪图片");
			ll_imageBox = (RelativeLayout) findViewById(R.id.ll_imagebox);
			mCropImageView = (CropImageView) findViewById(R.id.crop_image);
			iv_rotate_left = (ImageView) findViewById(R.id.iv_left_rotation);
			iv_rotate_left.setOnClickListener(this);
			iv_rotate_right = (ImageView) findViewById(R.id.iv_right_rotation);
			iv_rotate_right.setOnClickListener(this);
			iv_rotate_horizon = (ImageView) findViewById(R.id.iv_horizon_turnover);
			iv_rotate_horizon.setOnClickListener(this);
			iv_rotate_vertical = (ImageView) findViewById(R.id.iv_vertical_turnover);
			iv_rotate_vertical.setOnClickListener(this);
		}
		
		/**
		 * 初始化裁剪图片
		 */
		private void initCropImages() 
		{ 
			ViewTreeObserver vto = ll_imageBox.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
				@Override
				public void onGlobalLayout() 
				{
					// Removed on the first call, so the copy is made once and not on every later
					// layout pass.
					ll_imageBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if(mOrgBitmap!=null)
					{
							// RGB_565 takes 2 bytes a pixel instead of 4, so a 1000x1000 image
							// needs about 2 MB rather than 4 MB; true makes the copy mutable.
							mBitmap = mOrgBitmap.copy(Bitmap.Config.RGB_565, true);
							mCropImageView.setImageBitmap(mBitmap);
					}
				}
			});

		}
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
				case R.id.iv_back:
					onBackPressed();
					break;
				case R.id.tv_continue:
					// startActivity only queues the launch, so the cache entry set on the next
					// line is in place before the new activity is created.
					startActivity(new Intent(mContext, FilterImageActivity.class));
					appContext.setMemCache("memcache_tag", mCropImageView.getCropBitmap());
					break;
				case R.id.iv_left_rotation://左旋转
					mCropImageView.rotateLeft90();
					break;
				case R.id.iv_right_rotation://右旋转
					mCropImageView.rotateRight90();
					break;
				case R.id.iv_horizon_turnover://横向翻转
					mCropImageView.rotateHorizon();
					break;
				case R.id.iv_vertical_turnover://纵向翻转
					mCropImageView.rotateVertical();
					break;

				default:

					break;
				}
		}

		@Override
		protected void onStart() 
		{			
			super.onStart();
		}

		@Override
		protected void onPause() 
		{
			super.onPause();
		}
		
		@Override
		protected void onStop() 
		{	
			super.onStop();
		}

		@Override
		protected void onRestart()
		{
			super.onRestart();
		}
		
		@Override
		public void onBackPressed()
		{
			// Reached from the back icon and from onCreate when loading failed; super is not
			// called, so finish is what closes the screen.
			BitmapUtil.recycleBitmap(mOrgBitmap);
			appContext.removeMemCache("memcache_crop");
			finish();
			System.gc();
		}
		
		@Override
		protected void onDestroy()
		{
			// Repeats the cleanup for exits that do not go through onBackPressed.
			BitmapUtil.recycleBitmap(mOrgBitmap);
			appContext.removeMemCache("memcache_crop");
			super.onDestroy();
			System.gc();
		}
}
