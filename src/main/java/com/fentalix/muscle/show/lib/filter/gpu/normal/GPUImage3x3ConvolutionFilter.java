package com.fentalix.muscle.show.lib.filter.gpu.normal;

import android.graphics.Bitmap;

/**
 * 3x3卷积滤镜, worked on the CPU: each pixel's red, green and blue become the kernel-weighted sum
 * of its 3x3 neighbourhood (kernel row by row from the top left; edge pixels repeat outwards).
 * Alpha is kept. The kernel starts as the identity.
 */
public class GPUImage3x3ConvolutionFilter {

	private float[] mConvolutionKernel = new float[] {
			0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 0.0f
	};
	private boolean mInitialized = false;

	public GPUImage3x3ConvolutionFilter() {
	}

	/**
	 * Called once before the first image is filtered; subclasses build their kernel here.
	 */
	public void onInit() {
		mInitialized = true;
	}

	public void setConvolutionKernel(final float[] convolutionKernel) {
		mConvolutionKernel = convolutionKernel;
	}

	/**
	 * A new bitmap with the kernel applied; src is left as it is.
	 */
	public Bitmap apply(Bitmap src) {
		if (!mInitialized) {
			onInit();
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		float[] k = mConvolutionKernel;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float r = 0, g = 0, b = 0;
				for (int j = -1; j <= 1; j++) {
					int row = Math.max(0, Math.min(h - 1, y + j)) * w;
					for (int i = -1; i <= 1; i++) {
						int c = in[row + Math.max(0, Math.min(w - 1, x + i))];
						float f = k[(j + 1) * 3 + i + 1];
						r += f * ((c >> 16) & 0xFF);
						g += f * ((c >> 8) & 0xFF);
						b += f * (c & 0xFF);
					}
				}
				out[y * w + x] = (in[y * w + x] & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
	}
}
