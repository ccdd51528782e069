package com.fentalix.muscle.show.lib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.show.lib.filter.gpu.GPUFilterType;
import com.fentalix.muscle.show.lib.filter.listener.OnPostFilteredListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the OpenGL filter renderer: each look is a colour matrix, with a dark vignette for
 * some, drawn with android.graphics on the CPU.
 */
public class GPUFilter {

	private static final String TAG = "GPUFilter";

	/** One worker: the renders run one after another, in the order asked. */
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GPUFilter");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Renders type over src into a new bitmap (also for NOFILTER) away from the UI thread, and hands
	 * it to the listener on the UI thread; null if the render failed. src is not changed.
	 */
	public static void asyncFilterForType(Context context, final Bitmap src, final GPUFilterType type,
			final OnPostFilteredListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				try {
					result = filter(src, type);
				} catch (Throwable e) {
					// a recycled source, or out of memory
					MyLog.e(TAG, "filter " + type + " failed", e);
				}
				final Bitmap filtered = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.postFiltered(filtered);
					}
				});
			}
		});
	}

	private static Bitmap filter(Bitmap src, GPUFilterType type) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		ColorMatrix matrix = colorMatrix(type);
		if (matrix != null) {
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		canvas.drawBitmap(src, 0, 0, paint);

		int vignette = vignetteAlpha(type);
		if (vignette > 0) {
			Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
			float radius = (float) Math.hypot(w, h) / 2f;
			shade.setShader(new RadialGradient(w / 2f, h / 2f, radius,
					new int[] { 0x00000000, 0x00000000, vignette << 24 },
					new float[] { 0f, 0.55f, 1f }, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, shade);
		}
		return out;
	}

	/**
	 * null for a plain copy.
	 */
	private static ColorMatrix colorMatrix(GPUFilterType type) {
		switch (type) {
		case DAT_LANDIAO:	// 蓝调: cool blue
			return look(0.9f, 1.05f, 0, 0.85f, 0.95f, 1.2f);
		case ABAO:			// 阿宝色: soft, cyan shadows
			return look(0.8f, 1.0f, 10, 0.95f, 1.05f, 1.1f);
		case DAT_XIAOZHEN:	// 乡情: warm, nearly sepia
			return look(0.3f, 0.95f, 10, 1.15f, 1.0f, 0.8f);
		case DAT_LOMO:		// strong colour and contrast
			return look(1.3f, 1.25f, -10, 1.05f, 1.0f, 0.9f);
		case RIXI:			// 日系: bright, low contrast, pale
			return look(0.75f, 0.85f, 25, 0.97f, 1.02f, 1.05f);
		case DAT_HEIBAI:	// 黑白
			return look(0f, 1.1f, 0, 1f, 1f, 1f);
		case DAT_WEIMEI:	// 优雅: light rose
			return look(0.9f, 0.95f, 15, 1.06f, 1.0f, 1.03f);
		case DAT_QINGXIN:	// 清新: light green-cyan
			return look(0.95f, 0.95f, 15, 0.94f, 1.05f, 1.05f);
		case DAT_FENNEN:	// 水润: bright pink
			return look(1.1f, 0.95f, 20, 1.08f, 1.0f, 1.04f);
		case AMARO:			// 光泽: bright, warm
			return look(1.1f, 1.1f, 15, 1.05f, 1.02f, 0.95f);
		case HUDSON:		// 冬至: cold, contrasty
			return look(0.9f, 1.15f, 5, 0.9f, 1.0f, 1.2f);
		case BRANNAN:		// 神秘: muted, hard, yellowish
			return look(0.6f, 1.3f, -5, 1.05f, 1.0f, 0.85f);
		case KELVIN:		// 寂寥: orange
			return look(1.0f, 1.05f, 5, 1.25f, 1.05f, 0.75f);
		case LOFI:			// 原生: saturated, contrasty
			return look(1.4f, 1.25f, 0, 1f, 1f, 1f);
		case Y1970:			// 70年代: faded, yellowed
			return look(0.5f, 0.8f, 25, 1.1f, 1.0f, 0.8f);
		default:			// NOFILTER, VIGNETTE_SHARPNESS
			return null;
		}
	}

	/**
	 * Alpha of the dark edge, 0 for none.
	 */
	private static int vignetteAlpha(GPUFilterType type) {
		switch (type) {
		case DAT_LOMO:
		case LOFI:
			return 0xB0;
		case VIGNETTE_SHARPNESS:
			return 0x90;
		case AMARO:
		case HUDSON:
			return 0x60;
		default:
			return 0;
		}
	}

	/**
	 * Saturation, then contrast about mid grey plus brightness, then a gain per channel.
	 */
	private static ColorMatrix look(float saturation, float contrast, float brightness,
			float red, float green, float blue) {
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(saturation);
		float t = 128f * (1f - contrast) + brightness;
		m.postConcat(new ColorMatrix(new float[] {
				contrast, 0, 0, 0, t,
				0, contrast, 0, 0, t,
				0, 0, contrast, 0, t,
				0, 0, 0, 1, 0 }));
		ColorMatrix gain = new ColorMatrix();
		gain.setScale(red, green, blue, 1f);
		m.postConcat(gain);
		return m;
	}
}
