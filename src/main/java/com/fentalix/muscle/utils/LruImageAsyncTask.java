/*
 * Downloads one image URL on a background thread, saves the bytes under external storage in a file
 * named by the URL's MD5, and decodes that file into a bitmap. On the UI thread it removes that
 * file's path from LruCacheImageViewLoader's in-flight map, then shows the bitmap if one was
 * produced. Any failure during download or decode yields null. The key is still cleared, so a
 * later load can retry.
 */
package com.fentalix.muscle.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.table.DBConst;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes the URL as the single execute argument, does no progress reporting, and returns the
 * decoded bitmap or null.
 */
public class LruImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

	private Fragment mContext;
	private ImageView mImageView;
	private String imageUrl;
	private File imagefile;

	public LruImageAsyncTask(Fragment context, ImageView imageView) {
		this.mContext = context;
		this.mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The URL is kept in a field because onPostExecute needs it to rebuild the in-flight key.
		imageUrl = params[0];
		Bitmap bmp;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			conn.connect();

			// HttpURLConnection throws here for error responses such as 404. The catch block then
			// turns that into a null result.
			InputStream stream = conn.getInputStream();

			// 将字符串转MD5为文件名
			String md5 = StringUtil.encodeByMD5(imageUrl);
			File file = new File(Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE);
			imagefile = new File(file, md5);
			if (!file.exists()) {
				file.mkdirs();
			}
			BitmapUtil.copy(stream, imagefile);
			// Decodes at full size with no w or h scaling, unlike the loader's local-file path.
			bmp = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
		} catch (Exception e) {
			MyLog.d("LruImageAsyncTask", imageUrl);
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed or bad download may be tried again by the next load.
		LruCacheImageViewLoader.urlAlreadyInDownload.remove(new File(new File(
				Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE), StringUtil.encodeByMD5(imageUrl)).getAbsolutePath());
		// A null result leaves whatever the view already shows.
		if (result != null) {
			mImageView.setImageBitmap(result);
		} else {
			MyLog.d("LruImageAsyncTask", "result is null!");
		}
	}

}
