package com.fentalix.muscle.component;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * The text of item index, or null outside 0..getItemsCount()-1.
	 */
	String getItem(int index);

	/**
	 * The longest item text, in characters; the wheel takes its width from it.
	 */
	int getMaximumLength();
}
