/*
 * Callback type whose single method is handed a Bitmap and returns nothing.
 */
package com.fentalix.muscle.show.lib.filter.listener;

import android.graphics.Bitmap;

public interface OnPostFilteredListener
{
		void postFiltered(Bitmap filteredBitmap);
}
