package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 评论内容的TextView. Spanned text (the coloured "@nickname:" of replies) keeps its spans, as in a
 * plain TextView.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
