/*
 * Static lookups that take a filter name and return shader source text; each method returns an
 * empty string whatever name it is given.
 */
package com.fentalix.muscle.show.lib.filter.gpu.core;

import com.fentalix.muscle.show.lib.filter.gpu.GPUFilterType;

public class GPUImageShaderFactory
{
		public static String getVertexShader(String filterName)
		{
			if(filterName == GPUFilterType.VIGNETTE_SHARPNESS.toString())
			{
				
			}
		    return "";
		}
	
		public static String getFragmentShader(String filterName)
		{
			if(filterName == GPUFilterType.VIGNETTE_SHARPNESS.toString())
			{
				
			}
		    return "";
		}
}
