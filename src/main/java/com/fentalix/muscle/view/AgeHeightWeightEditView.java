/*
 * Loads the three stored offsets from Utils into NumberPickers as real values by adding each base,
 * and turns the picked values back into offsets on save. The bases used on load and on save must
 * match, or every save would shift the stored value.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.Utils;

import java.util.Calendar;

/**
 * @category 年龄身高体重
 * Edits the birth year, height and weight. Utils keeps them as offsets: year-1926, cm-110, kg-25.
 * Save stores all three and closes; back closes without storing.
 */
public class AgeHeightWeightEditView extends AbstractView implements View.OnClickListener {
	private AgeHeightWeightEditView mContext = null;
	private ImageView iv_back;
	private TextView tv_title, tv_save;
	private NumberPicker np_year, np_height, np_weight;
	private Utils mUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUtils = new Utils(mContext);
		setContentView(R.layout.age_height_weight_edit);
		autoLoad_age_height_weight_edit();
	}

	public void autoLoad_age_height_weight_edit() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.age_height_weight_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		// setValue clamps a stored value that lies outside the range.
		np_year = (NumberPicker) findViewById(R.id.np_year);
		np_year.setMinValue(1926);
		// The year range ends at the current year, so it grows each year while offset 0 still
		// means 1926.
		np_year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		np_year.setValue(mUtils.getUserBirthday() + 1926);
		np_height = (NumberPicker) findViewById(R.id.np_height);
		np_height.setMinValue(110);
		np_height.setMaxValue(250);
		np_height.setValue(mUtils.getUserHeight() + 110);
		np_weight = (NumberPicker) findViewById(R.id.np_weight);
		np_weight.setMinValue(25);
		np_weight.setMaxValue(200);
		np_weight.setValue(mUtils.getUserWeight() + 25);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_save:
			// Each value is converted back with the same base it was loaded with. For example,
			// 1996 is stored as 70, height 175 as 65, and weight 70 as 45.
			mUtils.setUserBirthday(np_year.getValue() - 1926);
			mUtils.setUserHeight(np_height.getValue() - 110);
			mUtils.setUserWeight(np_weight.getValue() - 25);
			finish();
			// This is only a request to the runtime; nothing here depends on it.
			System.gc();
			break;
		default:
			break;
		}
	}
}
