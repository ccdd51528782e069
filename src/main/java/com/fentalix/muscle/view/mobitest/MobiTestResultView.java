/*
 * Builds the screen that shows the outcome of a fitness test: a figure category from the stored
 * BMI, an endurance category with an estimated maximal oxygen uptake, preference, occupation and
 * injury advice, and the results of six movement tests. onCreate inflates the layout, broadcasts
 * that the results are complete, binds every view in autoLoad_mobi_test_result, loads the user's
 * avatar and name, then initView reads the stored values through Utils and fills the views.
 * initView turns the figure level, endurance level and number of fully passed movements into a key
 * such as "1,2,0" and looks it up in the body_type_parameter resource array to pick the overall
 * result text and icon. onClick handles closing, sharing, retaking the test, opening trainer
 * contact and expanding or collapsing the three definition panels.
 */
package com.fentalix.muscle.view.mobitest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.CircleBitmapDisplayer;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.CallTrainerView;
import com.fentalix.muscle.view.TabMainView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MobiTestResultView extends AbstractView implements View.OnClickListener {
	private static final String TAG = "MobiTestResultView"; // log标签
	private MobiTestResultView mContext = null; // 上下文
	private ImageView iv_back; // 返回
	private TextView tv_title; // 标题
	private TextView iv_choice; // 重新选择
	private ImageView iv_share; // 分享
	private ImageView iv_portrait; // 头像
	private TextView tv_nickname; // 昵称
	private TextView icon_fms, icon_bmi, icon_endurance;
	private RelativeLayout fms_def, bmi_def, endurance_def;
	private ImageView strangle_yellow, strangle_red, strangle_green;
	private TextView value_endurance, value_figure, value_action;
	private String[] actionNames;

	// ------------------------------------------------
	private TextView tv_total_result; // 形体检测结果

	// ------------------------------------------------
	// 中间层
	// iv_result_icon:形体检测结果图标 tv_result_body_type:形体检测结果名称
	// tv_translation:运动方式建议 tv_occupation:工作强度建议 tv_injuries:伤病状态描述
	private TextView tv_result_body_type, tv_translation, tv_occupation,
			tv_injuries;
	// tv_endurance_02:心肺耐力细则 tv_endurance_03:心肺耐力建议 tv_type_figure:体型细则
	// tv_figure_02:体型建议
	private TextView tv_endurance_02, tv_endurance_03, tv_type_figure,
			tv_figure_02;

	private RelativeLayout rl_next; // 生成新动作
	private TextView tv_next; // 生成新动作
	// -------------------------------------------------
	// 半圆图标予替换
	private ImageView iv_result_icon, iv_enter_ask;

	// ---------------------------------------------
	// 底层基础动作表现
	private TextView tv_fms_03;

	private RelativeLayout rl_tt;
	private RelativeLayout rl_bnwc;
	private RelativeLayout rl_nwc;

	private LinearLayout ll_tt_icon;
	private LinearLayout ll_bnwc_icon;
	private LinearLayout ll_nwc_icon;

	/**
	 * Drawables for the six movement tests, indexed by a movement's position in the
	 * comma-separated completion string; actionNames uses the same index, so both must keep the
	 * same six-entry order.
	 */
	private int[] xiaorenId = new int[] { R.drawable.shendun,
			R.drawable.kuabu, R.drawable.zhixiandun,
			R.drawable.jianburouren, R.drawable.tiqianqu,
			R.drawable.fuwocheng };

	// ---------------------------------------------
	// 中间层补充描述
	// BMI描述
	private RelativeLayout rl_bmi_01;
	private RelativeLayout rl_bmi_02;
	private RelativeLayout rl_bmi_03;
	private TextView tv_bmi_value_01;
	private TextView tv_bmi_value_02;
	private TextView tv_bmi_value_03;
	// 心肺耐力描述
	private RelativeLayout rl_huangse_ren_01;
	private RelativeLayout rl_huangse_ren_02;
	private RelativeLayout rl_huangse_ren_03;
	private TextView tv_value_endurance_01;
	private TextView tv_value_endurance_02;
	private TextView tv_value_endurance_03;
	// 体脂率描述
	private TextView tv_pbf_value;
	/**
	 * Built during field initialisation with the activity itself; every stored test value and user
	 * profile field on this screen is read through it.
	 */
	private Utils mUtils = new Utils(this); // 工具
	DisplayImageOptions ops = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that code calling mContext refers to this activity.
		mContext = this;
		// Names of the six movements, indexed the same way as xiaorenId.
		actionNames = getResources().getStringArray(R.array.fms_test_sctions_name);
		// The layout must be set before autoLoad_mobi_test_result, because every findViewById
		// there searches this content view.
		setContentView(R.layout.mobi_test_result);
		// 通知以完成体测结果输入
		postCompleteResult();
		// Runs before the avatar and nickname code below, which uses iv_portrait and tv_nickname
		// assigned in this method.
		autoLoad_mobi_test_result();
		// Initialises the shared image loader with its default configuration; it must be done
		// before displayImage is called.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(mContext));

		// Stub, empty-URL and failure cases all show the same default head icon; images skip the
		// memory cache, use the disc cache, decode as RGB_565 and are drawn through
		// CircleBitmapDisplayer.
		ops = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_portrait_icon) 
		.showImageForEmptyUri(R.drawable.head_portrait_icon)
		.showImageOnFail(R.drawable.head_portrait_icon)
		.cacheInMemory(false).cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer())
		.build();
		String head_image_url = mUtils.getUserHeadPortraitUrl();
		// The avatar is requested only for a logged-in user with a non-blank URL; otherwise
		// iv_portrait keeps the image from the layout.
		if (mUtils.getUserLoginStatus() && StringUtil.isNotBlank(head_image_url)) {
			// The query value is the current time in whole seconds, so a clock of 12345678 ms
			// gives "?v=12345"; a new value makes the URL differ from earlier requests, which the
			// existing comment relies on to avoid an old avatar.
			ImageLoader.getInstance().displayImage(head_image_url + "?v=" + System.currentTimeMillis() / 1000, iv_portrait, ops); // 加时间戳参数避免取到旧头像
		}
		tv_nickname.setText(mUtils.getUserNickName());
		// Must come last, since initView writes into almost every view field bound above.
		initView();
	}

	public void autoLoad_mobi_test_result() {

		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
		rl_next.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		// The pressed state gives white text; the second state set acts as the fallback for every
		// other state and gives the mobi_search_btn colour. Entries are matched in order, so the
		// pressed entry must stay first.
		ColorStateList color = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { 0 } },
				new int[] { MobiTestResultView.this.getResources().getColor(R.color.white),
						MobiTestResultView.this.getResources().getColor(R.color.mobi_search_btn) });
		tv_next.setTextColor(color);
		icon_fms = (TextView) findViewById(R.id.icon_fms);
		icon_fms.setOnClickListener(this);
		icon_bmi = (TextView) findViewById(R.id.icon_bmi);
		icon_bmi.setOnClickListener(this);
		icon_endurance = (TextView) findViewById(R.id.icon_endurance);
		icon_endurance.setOnClickListener(this);
		fms_def = (RelativeLayout) findViewById(R.id.fms_def);
		bmi_def = (RelativeLayout) findViewById(R.id.bmi_def);
		endurance_def = (RelativeLayout) findViewById(R.id.endurance_def);
		// The three definition panels start hidden and are shown or hidden by tapping icon_fms,
		// icon_bmi and icon_endurance in onClick.
		fms_def.setVisibility(View.GONE);
		bmi_def.setVisibility(View.GONE);
		endurance_def.setVisibility(View.GONE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_back.setImageResource(R.drawable.selector_icon_close);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mobi_test_result);
		iv_choice = (TextView) findViewById(R.id.iv_choice);
		iv_choice.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		// 体态语义显示
		strangle_yellow = (ImageView) findViewById(R.id.strangle_yellow);
		strangle_red = (ImageView) findViewById(R.id.strangle_red);
		strangle_green = (ImageView) findViewById(R.id.strangle_green);
		value_endurance = (TextView) findViewById(R.id.value_endurance);
		value_figure = (TextView) findViewById(R.id.value_figure);
		value_action = (TextView) findViewById(R.id.value_action);
		// ------------------------------------------
		// 形体检测结果
		tv_total_result = (TextView) findViewById(R.id.tv_total_result);
		// ------------------------------------------
		// 中间层
		tv_result_body_type = (TextView) findViewById(R.id.tv_result_body_type);
		tv_translation = (TextView) findViewById(R.id.tv_translation);
		tv_occupation = (TextView) findViewById(R.id.tv_occupation);
		tv_injuries = (TextView) findViewById(R.id.tv_injuries);
		tv_endurance_02 = (TextView) findViewById(R.id.tv_endurance_02);
		tv_endurance_03 = (TextView) findViewById(R.id.tv_endurance_03);
		tv_type_figure = (TextView) findViewById(R.id.tv_type_figure);
		tv_figure_02 = (TextView) findViewById(R.id.tv_figure_02);
		tv_fms_03 = (TextView) findViewById(R.id.tv_fms_03);
		// ----------------------------------------------
		// 图标予替换
		iv_result_icon = (ImageView) findViewById(R.id.iv_result_icon);
		// -----------------------------------------------
		rl_tt = (RelativeLayout) findViewById(R.id.rl_tt);
		rl_bnwc = (RelativeLayout) findViewById(R.id.rl_bnwc);
		rl_nwc = (RelativeLayout) findViewById(R.id.rl_nwc);

		ll_tt_icon = (LinearLayout) findViewById(R.id.ll_tt_icon);
		ll_bnwc_icon = (LinearLayout) findViewById(R.id.ll_bnwc_icon);
		ll_nwc_icon = (LinearLayout) findViewById(R.id.ll_nwc_icon);
		// ---------------------------------------------
		// 中间层补充描述
		// BMI
		rl_bmi_01 = (RelativeLayout) findViewById(R.id.rl_bmi_01);
		rl_bmi_02 = (RelativeLayout) findViewById(R.id.rl_bmi_02);
		rl_bmi_03 = (RelativeLayout) findViewById(R.id.rl_bmi_03);
		tv_bmi_value_01 = (TextView) findViewById(R.id.tv_bmi_value_01);
		tv_bmi_value_02 = (TextView) findViewById(R.id.tv_bmi_value_02);
		tv_bmi_value_03 = (TextView) findViewById(R.id.tv_bmi_value_03);
		// 心肺耐力
		rl_huangse_ren_01 = (RelativeLayout) findViewById(R.id.rl_huangse_ren_01);
		rl_huangse_ren_02 = (RelativeLayout) findViewById(R.id.rl_huangse_ren_02);
		rl_huangse_ren_03 = (RelativeLayout) findViewById(R.id.rl_huangse_ren_03);
		tv_value_endurance_01 = (TextView) findViewById(R.id.tv_value_endurance_01);
		tv_value_endurance_02 = (TextView) findViewById(R.id.tv_value_endurance_02);
		tv_value_endurance_03 = (TextView) findViewById(R.id.tv_value_endurance_03);
		iv_enter_ask = (ImageView) findViewById(R.id.iv_enter_ask);
		iv_enter_ask.setOnClickListener(this);
		// 体脂率
		tv_pbf_value = (TextView) findViewById(R.id.tv_pbf_value);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		String body_type_string = ""; // 体检结果组合串,如"0,1,2"
		int body_type = 0; // 形体检测具体分类

		// 体型简述
		String[] str_figure = mContext.getResources().getStringArray(
				R.array.figure_description);
		// 体型建议
		String[] str_figure_suggenstion = mContext.getResources()
				.getStringArray(R.array.figure_suggenstion);
		// 体型判断重点因素
		int bmi_datas = mUtils.getMobiTestBMI();
		// 体型分类0.1.2
		int finger1 = StringUtil.getFinger(bmi_datas);

		// 根据不同的体型执行不同的操作
		switch (finger1) {
		// finger1 picks the figure marker image and which of the three BMI value rows shows the
		// number. Category 0 fills row 03 and category 2 fills row 01, so row order runs opposite
		// to category order; hidden rows use INVISIBLE so they still hold their space. Only
		// category 1 hides the figure suggestion.
		case 0:
			strangle_red.setImageResource(R.drawable.chufang_red0);
			tv_figure_02.setVisibility(View.VISIBLE);
			rl_bmi_01.setVisibility(View.INVISIBLE);
			rl_bmi_02.setVisibility(View.INVISIBLE);
			rl_bmi_03.setVisibility(View.VISIBLE);
			// bmi_datas is an int, so the BMI shows without decimals, for example "23".
			tv_bmi_value_03.setText(String.valueOf(bmi_datas));
			break;

		case 1:
			strangle_red.setImageResource(R.drawable.chufang_red);
			tv_figure_02.setVisibility(View.GONE);
			rl_bmi_01.setVisibility(View.INVISIBLE);
			rl_bmi_02.setVisibility(View.VISIBLE);
			rl_bmi_03.setVisibility(View.INVISIBLE);
			tv_bmi_value_02.setText(String.valueOf(bmi_datas));
			break;

		case 2:
			strangle_red.setImageResource(R.drawable.chufang_red2);
			tv_figure_02.setVisibility(View.VISIBLE);
			rl_bmi_01.setVisibility(View.VISIBLE);
			rl_bmi_02.setVisibility(View.INVISIBLE);
			rl_bmi_03.setVisibility(View.INVISIBLE);
			tv_bmi_value_01.setText(String.valueOf(bmi_datas));
			break;

		}

		// The same finger1 indexes the description and suggestion arrays, so it must be a valid
		// index into both; a value outside 0 to 2 skips the switch above but is still used here.
		value_figure.setText(str_figure[finger1]);
		tv_type_figure.setText(str_figure[finger1]);
		tv_figure_02.setText(str_figure_suggenstion[finger1]);
		// ------------------------------------------------------------------------
		// 能力体能状态
		// 运动频率
		int frequence = mUtils.getUserSportFrequence();
		int age = mUtils.getUserAge();
		// The vo2max estimate expects 1 for a man and 0 otherwise.
		int sex = 0; // 性别限定
		// Any stored sex other than Constants.SEX_MAN, including an unset one, counts as 0.
		if (mUtils.getUserSex() == Constants.SEX_MAN) {
			sex = 1;
		} else {
			sex = 0;
		}
		float vo2max = StringUtil
				.getvo2max(frequence, age, bmi_datas, sex); // 最大摄氧量

		// The endurance category is read from the stored test result, not derived from vo2max;
		// vo2max is only printed inside the row that this category selects.
		int figner2 = mUtils.getMobiTestEndurance(); // 心肺耐力分类0.1.2
		// 根据心肺耐力分类显示
		switch (figner2) {
		// Category 0 shows the first endurance row with the "bad" label, 1 the second with
		// "middle", and 2 the third with "good"; unlike the BMI rows, the others use GONE and take
		// no space.
		case 0:
			strangle_yellow.setImageResource(R.drawable.chufang_yellow3);
			value_endurance.setText(R.string.bad);
			rl_huangse_ren_01.setVisibility(View.VISIBLE);
			rl_huangse_ren_02.setVisibility(View.GONE);
			rl_huangse_ren_03.setVisibility(View.GONE);
			// The cast drops the fraction, so 38.7 shows as "38".
			tv_value_endurance_01.setText(String.valueOf((int) vo2max)); // 取整显示
			break;

		case 1:
			strangle_yellow.setImageResource(R.drawable.chufang_yellow2);
			value_endurance.setText(R.string.middle);
			rl_huangse_ren_01.setVisibility(View.GONE);
			rl_huangse_ren_02.setVisibility(View.VISIBLE);
			rl_huangse_ren_03.setVisibility(View.GONE);
			tv_value_endurance_02.setText(String.valueOf((int) vo2max));
			break;

		case 2:
			strangle_yellow.setImageResource(R.drawable.chufang_yellow);
			value_endurance.setText(R.string.good);
			rl_huangse_ren_01.setVisibility(View.GONE);
			rl_huangse_ren_02.setVisibility(View.GONE);
			rl_huangse_ren_03.setVisibility(View.VISIBLE);
			tv_value_endurance_03.setText(String.valueOf((int) vo2max));
			break;
		}
		// 心肺耐力描述文字
		String[] str_endurance = mContext.getResources().getStringArray(
				R.array.endurance_description);
		String[] str_endurance_suggenstion = mContext.getResources()
				.getStringArray(R.array.endurance_suggenstion);
		// figner2 indexes both endurance arrays, so it must be a valid index into both.
		tv_endurance_02.setText(str_endurance[figner2]);
		tv_endurance_03.setText(str_endurance_suggenstion[figner2]);
		// ------------------------------------------------------------------------
		// 觉察因子（运动形式喜好）建议
		String[] str_translation = mContext.getResources().getStringArray(
				R.array.transport_suggenstion);
		int translation = mUtils.getMobiTestTranslation(); // 运动方式喜好
		// The stored preference is used directly as an index into transport_suggenstion.
		tv_translation.setText(str_translation[translation]);

		String[] str_work = mContext.getResources().getStringArray(
				R.array.work_suggenstion);
		int occupation = mUtils.getMobiTestOccupation(); // 工作形式选择,除以5得到建议下标
		// Occupation values are grouped in blocks of five, so 0 to 4 give entry 0 and 7 gives
		// entry 1.
		tv_occupation.setText(str_work[occupation / 5]);

		// The preference advice is hidden when the preference is 2 and the occupation is in the
		// first block of five, so only the occupation advice shows for that pair.
		if (translation == 2 && occupation / 5 == 0) {
			tv_translation.setVisibility(View.GONE);
		}
		// 伤病状况
		String[] str_injuries = mContext.getResources().getStringArray(
				R.array.injuries_suggensiton);
		String[] part = mContext.getResources().getStringArray(R.array.parts);
		// The injury string is read as comma-separated codes; each code is found by searching for
		// ",i,", so a code only matches when commas surround it, the first and last included.
		String injury = mUtils.getMobiTestInjuries();
		if (!StringUtil.isBlank(injury)) {
			tv_injuries.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			StringBuffer subSb = new StringBuffer();
			boolean odd = false;
			boolean even = false;
			// Codes 0 to 13 are checked. Any odd code sets the odd flag, and each even code adds
			// ",<part>" using parts[i / 2]: code 4 adds parts[2].
			for (int i = 0; i < 14; i++) {
				if (injury.contains("," + i + ",")) {
					if (i % 2 == 1) {
						// 使用odd标签
						odd = true;
					} else if (i % 2 == 0) {
						// 使用even标签
						even = true;
						// subSb therefore begins with a comma whenever it holds at least one part.
						subSb.append("," + part[i / 2]);
					}
				}
			}

			// The text is str_injuries[0] when any odd code is present, then the even parts and
			// str_injuries[1]. For ",1,4," this gives str_injuries[0] + "," + parts[2] +
			// str_injuries[1].
			if (odd) {
				sb.append(str_injuries[0]);
			}
			if (even) {
				sb.append(subSb.toString()).append(str_injuries[1]);
			}
			// With no odd code the text starts with the comma from subSb, and the substring drops
			// it: ",4," gives parts[2] + str_injuries[1].
			if (!odd) {
				tv_injuries.setText(sb.toString().substring(1,
						sb.toString().length()));
			} else {
				tv_injuries.setText(sb.toString());
			}

		} else {
			tv_injuries.setVisibility(View.GONE);
		}

		// 形体结果简述0,1,2
		StringBuffer tt = new StringBuffer(); // 后三个动作的描述,逐行显示
		StringBuffer tt_b = new StringBuffer(); // 前三个动作中结果为1的描述
		StringBuffer tt_a = new StringBuffer(); // 前三个动作中结果为0的描述
		String[] str_a = mContext.getResources().getStringArray(
				R.array.action_a);
		String[] str_b = mContext.getResources().getStringArray(
				R.array.action_b);
		// Read as at least six comma-separated results, one per movement, each "0", "1" or "2";
		// only the first six are used.
		String actionCompleteCase = mUtils.getActionCompleteCase();
		int count0 = 0; // 结果为0的动作数
		int count1 = 0; // 结果为1的动作数
		int count2 = 0; // 结果为2的动作数

		ArrayList<Integer> aList = new ArrayList<Integer>();
		ArrayList<Integer> bList = new ArrayList<Integer>();
		ArrayList<Integer> cList = new ArrayList<Integer>();
		String[] s = actionCompleteCase.split(",");
		// Results are grouped into aList, bList and cList by value, keeping movement order. For
		// movements 0 to 2, text is joined with "、" into tt_a or tt_b; for movements 3 to 5, text
		// goes into tt, one per line. A value other than 0, 1 or 2 is counted nowhere.
		for (int i = 0; i < 6; i++) {
			if (s[i].equals("2")) {
				count2++;
				cList.add(i);

			} else if (s[i].equals("1")) {
				count1++;
				bList.add(i);
				if (i < 3) {
					tt_b.append("、" + str_b[i]);
				} else {
					tt.append("\n" + str_b[i]);
				}
			} else if (s[i].equals("0")) {
				count0++;
				aList.add(i);
				if (i < 3) {
					tt_a.append("、" + str_a[i]);
				} else {
					tt.append("\n" + str_a[i]);
				}
			}
		}

		// Each of tt_a, tt_b and tt begins with one separator character, which subSequence or
		// substring(1) removes before display. For "0,1,2,0,2,2" the text is str_a[0] +
		// merge_words_a, a new line, str_b[1] + merge_words_b, then "\n" + str_a[3].
		String str = "";
		if (StringUtil.isNotBlank(tt_a.toString()))
			str = tt_a.toString().subSequence(1, tt_a.toString().length())
					+ getString(R.string.merge_words_a);
		if (StringUtil.isNotBlank(tt_b.toString())) {
			if (StringUtil.isNotBlank(tt_a.toString()))
				str = str
						+ "\n"
						+ tt_b.toString().subSequence(1,
								tt_b.toString().length())
						+ getString(R.string.merge_words_b);
			else
				str = tt_b.toString().subSequence(1, tt_b.toString().length())
						+ getString(R.string.merge_words_b);
		}
		// When text already exists, tt is appended with its leading new line so it starts on its
		// own line; otherwise that new line is removed.
		if (StringUtil.isNotBlank(tt.toString())) {
			if (StringUtil.isNotBlank(str)) {
				str += tt;
			} else {
				str = tt.toString().substring(1, tt.toString().length());
			}
		}
		// 六个动作全部完成时显示完成结果
		if (count2 == 6) {
			tv_fms_03.setText(R.string.good_fms_result);
		} else {
			tv_fms_03.setText(str);
		}
		// 获取总体结果
		switch (count2) {
		// The number of movements scored 2 picks the green marker image and the first part of the
		// body-type key: 0 to 3 give "0", 4 or 5 give "1", and 6 gives "2". The key then adds
		// finger1 and figner2, so three 2s with finger1 1 and figner2 2 give "0,1,2".
		case 0:
			strangle_green.setImageResource(R.drawable.chufang_green6);
			body_type_string = "0" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.even_bad);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		case 1:
			strangle_green.setImageResource(R.drawable.chufang_green5);
			body_type_string = "0" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.even_bad);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		case 2:
			strangle_green.setImageResource(R.drawable.chufang_green4);
			body_type_string = "0" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.even_bad);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		case 3:
			strangle_green.setImageResource(R.drawable.chufang_green3);
			body_type_string = "0" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.even_bad);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		case 4:
			strangle_green.setImageResource(R.drawable.chufang_green2);
			body_type_string = "1" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.even_middle);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		case 5:
			strangle_green.setImageResource(R.drawable.chufang_green1);
			body_type_string = "1" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.even_middle);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		case 6:
			strangle_green.setImageResource(R.drawable.chufang_green);
			body_type_string = "2" + "," + finger1 + "," + figner2;
			value_action.setText(R.string.perfect);
			tv_fms_03.setVisibility(View.VISIBLE);
			break;
		}
		// -------------------------------------------
		// 显示小人
		rl_tt = (RelativeLayout) findViewById(R.id.rl_tt);
		rl_bnwc = (RelativeLayout) findViewById(R.id.rl_bnwc);
		rl_nwc = (RelativeLayout) findViewById(R.id.rl_nwc);

		ll_tt_icon = (LinearLayout) findViewById(R.id.ll_tt_icon);
		ll_bnwc_icon = (LinearLayout) findViewById(R.id.ll_bnwc_icon);
		ll_nwc_icon = (LinearLayout) findViewById(R.id.ll_nwc_icon);

		// 每行显示两个小人
		if (count0 > 0) {
			// Each inflated item row holds two figures, so a group of n movements needs (n + 1) /
			// 2 rows: 3 movements give 2 rows, 4 give 2.
			for (int i = 0; i < ((count0 + 1) / 2); i++) {
				LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.chufang_xiaoren_item, null);
				ll_tt_icon.addView(ll);
			}
			for (int i = 0; i < ll_tt_icon.getChildCount(); i++) {
				// With an even count every row takes two entries from aList at 2 * i and 2 * i +
				// 1.
				if (count0 % 2 == 0) {// 个数为偶数时每行都显示两个
					LinearLayout ll = (LinearLayout) ll_tt_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					ImageView icon02 = (ImageView) ll
							.findViewById(R.id.icon02);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);
					TextView tv02 = (TextView) ll
							.findViewById(R.id.tv02);

					icon01.setImageResource(xiaorenId[aList.get(2 * i)]);
					icon02.setImageResource(xiaorenId[aList.get(2 * i + 1)]);
					tv01.setText(actionNames[aList.get(2 * i)]);
					tv02.setText(actionNames[aList.get(2 * i + 1)]);
				} else if (i == ll_tt_icon.getChildCount() - 1) {
					LinearLayout ll = (LinearLayout) ll_tt_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);

					icon01.setImageResource(xiaorenId[aList.get(2 * i)]);
					tv01.setText(actionNames[aList.get(2 * i)]);
				} else {
					LinearLayout ll = (LinearLayout) ll_tt_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					ImageView icon02 = (ImageView) ll
							.findViewById(R.id.icon02);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);
					TextView tv02 = (TextView) ll
							.findViewById(R.id.tv02);

					icon01.setImageResource(xiaorenId[aList.get(2 * i)]);
					icon02.setImageResource(xiaorenId[aList.get(2 * i + 1)]);
					tv01.setText(actionNames[aList.get(2 * i)]);
					tv02.setText(actionNames[aList.get(2 * i + 1)]);
				}
			}
		} else {
			// With no movements in this group its whole section is removed from the layout.
			rl_tt.setVisibility(View.GONE);
		}

		// Same row building as above, for movements scored 1 in bList.
		if (count1 > 0) {
			for (int i = 0; i < ((count1 + 1) / 2); i++) {
				LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.chufang_xiaoren_item, null);
				ll_bnwc_icon.addView(ll);
			}
			for (int i = 0; i < ll_bnwc_icon.getChildCount(); i++) {
				if (count1 % 2 == 0) {// 个数为偶数时每行都显示两个
					LinearLayout ll = (LinearLayout) ll_bnwc_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					ImageView icon02 = (ImageView) ll
							.findViewById(R.id.icon02);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);
					TextView tv02 = (TextView) ll
							.findViewById(R.id.tv02);

					icon01.setImageResource(xiaorenId[bList.get(2 * i)]);
					icon02.setImageResource(xiaorenId[bList.get(2 * i + 1)]);
					tv01.setText(actionNames[bList.get(2 * i)]);
					tv02.setText(actionNames[bList.get(2 * i + 1)]);
				} else if (i == ll_bnwc_icon.getChildCount() - 1) {
					LinearLayout ll = (LinearLayout) ll_bnwc_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);

					icon01.setImageResource(xiaorenId[bList.get(2 * i)]);
					tv01.setText(actionNames[bList.get(2 * i)]);
				} else {
					LinearLayout ll = (LinearLayout) ll_bnwc_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					ImageView icon02 = (ImageView) ll
							.findViewById(R.id.icon02);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);
					TextView tv02 = (TextView) ll
							.findViewById(R.id.tv02);

					icon01.setImageResource(xiaorenId[bList.get(2 * i)]);
					icon02.setImageResource(xiaorenId[bList.get(2 * i + 1)]);
					tv01.setText(actionNames[bList.get(2 * i)]);
					tv02.setText(actionNames[bList.get(2 * i + 1)]);
				}
			}
		} else {
			rl_bnwc.setVisibility(View.GONE);
		}

		// Same row building again, for movements scored 2 in cList.
		if (count2 > 0) {
			for (int i = 0; i < ((count2 + 1) / 2); i++) {
				LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.chufang_xiaoren_item, null);
				ll_nwc_icon.addView(ll);
			}
			for (int i = 0; i < ll_nwc_icon.getChildCount(); i++) {
				if (count2 % 2 == 0) {// 个数为偶数时每行都显示两个
					LinearLayout ll = (LinearLayout) ll_nwc_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					ImageView icon02 = (ImageView) ll
							.findViewById(R.id.icon02);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);
					TextView tv02 = (TextView) ll
							.findViewById(R.id.tv02);

					icon01.setImageResource(xiaorenId[cList.get(2 * i)]);
					icon02.setImageResource(xiaorenId[cList.get(2 * i + 1)]);
					tv01.setText(actionNames[cList.get(2 * i)]);
					tv02.setText(actionNames[cList.get(2 * i + 1)]);
				} else if (i == ll_nwc_icon.getChildCount() - 1) {
					LinearLayout ll = (LinearLayout) ll_nwc_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);

					icon01.setImageResource(xiaorenId[cList.get(2 * i)]);
					tv01.setText(actionNames[cList.get(2 * i)]);
				} else {
					LinearLayout ll = (LinearLayout) ll_nwc_icon.getChildAt(i);
					ImageView icon01 = (ImageView) ll
							.findViewById(R.id.icon01);
					ImageView icon02 = (ImageView) ll
							.findViewById(R.id.icon02);
					TextView tv01 = (TextView) ll
							.findViewById(R.id.tv01);
					TextView tv02 = (TextView) ll
							.findViewById(R.id.tv02);

					icon01.setImageResource(xiaorenId[cList.get(2 * i)]);
					icon02.setImageResource(xiaorenId[cList.get(2 * i + 1)]);
					tv01.setText(actionNames[cList.get(2 * i)]);
					tv02.setText(actionNames[cList.get(2 * i + 1)]);
				}
			}
		} else {
			rl_nwc.setVisibility(View.GONE);
		}
		// ------------------------------------------------------------------------------------------
		// 根据0.1.2的组合查找体态类别
		// 体型属性描述
		String[] body_type_description = mContext.getResources()
				.getStringArray(R.array.body_type_description);
		// 形体属性结果
		String[] body_type_result = mContext.getResources().getStringArray(
				R.array.body_type_result);
		// 体型属性参数
		String[] body_type_parameter = mContext.getResources()
				.getStringArray(R.array.body_type_parameter);
		// Uses the index of the first entry that matches the key, ignoring case; if none matches,
		// body_type stays 0 and the first result and description are shown.
		for (int i = 0; i < body_type_parameter.length; i++) {
			if (body_type_parameter[i].equalsIgnoreCase(body_type_string)) {
				body_type = i;
				break;
			}
		}
		// body_type_result and body_type_description must list entries in the same order as
		// body_type_parameter.
		tv_total_result.setText(body_type_result[body_type]);
		tv_result_body_type.setText(body_type_description[body_type]);

		// 显示体态图标
		int resId = this.getResources().getIdentifier(
				"mobitest_icon_result_" + String.valueOf(body_type),
				"drawable", getPackageName());
		// The icon is looked up by name, so drawables mobitest_icon_result_0,
		// mobitest_icon_result_1 and so on must exist for each index the lookup can produce.
		iv_result_icon.setImageResource(resId);
		// 显示体脂率
		if(mUtils.getUserTizhiStatusF()==0){
			// The value from getUserTizhiStatusF is shown unless it is 0, in which case
			// getUserTizhiStatus is shown instead.
			tv_pbf_value.setText(String.valueOf(mUtils.getUserTizhiStatus()));
		}else{
			tv_pbf_value.setText(String.valueOf(mUtils.getUserTizhiStatusF()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		// Reports the pause to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the VM for a garbage collection after the activity is torn down.
		System.gc();
	}

	/**
	 * Runs each time onCreate runs; it broadcasts action "mobicustomUIAction" with the ActionType
	 * extra set to TYPE_POST_MOBITEST_COMPLETE_RESULT, which any registered UIActionReceiver can
	 * act on.
	 */
	private void postCompleteResult() {
		MyLog.e(TAG, "postCompleteResult()");
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_POST_MOBITEST_COMPLETE_RESULT);
		sendBroadcast(bdIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 找到id
		case R.id.iv_back: // 关闭
			// Sets all six shared MobiTestActionView.actionABC entries back to -1 before leaving,
			// so those entries do not hold this run's values when the test screens are opened
			// again.
			for (int i = 0; i < 6; i++) {
				MobiTestActionView.actionABC[i] = -1;
			}
			Intent intent0 = new Intent(mContext,
					TabMainView.class);
			// CLEAR_TOP closes the activities above an existing TabMainView in the task instead of
			// adding another one on top.
			intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0);
			// Records through Utils that the test has been taken.
			mUtils.setTestStatus(true);
			break;
		case R.id.iv_share: // 分享

			// Opens the share screen on top; this screen stays in the back stack.
			startActivity(new Intent(mContext,
					TestResultShareView.class));
			break;
		// Both controls restart the test: reset the stored movement results, leave this screen,
		// then open MobiTestPreView with CLEAR_TOP.
		case R.id.iv_choice:
		case R.id.rl_next:

			for (int i = 0; i < 6; i++) {
				MobiTestActionView.actionABC[i] = -1;
			}
			// Goes back from this screen before the preview screen is started.
			onBackPressed();
			Intent intent = new Intent(mContext,
					MobiTestPreView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		// Each icon toggles its panel: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes
		// GONE.
		case R.id.icon_fms:
			if (fms_def.getVisibility() == View.GONE) {
				fms_def.setVisibility(View.VISIBLE);
			}else{
				fms_def.setVisibility(View.GONE);
			}
			break;
		case R.id.icon_bmi:
			if (bmi_def.getVisibility() == View.GONE) {
				bmi_def.setVisibility(View.VISIBLE);
			}else{
				bmi_def.setVisibility(View.GONE);
			}
			break;
		case R.id.icon_endurance:
			if (endurance_def.getVisibility() == View.GONE) {
				endurance_def.setVisibility(View.VISIBLE);
			}else{
				endurance_def.setVisibility(View.GONE);
			}
			break;

		// Opens the trainer contact screen on top of this one.
		case R.id.iv_enter_ask:
			startActivity(new Intent(mContext,CallTrainerView.class));
			
			break;

		}

	}
}
