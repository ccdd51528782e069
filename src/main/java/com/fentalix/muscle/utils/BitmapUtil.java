/*
 * Static helpers with no shared state. The bitmap helpers return a new bitmap and leave the source
 * alone, except where a flag says to recycle it or where the helper decoded the source itself.
 * Decoding goes through BitmapFactory and scaling through Matrix or createScaledBitmap, so callers
 * must recycle what they get back.
 */
package com.fentalix.muscle.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Toasts, dp to px, and the bitmap helpers of the share, crop and filter screens.
 */
public class BitmapUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
	 * 0.5 = 5px.
	 */
	public static int getPixel(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The dialog is only built here; the caller must call show() and later dismiss it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		return dialog;
	}

	public static Bitmap scaleImage(Resources res, int resId, float width, float height) {
		Bitmap src = BitmapFactory.decodeResource(res, resId);
		Bitmap scaled = scaleImage(src, width, height);
		// Bitmap.createBitmap can hand back the source itself when nothing needs scaling, so the
		// source is recycled only when a different bitmap came back; otherwise the result would be
		// destroyed.
		if (scaled != src) {
			src.recycle();
		}
		return scaled;
	}

	/**
	 * A new bitmap of width×height; the source is left as it is.
	 */
	public static Bitmap scaleImage(Bitmap src, float width, float height) {
		Matrix matrix = new Matrix();
		matrix.postScale(width / src.getWidth(), height / src.getHeight());
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. The bytes are complete once
		// compress returns.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling after compress is safe because the stream already holds its own copy of the
		// encoded bytes.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * Bitmap.createBitmap, or null when memory runs out.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap getSmallBitmap(Bitmap src, int width, int height) {
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		// The output is ARGB_8888 so the cut-off corners can be transparent whatever the source's
		// format.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source's pixels only where the rounded rectangle was drawn, so the
		// corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the file sampled down to about width×height; null when it cannot be read.
	 */
	public static Bitmap getBitmapFromFileWithWandH(int width, int height, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles while the halved image would still cover the request on both sides.
		// For 4000x3000 and 1000x700: 2 passes (2000, 1500), 4 passes (1000, 750), 8 fails (500).
		// So it decodes at 1000x750. A width or height of 0 or less keeps the sample at 1.
		while (width > 0 && height > 0
				&& opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// The flag must be reset, or the second decode would also return no pixels.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Only the output stream is closed; the caller still owns and closes the input stream.
			out.close();
		}
	}
}
