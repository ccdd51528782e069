/*
 * Callback type whose single method takes no arguments and returns nothing.
 */
package com.fentalix.muscle.show.lib.filter.listener;

public interface OnFilterFinishedListener
{
		public void postFinished();
}
