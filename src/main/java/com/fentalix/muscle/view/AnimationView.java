/*
 * Shows the animation layout and adds no behaviour beyond AbstractView.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;

import com.fentalix.muscle.R;

public class AnimationView extends AbstractView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animation);
	}
}
