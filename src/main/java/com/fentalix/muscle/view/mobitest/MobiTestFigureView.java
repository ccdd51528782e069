/*
 * Collects the user's height, weight, sex and a body-fat band for the mobile test, then moves on
 * to the endurance step. On creation it reads stored height and weight offsets through Utils and
 * shows them. It computes a BMI that picks the red triangle image and saves the truncated BMI. It
 * then colours the green triangle from how many of six actions are marked complete, and broadcasts
 * a request for the user's body-fat data. Height and weight change through the public setHeight
 * and setWeight, which write back and recompute; the click handler stores sex and body-fat choices
 * and lets the next step run only once they are made.
 */
package com.fentalix.muscle.view.mobitest;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.MobiTestHeightDialog;
import com.fentalix.muscle.dialog.MobiTestWeightDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;

public class MobiTestFigureView extends AbstractView implements
		View.OnClickListener {
	private final static String TAG="MobiTestFigureView";
	/**
	 * Points at this activity once onCreate runs; it is the Context for the dialogs, toasts and
	 * intents below.
	 */
	private MobiTestFigureView mContext=null;
	
	private LinearLayout ll_male,ll_female;
	private RelativeLayout rl_height,rl_weight;
	private RelativeLayout rl_male01,rl_male02,rl_male03,rl_male04,rl_male05,rl_male06;
	private RelativeLayout rl_female01,rl_female02,rl_female03,rl_female04,rl_female05,rl_female06;
	
	/**
	 * Full height in cm and weight in kg; 110 and 25 mean the stored offset is zero, and both are
	 * treated as not yet chosen.
	 */
	private int mHeight=0,mWeight=0;
	/**
	 * Each is set only when a body-fat card of that sex is tapped. Both start false on every
	 * creation and are never cleared, so the next step needs a pick made in this screen.
	 */
	private boolean maleStatus,femaleStatus;
	private TextView tv_height,tv_weight,tv_tizhi_man,tv_tizhi_woman;
	private ImageView iv_back,strangle_red,strangle_green;
	private TextView tv_title,tv_next;
	/**
	 * Created with this activity at construction, before onCreate runs; every stored value read or
	 * written here goes through it.
	 */
	private Utils mUtils=new Utils(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.mobi_test_01);
		// Must run first because it binds strangle_red and strangle_green, which calculateResult
		// and caculateGreen draw into.
		autoLoad_mobi_test_01();
		caculateGreen();
		// A one-way broadcast on the custom UI action; no result is read back in this class.
		toGetUserTizhilvFromServer();
	}
	private void toGetUserTizhilvFromServer() {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_POST_MOBITEST_USER_TIZHILV_SERVER);
		sendBroadcast(bdIntent);
	}
	public void autoLoad_mobi_test_01() {
		strangle_red = (ImageView) findViewById(R.id.strangle_red);
		strangle_green = (ImageView) findViewById(R.id.strangle_green);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mobi_test);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		rl_height = (RelativeLayout) findViewById(R.id.rl_height);
		rl_height.setOnClickListener(this);
		rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
		rl_weight.setOnClickListener(this);
		
		// stored values are offsets from 110 cm and 25 kg
		mHeight=mUtils.getUserHeight()+110;
		mWeight=mUtils.getUserWeight()+25;
		
		tv_height.setText(mHeight+"cm");
		tv_weight.setText(mWeight+"kg");
		MyLog.e("MobiTestFigureView", "mHeight="+mHeight+";mWeight="+mWeight);
		
		// With an unset height or weight, this shows a prompt toast as soon as the screen opens
		// instead of updating the red image.
		calculateResult();
		initTizhiView();
	}
	private void initTizhiView() {
		tv_tizhi_man = (TextView) findViewById(R.id.tv_tizhi_man);
		tv_tizhi_man.setOnClickListener(this);
		tv_tizhi_woman = (TextView) findViewById(R.id.tv_tizhi_woman);
		tv_tizhi_woman.setOnClickListener(this);
		// Selected text is dark grey 0xFF333333 and any other state is light grey 0xFFA5A5A5; the
		// empty state set is the fallback, so it must stay last.
		ColorStateList bcolors = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {}},
				new int[] { 0xFF333333, 0xFFA5A5A5 });
		tv_tizhi_man.setTextColor(bcolors);
		tv_tizhi_woman.setTextColor(bcolors);

		ll_male = (LinearLayout) findViewById(R.id.ll_male);
		ll_female = (LinearLayout) findViewById(R.id.ll_female);
		// The stored sex decides which of the two six-card panels is shown; any value other than
		// SEX_WOMAN shows the male panel.
		if (mUtils.getUserSex() == Constants.SEX_WOMAN) {
			tv_tizhi_woman.setSelected(true);
			tv_tizhi_man.setSelected(false);
			ll_male.setVisibility(View.GONE);
			ll_female.setVisibility(View.VISIBLE);
		}else {
			tv_tizhi_man.setSelected(true);
			tv_tizhi_woman.setSelected(false);
			ll_male.setVisibility(View.VISIBLE);
			ll_female.setVisibility(View.GONE);
		}
		rl_female01 = (RelativeLayout) findViewById(R.id.rl_female01);
		rl_female02 = (RelativeLayout) findViewById(R.id.rl_female02);
		rl_female03 = (RelativeLayout) findViewById(R.id.rl_female03);
		rl_female04 = (RelativeLayout) findViewById(R.id.rl_female04);
		rl_female05 = (RelativeLayout) findViewById(R.id.rl_female05);
		rl_female06 = (RelativeLayout) findViewById(R.id.rl_female06);
		
		rl_male01 = (RelativeLayout) findViewById(R.id.rl_male01);
		rl_male02 = (RelativeLayout) findViewById(R.id.rl_male02);
		rl_male03 = (RelativeLayout) findViewById(R.id.rl_male03);
		rl_male04 = (RelativeLayout) findViewById(R.id.rl_male04);
		rl_male05 = (RelativeLayout) findViewById(R.id.rl_male05);
		rl_male06 = (RelativeLayout) findViewById(R.id.rl_male06);
		
		rl_female01.setOnClickListener(this);
		rl_female02.setOnClickListener(this);
		rl_female03.setOnClickListener(this);
		rl_female04.setOnClickListener(this);
		rl_female05.setOnClickListener(this);
		rl_female06.setOnClickListener(this);
		
		rl_male01.setOnClickListener(this);
		rl_male02.setOnClickListener(this);
		rl_male03.setOnClickListener(this);
		rl_male04.setOnClickListener(this);
		rl_male05.setOnClickListener(this);
		rl_male06.setOnClickListener(this);
	}
	/**
	 * Counts how many of the first six comma-separated entries of the action-completion string
	 * equal "2" and shows the green triangle for that count: 0 gives triangle_green6 and 6 gives
	 * green. For "2,2,1,2,0,0" the count is 3, which gives triangle_green3. The string must hold
	 * at least six entries or the loop throws ArrayIndexOutOfBoundsException; any extra entries
	 * are ignored.
	 */
	private void caculateGreen() {
		String fms=mUtils.getActionCompleteCase();
		int fmsNum=0;
		String[] actionAray=fms.split(",");
		for (int i = 0; i < 6; i++) {
			if (actionAray[i].equals("2")) {
				fmsNum++;
			}
		}
		switch (fmsNum) {
		case 0:
			strangle_green.setImageResource(R.drawable.triangle_green6);
			break;
		case 1:
			strangle_green.setImageResource(R.drawable.triangle_green5);
			break;
		case 2:
			strangle_green.setImageResource(R.drawable.triangle_green4);
			break;
		case 3:
			strangle_green.setImageResource(R.drawable.triangle_green3);
			break;
		case 4:
			strangle_green.setImageResource(R.drawable.triangle_green2);
			break;
		case 5:
			strangle_green.setImageResource(R.drawable.triangle_green1);
			break;
		case 6:
			strangle_green.setImageResource(R.drawable.green);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_height:
			// The dialog gets this activity as its context; the shown height changes only when
			// setHeight is called.
			new MobiTestHeightDialog(mContext, R.style.mobi_dialog).show();
			break;
		case R.id.rl_weight:
			new MobiTestWeightDialog(mContext, R.style.mobi_dialog).show();
			break;
		case R.id.tv_next:
			// Checks run in order: height, then weight, then a body-fat card picked for the
			// currently stored sex. The first check that fails shows a prompt toast. On success
			// the profile update is broadcast before the endurance screen starts.
			if (mHeight==110) {
				BitmapUtil.showToast(mContext, "请选择您的身高");
			}else if (mWeight==25) {
				BitmapUtil.showToast(mContext, "请选择您的体重");
			}else if (mUtils.getUserSex() == Constants.SEX_MAN && maleStatus) {
				postUserHrightWeight();
				startActivity(new Intent(mContext, MobiTestEnduranceView.class));
			}else if (mUtils.getUserSex() == Constants.SEX_WOMAN && femaleStatus) {
				postUserHrightWeight();
				startActivity(new Intent(mContext, MobiTestEnduranceView.class));
			}else {
				BitmapUtil.showToast(mContext, "请选择您的体脂情况");
			}
			break;
		// Switching sex swaps the visible panel and stores the new sex at once, but keeps both
		// status flags, so a card picked earlier in the other panel does not count.
		case R.id.tv_tizhi_man:
			tv_tizhi_man.setSelected(true);
			tv_tizhi_woman.setSelected(false);
			ll_male.setVisibility(View.VISIBLE);
			ll_female.setVisibility(View.GONE);
			mUtils.setUserSex(Constants.SEX_MAN);
			break;
		case R.id.tv_tizhi_woman:
			tv_tizhi_woman.setSelected(true);
			tv_tizhi_man.setSelected(false);
			ll_male.setVisibility(View.GONE);
			ll_female.setVisibility(View.VISIBLE);
			mUtils.setUserSex(Constants.SEX_WOMAN);
			break;
		// Each card selects itself, clears the other five, marks the male choice as made and
		// stores a body-fat value. Cards 01 to 06 store 11, 15, 18, 20, 26 and 35.
		case R.id.rl_male01:
			rl_male01.setSelected(true);
			rl_male02.setSelected(false);
			rl_male03.setSelected(false);
			rl_male04.setSelected(false);
			rl_male05.setSelected(false);
			rl_male06.setSelected(false);
			maleStatus=true;
			mUtils.setUserTizhiStatus(11.0f);
			break;
		case R.id.rl_male02:
			rl_male01.setSelected(false);
			rl_male02.setSelected(true);
			rl_male03.setSelected(false);
			rl_male04.setSelected(false);
			rl_male05.setSelected(false);
			rl_male06.setSelected(false);
			maleStatus=true;
			mUtils.setUserTizhiStatus(15.0f);
			break;
			
		case R.id.rl_male03:
			rl_male01.setSelected(false);
			rl_male02.setSelected(false);
			rl_male03.setSelected(true);
			rl_male04.setSelected(false);
			rl_male05.setSelected(false);
			rl_male06.setSelected(false);
			maleStatus=true;
			mUtils.setUserTizhiStatus(18.0f);
			break;
			
		case R.id.rl_male04:
			rl_male01.setSelected(false);
			rl_male02.setSelected(false);
			rl_male03.setSelected(false);
			rl_male04.setSelected(true);
			rl_male05.setSelected(false);
			rl_male06.setSelected(false);
			maleStatus=true;
			mUtils.setUserTizhiStatus(20.0f);
			break;
			
		case R.id.rl_male05:
			rl_male01.setSelected(false);
			rl_male02.setSelected(false);
			rl_male03.setSelected(false);
			rl_male04.setSelected(false);
			rl_male05.setSelected(true);
			rl_male06.setSelected(false);
			maleStatus=true;
			mUtils.setUserTizhiStatus(26.0f);
			break;
			
		case R.id.rl_male06:
			rl_male01.setSelected(false);
			rl_male02.setSelected(false);
			rl_male03.setSelected(false);
			rl_male04.setSelected(false);
			rl_male05.setSelected(false);
			rl_male06.setSelected(true);
			maleStatus=true;
			mUtils.setUserTizhiStatus(35.0f);
			break;
			
		// Same pattern as the male cards but sets femaleStatus. The female cards store the same
		// six values into the same setting, so the last card tapped in either panel is the one
		// kept.
		case R.id.rl_female01:
			rl_female01.setSelected(true);
			rl_female02.setSelected(false);
			rl_female03.setSelected(false);
			rl_female04.setSelected(false);
			rl_female05.setSelected(false);
			rl_female06.setSelected(false);
			femaleStatus=true;
			mUtils.setUserTizhiStatus(11.0f);
			break;
		case R.id.rl_female02:
			rl_female01.setSelected(false);
			rl_female02.setSelected(true);
			rl_female03.setSelected(false);
			rl_female04.setSelected(false);
			rl_female05.setSelected(false);
			rl_female06.setSelected(false);
			femaleStatus=true;
			mUtils.setUserTizhiStatus(15.0f);
			break;
			
		case R.id.rl_female03:
			rl_female01.setSelected(false);
			rl_female02.setSelected(false);
			rl_female03.setSelected(true);
			rl_female04.setSelected(false);
			rl_female05.setSelected(false);
			rl_female06.setSelected(false);
			femaleStatus=true;
			mUtils.setUserTizhiStatus(18.0f);
			break;
			
		case R.id.rl_female04:
			rl_female01.setSelected(false);
			rl_female02.setSelected(false);
			rl_female03.setSelected(false);
			rl_female04.setSelected(true);
			rl_female05.setSelected(false);
			rl_female06.setSelected(false);
			femaleStatus=true;
			mUtils.setUserTizhiStatus(20.0f);
			break;
			
		case R.id.rl_female05:
			rl_female01.setSelected(false);
			rl_female02.setSelected(false);
			rl_female03.setSelected(false);
			rl_female04.setSelected(false);
			rl_female05.setSelected(true);
			rl_female06.setSelected(false);
			femaleStatus=true;
			mUtils.setUserTizhiStatus(26.0f);
			break;
			
		case R.id.rl_female06:
			rl_female01.setSelected(false);
			rl_female02.setSelected(false);
			rl_female03.setSelected(false);
			rl_female04.setSelected(false);
			rl_female05.setSelected(false);
			rl_female06.setSelected(true);
			femaleStatus=true;
			mUtils.setUserTizhiStatus(35.0f);
			break;

		default:
			break;
		}
	}
	/**
	 * Public entry for a new full height in cm. It shows the height with a space before the unit,
	 * stores the offset (175 gives 65) and recomputes the BMI. Passing 110 stores 0, so the height
	 * counts as unchosen again.
	 */
	public void setHeight(int height) {
		mHeight=height;
		tv_height.setText(height+" cm");	
		mUtils.setUserHeight(height-110);
		calculateResult();
	}
	/**
	 * Works like setHeight for weight and stores weight minus 25; for example, 70 gives 45.
	 */
	public void setWeight(int weight) {
		mWeight=weight;
		tv_weight.setText(weight+" kg");
		mUtils.setUserWeight(weight-25);
		calculateResult();
	}
	/**
	 * Computes only once both values differ from their zero-offset defaults. Otherwise it toasts a
	 * resource prompt and leaves the red image and the stored BMI as they were.
	 */
	private void calculateResult() {
		if (mHeight==110) {
			BitmapUtil.showToast(mContext, R.string.please_choose_height);
		}else if (mWeight==25) {
			BitmapUtil.showToast(mContext, R.string.please_choose_weight);
		}else {
			// The division is done in float, so the fraction is kept.
			// For example, 70 kg and 175 cm give 700000 / 30625 = 22.86.
			float bmi=mWeight*10000f/(mHeight*mHeight);
			// The bucket from getFinger picks the red image for 0, 1 or 2; any other value leaves
			// the current image.
			int bmiValue=StringUtil.getFinger(bmi);
			switch (bmiValue) {
			case 0:
				strangle_red.setImageResource(R.drawable.red0);
				break;
			case 1:
				strangle_red.setImageResource(R.drawable.red);
				break;
			case 2:
				strangle_red.setImageResource(R.drawable.red2);
				break;
			}
			// Stored truncated, so 22.86 is saved as 22.
			mUtils.setMobiTestBMI((int)bmi);
		}
	}
	/**
	 * Broadcasts only an action type; the values it refers to were already written through Utils
	 * by setHeight, setWeight and the card clicks.
	 */
	private void postUserHrightWeight() {
		Intent myIntent = new Intent("mobicustomUIAction");
		myIntent.putExtra("ActionType", UIActionReceiver.TYPE_POST_UPDATE_USER_INFO);
		sendBroadcast(myIntent);
	}
}
