/*
 * Fetches an image URL in the background for an Activity, writes it to the MD5-named file under
 * external storage, and decodes it at full size. When it finishes, it removes the file's path from
 * LruCacheImageViewLoaderForActivity's in-flight map on the UI thread and sets the bitmap on the
 * view if decoding worked. A network, file or decode exception is caught and gives a null result.
 * The map entry is removed either way, so the next load for that URL can start a new download.
 */
package com.fentalix.muscle.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.table.DBConst;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Generic types: a URL string in, no progress, a Bitmap or null out.
 */
public class LruImageAsyncTaskForActivity extends AsyncTask<String, Void, Bitmap> {

	private Activity mContext;
	private ImageView mImageView;
	private String imageUrl;
	private File imagefile;
	private int w;
	private int h;
	
	public LruImageAsyncTaskForActivity(Activity context, ImageView imageView,LruCache<String, Bitmap> cache,int w,int h) {
		this.mContext = context;
		this.mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Stored so that onPostExecute can derive the same MD5 file path that the loader used as
		// its map key.
		imageUrl = params[0];
		Bitmap bmp;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			conn.connect();

			InputStream stream = conn.getInputStream();

			// 将字符串转MD5为文件名
			String md5 = StringUtil.encodeByMD5(imageUrl);
			File file = new File(Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE);
			imagefile = new File(file, md5);
			if (!file.exists()) {
				file.mkdirs();
			}
			BitmapUtil.copy(stream, imagefile);
			// This returns null if the saved bytes are not a decodable image, and the view is then
			// left unchanged.
			bmp = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
		} catch (Exception e) {
			// Logs under the same tag as the Fragment task.
			MyLog.d("LruImageAsyncTask", imageUrl);
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed or bad download may be tried again by the next load.
		LruCacheImageViewLoaderForActivity.urlAlreadyInDownload.remove(new File(new File(
				Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE), StringUtil.encodeByMD5(imageUrl)).getAbsolutePath());
		// Logs "result=true" when the download or decode failed, because it prints whether result
		// is null.
		MyLog.d("LruImageAsyncTaskForAcitivity", "result="+(result==null));
		if (result != null) {
			mImageView.setImageBitmap(result);
		}
	}

}
