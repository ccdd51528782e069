package com.fentalix.muscle.component;

/**
 * Told each time an ObservableScrollView scrolls.
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
