package com.fentalix.muscle.dialog;

import android.content.Context;

import com.fentalix.muscle.R;
import com.fentalix.muscle.view.mobitest.MobiTestFigureView;

/**
 * 身高的dialog
 *
 */
public class MobiTestHeightDialog extends WheelPickerDialog {

	/**
	 * Height picker on a wheel: index i is 110+i cm (110cm到250cm), the offset Utils stores.
	 * The context must be a MobiTestFigureView or the cast throws.
	 */
	public MobiTestHeightDialog(Context context, int theme) {
		super((MobiTestFigureView) context, theme, R.string.please_choose_height, range(110, 141, "cm"));
	}

	@Override
	protected int getSelected() {
		return mUtils.getUserHeight();
	}

	@Override
	protected void onChosen(int index) {
		((MobiTestFigureView) mContext).setHeight(110 + index);
	}

}
