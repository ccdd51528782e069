package com.fentalix.muscle.component.wavepager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 瑜伽分类的波形翻页器, the same pager as MuscleWavePager.
 */
public class YogaWavePager extends MuscleWavePager {

	public YogaWavePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
