package com.fentalix.muscle.show.lib.filter.gpu;

/**
 * The looks of the photo filter bar (names as FilterManager lists them), and the vignette of
 * GPUImageShaderFactory.
 */
public enum GPUFilterType {
	NOFILTER,
	DAT_LANDIAO,	// 蓝调
	ABAO,			// 阿宝色
	DAT_XIAOZHEN,	// 乡情
	DAT_LOMO,		// LOMO
	RIXI,			// 日系
	DAT_HEIBAI,		// 黑白
	DAT_WEIMEI,		// 优雅
	DAT_QINGXIN,	// 清新
	DAT_FENNEN,		// 水润
	AMARO,			// 光泽
	HUDSON,			// 冬至
	BRANNAN,		// 神秘
	KELVIN,			// 寂寥
	LOFI,			// 原生
	Y1970,			// 70年代
	VIGNETTE_SHARPNESS
}
