package com.fentalix.muscle.dialog;

import android.content.Context;

import com.fentalix.muscle.R;
import com.fentalix.muscle.view.mobitest.MobiTestFigureView;

/**
 * 体重的dialog
 *
 */
public class MobiTestWeightDialog extends WheelPickerDialog {

	/**
	 * Weight picker on a wheel: index i is 25+i kg (25kg到200kg), the offset Utils stores.
	 * The context must be a MobiTestFigureView or the cast throws.
	 */
	public MobiTestWeightDialog(Context context, int theme) {
		super((MobiTestFigureView) context, theme, R.string.please_choose_weight, range(25, 176, "kg"));
	}

	@Override
	protected int getSelected() {
		return mUtils.getUserWeight();
	}

	@Override
	protected void onChosen(int index) {
		((MobiTestFigureView) mContext).setWeight(25 + index);
	}

}
