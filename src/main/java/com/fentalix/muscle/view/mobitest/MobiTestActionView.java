/*
 * Runs a six-item movement test screen with one row per movement. Tapping a row or its play icon
 * opens MobiTestActionVideoView with that row's index. Answers come from the public static
 * actionABC array, which this class only reads and never writes. Each onResume redraws every row
 * from actionABC, recounts the answers, redraws the triangle image and stores the answers through
 * Utils. The next button opens MobiTestFigureView only after all six rows are answered.
 */
package com.fentalix.muscle.view.mobitest;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.MobiTestActionTestCompleteDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;

/**
 * The activity is its own click listener for every view registered in autoLoad_mobi_test_03, and
 * onClick tells the views apart by their resource id.
 */
public class MobiTestActionView extends AbstractView implements
		android.view.View.OnClickListener {
	
	private static final String TAG = "MobiTestActionView";
	/**
	 * Points at this activity once onCreate has run and is null before that; autoLoad_mobi_test_03
	 * uses it for window metrics, pixel conversion and intents.
	 */
	private MobiTestActionView mContext = null;
	
	private ImageView iv_back;
	private ImageView strangle_green;
	private TextView tv_title;
	private TextView tv_next;
	private RelativeLayout rl_action_01;
	private RelativeLayout rl_action_02;
	private RelativeLayout rl_action_03;
	private RelativeLayout rl_action_04;
	private RelativeLayout rl_action_05;
	private RelativeLayout rl_action_06;
	
	private ImageView iv_status_01;
	private ImageView iv_action_01;
	private RelativeLayout rl_choose_result_01_a;
	private RelativeLayout rl_choose_result_01_b;
	private RelativeLayout rl_choose_result_01_c;
	
	private ImageView iv_status_02;
	private ImageView iv_action_02;
	private RelativeLayout rl_choose_result_02_a;
	private RelativeLayout rl_choose_result_02_b;
	private RelativeLayout rl_choose_result_02_c;
	
	private ImageView iv_status_03;
	private ImageView iv_action_03;
	private RelativeLayout rl_choose_result_03_a;
	private RelativeLayout rl_choose_result_03_b;
	private RelativeLayout rl_choose_result_03_c;
	
	private ImageView iv_status_04;
	private ImageView iv_action_04;
	private RelativeLayout rl_choose_result_04_a;
	private RelativeLayout rl_choose_result_04_b;
	private RelativeLayout rl_choose_result_04_c;
	
	private ImageView iv_status_05;
	private ImageView iv_action_05;
	private RelativeLayout rl_choose_result_05_a;
	private RelativeLayout rl_choose_result_05_b;
	private RelativeLayout rl_choose_result_05_c;
	
	private ImageView iv_status_06;
	private ImageView iv_action_06;
	private RelativeLayout rl_choose_result_06_a;
	private RelativeLayout rl_choose_result_06_b;
	private RelativeLayout rl_choose_result_06_c;
	
	/* 6个动作播放按钮 */
	private ImageView start_play_01;
	private ImageView start_play_02;
	private ImageView start_play_03;
	private ImageView start_play_04;
	private ImageView start_play_05;
	private ImageView start_play_06;
	
	/* 已经完成的标识 */
	public static int[] actionABC = new int[]{-1, -1, -1, -1, -1, -1};
	
	/* 默认为没有从视频界面过来 */
	public static boolean isFromActionVideo = false;

	/**
	 * Built at field initialisation with this activity; only generateFMS uses it, to save the
	 * comma-joined answer string.
	 */
	private Utils mUtils = new Utils(this);
	
	/* 是否已经做了这个选择 */
	private boolean[] actionChoose = new boolean[6];
	
	/* 完成了几个选择 */
	private int chooseCount = 0;
	
	/* 是否全部选择完毕 */
	private boolean isAllChoose = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The layout must be set before autoLoad_mobi_test_03 runs, because each findViewById
		// there would otherwise return null and the following setOnClickListener call would throw.
		setContentView(R.layout.mobi_test_03);
		autoLoad_mobi_test_03();
	}
	
	/**
	 * Looks up every view and registers the back, play, row and next clicks, then sizes the six
	 * action images from the screen width. onResume's call to intViewSelection depends on the
	 * status and result views found here, which is safe because onCreate always comes before
	 * onResume.
	 */
	public void autoLoad_mobi_test_03() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mobi_test);

		strangle_green = (ImageView) findViewById(R.id.strangle_green);
		
		start_play_01 = (ImageView) findViewById(R.id.start_play_01);
		start_play_01.setOnClickListener(this);
		
		start_play_02 = (ImageView) findViewById(R.id.start_play_02);
		start_play_02.setOnClickListener(this);

		start_play_03 = (ImageView) findViewById(R.id.start_play_03);
		start_play_03.setOnClickListener(this);

		start_play_04 = (ImageView) findViewById(R.id.start_play_04);
		start_play_04.setOnClickListener(this);

		start_play_05 = (ImageView) findViewById(R.id.start_play_05);
		start_play_05.setOnClickListener(this);
		
		start_play_06 = (ImageView) findViewById(R.id.start_play_06);
		start_play_06.setOnClickListener(this);
		
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		
		/* 屏幕尺寸 */
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's metrics; widthPixels is the full screen width in
		// pixels and is the base for all six image sizes below.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		iv_action_01 = (ImageView) findViewById(R.id.iv_action_01);
		iv_action_02 = (ImageView) findViewById(R.id.iv_action_02);
		iv_action_03 = (ImageView) findViewById(R.id.iv_action_03);
		iv_action_04 = (ImageView) findViewById(R.id.iv_action_04);
		iv_action_05 = (ImageView) findViewById(R.id.iv_action_05);
		iv_action_06 = (ImageView) findViewById(R.id.iv_action_06);

		RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) iv_action_06
				.getLayoutParams();
		// The image width is the screen width minus whatever BitmapUtil.getPixel returns for 80.0f
		// on this context, the same value for each of the six images.
		params6.width = dm.widthPixels - BitmapUtil.getPixel(80.0f, mContext);
		// Keeps an 836:490 width-to-height ratio, multiplying before dividing so integer division
		// keeps precision. For example, width 1000 gives 1000*490/836 = 490000/836 = 586 after
		// truncation, while 1000/836*490 would give 490.
		params6.height = params6.width * 490 / 836;
		iv_action_06.setLayoutParams(params6);
		
		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) iv_action_05
				.getLayoutParams();
		params5.width = dm.widthPixels - BitmapUtil.getPixel(80.0f, mContext);
		params5.height = params5.width * 490 / 836;
		iv_action_05.setLayoutParams(params5);
		
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) iv_action_04
				.getLayoutParams();
		params4.width = dm.widthPixels - BitmapUtil.getPixel(80.0f, mContext);
		params4.height = params4.width * 490 / 836;
		iv_action_04.setLayoutParams(params4);
		
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) iv_action_03
				.getLayoutParams();
		params3.width = dm.widthPixels - BitmapUtil.getPixel(80.0f, mContext);
		params3.height = params3.width * 490 / 836;
		iv_action_03.setLayoutParams(params3);
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv_action_02
				.getLayoutParams();
		params2.width = dm.widthPixels - BitmapUtil.getPixel(80.0f, mContext);
		params2.height = params2.width * 490 / 836;
		iv_action_02.setLayoutParams(params2);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_action_01
				.getLayoutParams();
		params1.width = dm.widthPixels - BitmapUtil.getPixel(80.0f, mContext);
		params1.height = params1.width * 490 / 836;
		iv_action_01.setLayoutParams(params1);
		
		// Rows and their play icons fall into the same onClick case, so tapping either one opens
		// the same video with the same index.
		rl_action_01 = (RelativeLayout) findViewById(R.id.rl_action_01);
		rl_action_01.setOnClickListener(this);

		rl_action_02 = (RelativeLayout) findViewById(R.id.rl_action_02);
		rl_action_02.setOnClickListener(this);
		
		rl_action_03 = (RelativeLayout) findViewById(R.id.rl_action_03);
		rl_action_03.setOnClickListener(this);
		
		rl_action_04 = (RelativeLayout) findViewById(R.id.rl_action_04);
		rl_action_04.setOnClickListener(this);
		
		
		rl_action_05 = (RelativeLayout) findViewById(R.id.rl_action_05);
		rl_action_05.setOnClickListener(this);
		
		rl_action_06 = (RelativeLayout) findViewById(R.id.rl_action_06);
		rl_action_06.setOnClickListener(this);

		
		// Finds the status icon and the three result panels (a, b, c) for each row;
		// intViewSelection switches these for answer values 0, 1 and 2.
		iv_status_01 = (ImageView) findViewById(R.id.iv_status_01);
		iv_action_01 = (ImageView) findViewById(R.id.iv_action_01);
		rl_choose_result_01_a = (RelativeLayout) findViewById(R.id.rl_choose_result_01_a);
		rl_choose_result_01_b = (RelativeLayout) findViewById(R.id.rl_choose_result_01_b);
		rl_choose_result_01_c = (RelativeLayout) findViewById(R.id.rl_choose_result_01_c);

		rl_action_02 = (RelativeLayout) findViewById(R.id.rl_action_02);
		iv_status_02 = (ImageView) findViewById(R.id.iv_status_02);
		iv_action_02 = (ImageView) findViewById(R.id.iv_action_02);
		rl_choose_result_02_a = (RelativeLayout) findViewById(R.id.rl_choose_result_02_a);
		rl_choose_result_02_b = (RelativeLayout) findViewById(R.id.rl_choose_result_02_b);
		rl_choose_result_02_c = (RelativeLayout) findViewById(R.id.rl_choose_result_02_c);

		rl_action_03 = (RelativeLayout) findViewById(R.id.rl_action_03);
		iv_status_03 = (ImageView) findViewById(R.id.iv_status_03);
		iv_action_03 = (ImageView) findViewById(R.id.iv_action_03);
		rl_choose_result_03_a = (RelativeLayout) findViewById(R.id.rl_choose_result_03_a);
		rl_choose_result_03_b = (RelativeLayout) findViewById(R.id.rl_choose_result_03_b);
		rl_choose_result_03_c = (RelativeLayout) findViewById(R.id.rl_choose_result_03_c);

		rl_action_04 = (RelativeLayout) findViewById(R.id.rl_action_04);
		iv_status_04 = (ImageView) findViewById(R.id.iv_status_04);
		iv_action_04 = (ImageView) findViewById(R.id.iv_action_04);
		rl_choose_result_04_a = (RelativeLayout) findViewById(R.id.rl_choose_result_04_a);
		rl_choose_result_04_b = (RelativeLayout) findViewById(R.id.rl_choose_result_04_b);
		rl_choose_result_04_c = (RelativeLayout) findViewById(R.id.rl_choose_result_04_c);
		
		rl_action_05 = (RelativeLayout) findViewById(R.id.rl_action_05);
		iv_status_05 = (ImageView) findViewById(R.id.iv_status_05);
		iv_action_05 = (ImageView) findViewById(R.id.iv_action_05);
		rl_choose_result_05_a = (RelativeLayout) findViewById(R.id.rl_choose_result_05_a);
		rl_choose_result_05_b = (RelativeLayout) findViewById(R.id.rl_choose_result_05_b);
		rl_choose_result_05_c = (RelativeLayout) findViewById(R.id.rl_choose_result_05_c);

		rl_action_06 = (RelativeLayout) findViewById(R.id.rl_action_06);
		iv_status_06 = (ImageView) findViewById(R.id.iv_status_06);
		iv_action_06 = (ImageView) findViewById(R.id.iv_action_06);
		rl_choose_result_06_a = (RelativeLayout) findViewById(R.id.rl_choose_result_06_a);
		rl_choose_result_06_b = (RelativeLayout) findViewById(R.id.rl_choose_result_06_b);
		rl_choose_result_06_c = (RelativeLayout) findViewById(R.id.rl_choose_result_06_c);
	}
	
	/**
	 * Reached both from the hardware back key through dispatchKeyEvent and from the iv_back click
	 * in onClick; it calls finish after super and then requests garbage collection.
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        System.gc();
    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent e) {
    	boolean bet = true;
        // Only the back key's ACTION_DOWN goes to onBackPressed, and it returns false without
        // calling super; every other event, including the back key's ACTION_UP, goes to the
        // default dispatch.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
            bet = false;
        } else {
        	bet = super.dispatchKeyEvent(e);
        }
        return bet;
    }
	
	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
		
		// Recounted from scratch on every resume; without this reset, each return from the video
		// screen would add to the previous total.
		chooseCount = 0;
		// A value of -1 in actionABC marks an unanswered row, and any other value marks the row
		// answered. actionChoose entries are only ever set to true, so a row that later goes back
		// to -1 still counts as chosen for the next button.
		for(int i = 0; i < 6; i++){
			if(actionABC[i] != -1){  // 选完一个给动作标识
				actionChoose[i] = true;
				intViewSelection(i, actionABC[i]);
				chooseCount++;  // 记录动作次数
			}
		}
		
		// 如果有选择，重新生成FMS
		if(chooseCount > 0){
			// generateFMS both redraws the triangle and saves the answers, so with zero answers
			// nothing is saved and only the default image is shown.
			generateFMS();
		} else {
			strangle_green.setImageResource(R.drawable.actiontext_strangle_green_ov);
		}
		
		
		// The completion dialog appears only when isFromActionVideo is set and all six rows are
		// answered. The flag is then cleared so later resumes do not show the dialog again; with
		// fewer than six answers the flag stays set.
		if(isFromActionVideo){
			if(chooseCount==6){
				isFromActionVideo = false;
				// 显示测试完成的对话框
				new MobiTestActionTestCompleteDialog(mContext, R.style.mobi_dialog).show();
			}
		}
	}
	
	/**
	 * 给不同的动作选项
	 * 
	 * @param position
	 * @param choice
	 */
	private void intViewSelection(int position, int choice){
		switch(position){
		case 0:
			switch(choice){
			case 0:
				rl_choose_result_01_a.setVisibility(View.VISIBLE);
				rl_choose_result_01_b.setVisibility(View.GONE);
				rl_choose_result_01_c.setVisibility(View.GONE);
				iv_status_01.setImageResource(R.drawable.partone_finished);
				break;
			case 1:
				rl_choose_result_01_a.setVisibility(View.GONE);
				rl_choose_result_01_b.setVisibility(View.VISIBLE);
				rl_choose_result_01_c.setVisibility(View.GONE);
				iv_status_01.setImageResource(R.drawable.partone_finished);
				break;
			case 2:
				rl_choose_result_01_a.setVisibility(View.GONE);
				rl_choose_result_01_b.setVisibility(View.GONE);
				rl_choose_result_01_c.setVisibility(View.VISIBLE);
				iv_status_01.setImageResource(R.drawable.partone_finished);
				break;
			// Reached for any choice other than 0–2, putting the row back to its unanswered look.
			default:
				rl_choose_result_01_a.setVisibility(View.GONE);
				rl_choose_result_01_b.setVisibility(View.GONE);
				rl_choose_result_01_c.setVisibility(View.GONE);
				iv_status_01.setImageResource(R.drawable.partone_number_1);
				break;
			}
			break;
		case 1:
			switch(choice){
			case 0:
				rl_choose_result_02_a.setVisibility(View.VISIBLE);
				rl_choose_result_02_b.setVisibility(View.GONE);
				rl_choose_result_02_c.setVisibility(View.GONE);
				iv_status_02.setImageResource(R.drawable.partone_finished);
				break;
			case 1:
				rl_choose_result_02_a.setVisibility(View.GONE);
				rl_choose_result_02_b.setVisibility(View.VISIBLE);
				rl_choose_result_02_c.setVisibility(View.GONE);
				iv_status_02.setImageResource(R.drawable.partone_finished);
				break;
			case 2:
				rl_choose_result_02_a.setVisibility(View.GONE);
				rl_choose_result_02_b.setVisibility(View.GONE);
				rl_choose_result_02_c.setVisibility(View.VISIBLE);
				iv_status_02.setImageResource(R.drawable.partone_finished);
				break;
			default:
				rl_choose_result_02_a.setVisibility(View.GONE);
				rl_choose_result_02_b.setVisibility(View.GONE);
				rl_choose_result_02_c.setVisibility(View.GONE);
				iv_status_02.setImageResource(R.drawable.partone_number_2);
				break;
			}
			break;
		case 2:
			switch(choice){
			case 0:
				rl_choose_result_03_a.setVisibility(View.VISIBLE);
				rl_choose_result_03_b.setVisibility(View.GONE);
				rl_choose_result_03_c.setVisibility(View.GONE);
				iv_status_03.setImageResource(R.drawable.partone_finished);
				break;
			case 1:
				rl_choose_result_03_a.setVisibility(View.GONE);
				rl_choose_result_03_b.setVisibility(View.VISIBLE);
				rl_choose_result_03_c.setVisibility(View.GONE);
				iv_status_03.setImageResource(R.drawable.partone_finished);
				break;
			case 2:
				rl_choose_result_03_a.setVisibility(View.GONE);
				rl_choose_result_03_b.setVisibility(View.GONE);
				rl_choose_result_03_c.setVisibility(View.VISIBLE);
				iv_status_03.setImageResource(R.drawable.partone_finished);
				break;
			default:
				rl_choose_result_03_a.setVisibility(View.GONE);
				rl_choose_result_03_b.setVisibility(View.GONE);
				rl_choose_result_03_c.setVisibility(View.GONE);
				iv_status_03.setImageResource(R.drawable.partone_number_3);
				break;
			}
			break;
		case 3:
			switch(choice){
			case 0:
				rl_choose_result_04_a.setVisibility(View.VISIBLE);
				rl_choose_result_04_b.setVisibility(View.GONE);
				rl_choose_result_04_c.setVisibility(View.GONE);
				iv_status_04.setImageResource(R.drawable.partone_finished);
				break;
			case 1:
				rl_choose_result_04_a.setVisibility(View.GONE);
				rl_choose_result_04_b.setVisibility(View.VISIBLE);
				rl_choose_result_04_c.setVisibility(View.GONE);
				iv_status_04.setImageResource(R.drawable.partone_finished);
				break;
			case 2:
				rl_choose_result_04_a.setVisibility(View.GONE);
				rl_choose_result_04_b.setVisibility(View.GONE);
				rl_choose_result_04_c.setVisibility(View.VISIBLE);
				iv_status_04.setImageResource(R.drawable.partone_finished);
				break;
			default:
				rl_choose_result_04_a.setVisibility(View.GONE);
				rl_choose_result_04_b.setVisibility(View.GONE);
				rl_choose_result_04_c.setVisibility(View.GONE);
				iv_status_04.setImageResource(R.drawable.partone_number_4);
				break;
			}
			break;
		case 4:
			switch(choice){
			case 0:
				rl_choose_result_05_a.setVisibility(View.VISIBLE);
				rl_choose_result_05_b.setVisibility(View.GONE);
				rl_choose_result_05_c.setVisibility(View.GONE);
				iv_status_05.setImageResource(R.drawable.partone_finished);
				break;
			case 1:
				rl_choose_result_05_a.setVisibility(View.GONE);
				rl_choose_result_05_b.setVisibility(View.VISIBLE);
				rl_choose_result_05_c.setVisibility(View.GONE);
				iv_status_05.setImageResource(R.drawable.partone_finished);
				break;
			case 2:
				rl_choose_result_05_a.setVisibility(View.GONE);
				rl_choose_result_05_b.setVisibility(View.GONE);
				rl_choose_result_05_c.setVisibility(View.VISIBLE);
				iv_status_05.setImageResource(R.drawable.partone_finished);
				break;
			default:
				rl_choose_result_05_a.setVisibility(View.GONE);
				rl_choose_result_05_b.setVisibility(View.GONE);
				rl_choose_result_05_c.setVisibility(View.GONE);
				iv_status_05.setImageResource(R.drawable.partone_number_5);
				break;
			}
			break;
		case 5:
			switch(choice){
			case 0:
				rl_choose_result_06_a.setVisibility(View.VISIBLE);
				rl_choose_result_06_b.setVisibility(View.GONE);
				rl_choose_result_06_c.setVisibility(View.GONE);
				iv_status_06.setImageResource(R.drawable.partone_finished);
				break;
			case 1:
				rl_choose_result_06_a.setVisibility(View.GONE);
				rl_choose_result_06_b.setVisibility(View.VISIBLE);
				rl_choose_result_06_c.setVisibility(View.GONE);
				iv_status_06.setImageResource(R.drawable.partone_finished);
				break;
			case 2:
				rl_choose_result_06_a.setVisibility(View.GONE);
				rl_choose_result_06_b.setVisibility(View.GONE);
				rl_choose_result_06_c.setVisibility(View.VISIBLE);
				iv_status_06.setImageResource(R.drawable.partone_finished);
				break;
			default:
				rl_choose_result_06_a.setVisibility(View.GONE);
				rl_choose_result_06_b.setVisibility(View.GONE);
				rl_choose_result_06_c.setVisibility(View.GONE);
				iv_status_06.setImageResource(R.drawable.partone_number_6);
				break;
			}
			break;
		}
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
		// Requests garbage collection after the activity is torn down, as onBackPressed also does.
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Each row and play icon passes its zero-based index under the key current_position: rows
		// 1 to 6 send 0 to 5.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_action_01:
		case R.id.start_play_01:
			Intent myIntent = new Intent(mContext, MobiTestActionVideoView.class);
			// Row one sends index 0, the same index that row uses in actionABC and
			// intViewSelection.
			myIntent.putExtra("current_position", 0);
			startActivity(myIntent);
			break;
		case R.id.rl_action_02:
		case R.id.start_play_02:
			Intent myIntent2 = new Intent(mContext, MobiTestActionVideoView.class);
			myIntent2.putExtra("current_position", 1);
			startActivity(myIntent2);
			break;
		case R.id.rl_action_03:
		case R.id.start_play_03:
			Intent myIntent3 = new Intent(mContext, MobiTestActionVideoView.class);
			myIntent3.putExtra("current_position", 2);
			startActivity(myIntent3);
			break;
		case R.id.rl_action_04:
		case R.id.start_play_04:
			Intent myIntent4 = new Intent(mContext, MobiTestActionVideoView.class);
			myIntent4.putExtra("current_position", 3);
			startActivity(myIntent4);
			break;
		case R.id.rl_action_05:
		case R.id.start_play_05:
			Intent myIntent5 = new Intent(mContext, MobiTestActionVideoView.class);
			myIntent5.putExtra("current_position", 4);
			startActivity(myIntent5);
			break;
		case R.id.rl_action_06:
		case R.id.start_play_06:
			Intent myIntent6 = new Intent(mContext, MobiTestActionVideoView.class);
			myIntent6.putExtra("current_position", 5);
			startActivity(myIntent6);
			break;
		case R.id.tv_next:
			// Checks the rows in order and stops at the first unanswered one, showing toast_01 and
			// returning without opening the next screen.
			for(int i = 0; i < 6; i++){
				if(!actionChoose[i]){
					BitmapUtil.showToast(mContext, R.string.toast_01);
					return;
				}
			}
			// Reached only when all six actionChoose flags are true.
			Intent myIntent8 = new Intent(mContext, MobiTestFigureView.class);
			startActivity(myIntent8);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counts how many answers equal 2 and builds a comma-joined string of all six actionABC
	 * values, including -1 for unanswered rows.
	 */
	private void generateFMS(){
		// Generate FMS and store it at last
		StringBuffer sb = new StringBuffer();
		int acionNUm = 0;
		for (int i = 0; i < 6; i++) {
			if (actionABC[i] == 2) {
				acionNUm++;
			}
			// Every value gets a leading comma, so six values build ",a,b,c,d,e,f" and the first
			// character is dropped before saving.
			sb.append(",").append(actionABC[i]);
		}
		
		
		/*
		 * 6个三角形代表FMS
		 */
		switch(acionNUm){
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
		
		// The loop always appends six values, so the string is never empty and substring(1) only
		// removes the leading comma. For example, ",0,2,1,2,-1,0" is saved as "0,2,1,2,-1,0".
		mUtils.setActionCompleteCase(sb.toString().substring(1, sb.toString().length()));
	}
}
