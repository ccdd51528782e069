/*
 * Loads the gpuimage-library native library on first use of the class and exposes two native
 * YUV-to-int-pixel conversions for a given width and height.
 */
package com.fentalix.muscle.show.lib.filter.gpu.util;

public class GPUImageNativeLibrary
{
		static
		{
			System.loadLibrary("gpuimage-library");
		}
		
		native public static void YUVtoARBG(byte[] yuvs, int width, int height, int[] argb);

		native public static void YUVtoRBGA(byte[] yuvs,int width, int height, int[] rgba);
	
}
