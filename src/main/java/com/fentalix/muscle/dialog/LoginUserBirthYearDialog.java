package com.fentalix.muscle.dialog;

import android.content.Context;

import com.fentalix.muscle.R;
import com.fentalix.muscle.view.user.CreateUserInfoView;

import java.util.Calendar;

/**
 * 出生年份的dialog
 *
 */
public class LoginUserBirthYearDialog extends WheelPickerDialog {

	/**
	 * Birth-year picker on a wheel: index i is the year 1926+i (1926年到今年), the offset Utils
	 * stores. The context must be a CreateUserInfoView or the cast throws.
	 */
	public LoginUserBirthYearDialog(Context context, int theme) {
		super((CreateUserInfoView) context, theme, R.string.choose_age,
				range(1926, Calendar.getInstance().get(Calendar.YEAR) - 1926 + 1, ""));
	}

	@Override
	protected int getSelected() {
		return mUtils.getUserBirthday();
	}

	@Override
	protected void onChosen(int index) {
		((CreateUserInfoView) mContext).setUserBirth(index);
	}

}
