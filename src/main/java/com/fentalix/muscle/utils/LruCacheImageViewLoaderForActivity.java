/*
 * Does the same three-step image lookup as the Fragment loader, but for an Activity: the LruCache
 * by URL first, then the MD5-named file on external storage, then a download by
 * LruImageAsyncTaskForActivity. It keeps its own static map of in-flight file paths, and that task
 * clears it, so a download started here never blocks one started by the Fragment loader. Only
 * bitmaps decoded from the local file at w by h are cached. A downloaded bitmap goes straight to
 * the view.
 */
package com.fentalix.muscle.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.table.DBConst;

import java.io.File;
import java.util.HashMap;

/**
 * 使用LruCache缓存bitmap
 *
 */
public class LruCacheImageViewLoaderForActivity {
    
	/**
	 * This map is separate from the Fragment loader's, so each loader tracks its own downloads.
	 * The task removes its key when it ends.
	 */
	static HashMap<String,Boolean> urlAlreadyInDownload = new HashMap<String,Boolean>();
	
	/**
	 * For a null or empty URL, the view gets defaultBitmap and nothing else happens. Otherwise the
	 * cache is checked before any disk access.
	 */
	public static void loadImage(Activity mContext, ImageView mImageView,
			 final String imageUrl,LruCache<String, Bitmap> cache,Bitmap defaultBitmap,int w,int h){
	
		if (imageUrl!=null && !"".equals(imageUrl)) {
			MyLog.d("LruCacheImageViewLoaderForActivity",  "  imageUrl="+imageUrl);

			Bitmap bitmapRef = cache.get(imageUrl);// 先从bitmapcache去找
			// A cached but recycled bitmap is ignored, and the disk copy is decoded instead.
			if (bitmapRef != null && !bitmapRef.isRecycled()) {
				mImageView.setImageBitmap(bitmapRef);
				MyLog.d("LruCacheImageViewLoaderForActivity",  "use bitmapcache");
				return;
			} else {
				File file = new File(Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE );
	        	//将字符串转MD5为文件名
	        	String md5 = StringUtil.encodeByMD5(imageUrl		);
	        	if(!file.exists()){
	        		file.mkdirs();
	        	}
	        	File imagefile = new File(file, md5);
	        	if(imagefile.exists()){//如果本地有，显示本地的
	        		Bitmap bitmap = BitmapUtil.getBitmapFromFileWithWandH(w,h,imagefile.getAbsolutePath());
	        		// A decode failure returns null here, and the file is then fetched again as if
	        		// it were absent.
	        		if(bitmap!=null){///如果解析出现错误，bitmap就为null，这里重新下载文件
	        			MyLog.d("LruCacheImageViewLoaderForActivity",  "LOCALDATA  imagefilepath ="+imagefile.getAbsolutePath());
	        			mImageView.setImageBitmap(bitmap);
	        			cache.put(imageUrl,bitmap);
	        		} else {
	        			//检查此时是否正在下载此图片，防止重复下载
	    				if (!urlAlreadyInDownload.containsKey(imagefile.getAbsolutePath())) {
	        				MyLog.d("LruCacheImageViewLoaderForActivity",  "download~~~~~1");
	    					new LruImageAsyncTaskForActivity(mContext, mImageView,cache,w,h).execute(imageUrl);
	    					// The entry is added right after the task is queued. It keeps a second
	    					// call for the same URL from queueing another task until onPostExecute
	    					// removes it.
	    					urlAlreadyInDownload.put(imagefile.getAbsolutePath(), true);
	    				}
	        		}
	        	} else {//如果本地还没有，下载
	        		//检查此时是否正在下载此图片，防止重复下载
					if (!urlAlreadyInDownload.containsKey(imagefile.getAbsolutePath())) {
						MyLog.d("LruCacheImageViewLoaderForActivity",  "download~~~~~2");
						new LruImageAsyncTaskForActivity(mContext, mImageView,cache,w,h).execute(imageUrl);
						urlAlreadyInDownload.put(imagefile.getAbsolutePath(), true);
					}

	        	}
			}
		} else {
			//图片链接解析出来为空的情况
			mImageView.setImageBitmap(defaultBitmap);
		}
	}
}
