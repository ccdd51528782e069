/*
 * Emboss filter built on the 3x3 convolution parent. An intensity, 1.0 by default, is turned into
 * a kernel that is passed to the parent through setConvolutionKernel.
 */
package com.fentalix.muscle.show.lib.filter.gpu.normal;

/**
 * 浮雕 Recreation of the Emboss Effect Photoshop Filter
 *         <p/>
 * GPUImageEmbossFilter;强度默认为1.0。
 */
public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter
{
		private float mIntensity;

		public GPUImageEmbossFilter()
		{
			this(1.0f);
		}

		public GPUImageEmbossFilter(float intensity)
		{
			mIntensity = intensity;
		}

		@Override
		public void onInit()
		{
			super.onInit();
			// Reapplies the stored intensity after the parent's init, since the constructors only
			// store it.
			setIntensity(mIntensity);
		}

		public void setIntensity(final float intensity)
		{
			mIntensity = intensity;
			// The weights sum to 1 for any intensity, so flat areas keep their colour; with 1.0
			// the rows are -2,-1,0 then -1,1,1 then 0,1,2.
			setConvolutionKernel(new float[]
			{
								-2.0f * intensity, -intensity, 0.0f,
								-intensity, 1.0f, intensity,
								0.0f, intensity, 2.0f * intensity,
			});
		}

		public float getIntensity()
		{
			return mIntensity;
		}
}
