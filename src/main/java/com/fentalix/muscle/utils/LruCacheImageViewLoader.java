/*
 * Shows an image in an ImageView by trying three sources in order: the caller's LruCache keyed by
 * URL, then a file under external storage named by the MD5 of the URL, then a background download
 * by LruImageAsyncTask. The static map of file paths stops a second download of the same file
 * while one is running, and the task's onPostExecute removes the entry. Only a bitmap decoded here
 * from the local file is put into the cache. A downloaded bitmap is set on the view by the task
 * and enters the cache only on a later call that decodes the saved file.
 */
package com.fentalix.muscle.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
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
public class LruCacheImageViewLoader {
    
	/**
	 * Keyed by the local file's absolute path, not by the URL. A present key stops a second
	 * download task for the same file; the task removes it when it ends.
	 */
	static HashMap<String,Boolean> urlAlreadyInDownload = new HashMap<String,Boolean>();
	
	/**
	 * A null or empty URL shows defaultBitmap. w and h bound only the decode of an existing local
	 * file. mContext is only handed to the download task.
	 */
	public static void loadImage(Fragment mContext, ImageView mImageView,
			 final String imageUrl,LruCache<String, Bitmap> cache,Bitmap defaultBitmap,int w,int h){

		if (imageUrl!=null && !"".equals(imageUrl)) {
			Bitmap bitmapRef = cache.get(imageUrl);// 先从bitmapcache去找

			// A recycled bitmap counts as a miss, so the code falls through to the disk copy.
			if (bitmapRef != null && !bitmapRef.isRecycled()) {
				mImageView.setImageBitmap(bitmapRef);
				MyLog.d("LruCacheImageViewLoader",  "use bitmapcache");

				return;
			} else {
				// The directory is created before any lookup, so the download task can write into
				// it.
				File file = new File(Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE );
	        	//将字符串转MD5为文件名
	        	String md5 = StringUtil.encodeByMD5(imageUrl		);
	        	if(!file.exists()){
	        		file.mkdirs();
	        	}
	        	File imagefile = new File(file, md5);
	        	if(imagefile.exists()){//如果本地有，显示本地的
	        		Bitmap bitmap = BitmapUtil.getBitmapFromFileWithWandH(w,h,imagefile.getAbsolutePath());
	        		// A file that exists but fails to decode is handled like a missing file and
	        		// downloaded again.
	        		if(bitmap!=null) {//如果解析出现错误，bitmap就为null，这里重新下载文件
	        			MyLog.d("LruCacheImageViewLoader", "LOCALDATA   imagepath= "+imagefile.getAbsolutePath());
	        			mImageView.setImageBitmap(bitmap);
	        			cache.put(imageUrl,bitmap);
	        		} else {
	        			//检查此时是否正在下载此图片，防止重复下载
	    				if (!urlAlreadyInDownload.containsKey(imagefile.getAbsolutePath())) {
	        				MyLog.d("LruCacheImageViewLoader", "download~~~~~1");
	    					new LruImageAsyncTask(mContext, mImageView).execute(imageUrl);
	    					// The key is the same absolute path that the task rebuilds from the
	    					// URL's MD5 in onPostExecute. Adding and removing it therefore match.
	    					urlAlreadyInDownload.put(imagefile.getAbsolutePath(), true);
	    				}
	        		}
	        	} else {//如果本地还没有，下载
	        		//检查此时是否正在下载此图片，防止重复下载
					if (!urlAlreadyInDownload.containsKey(imagefile.getAbsolutePath())) {
						MyLog.d("LruCacheImageViewLoader", "download~~~~~2");
						new LruImageAsyncTask(mContext, mImageView).execute(imageUrl);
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
