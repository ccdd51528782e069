package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A VideoView that fills the box its parent gives it, instead of keeping the clip's own aspect
 * ratio inside it.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
