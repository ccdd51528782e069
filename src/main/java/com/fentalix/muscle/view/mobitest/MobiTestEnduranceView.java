/*
 * Shows the second step of a mobility test, where the user picks exercise place, exercise
 * frequency, transport, occupation and injuries, and sees three triangle images scored from stored
 * data. onCreate binds the views first, then sets the green image from stored action results and
 * the red image from BMI, then fills the text rows and the yellow endurance image. Each public
 * setter shows a chosen array entry and writes it back through mUtils, the shared store that later
 * screens read. The next button opens MobiTestResultView only when the required rows have text.
 */
package com.fentalix.muscle.view.mobitest;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.ExerciseStyleDialog;
import com.fentalix.muscle.dialog.MobiTestInjuriesDialog;
import com.fentalix.muscle.dialog.MobiTestOccupationDialog;
import com.fentalix.muscle.dialog.MobiTestPhysicActivityDialog;
import com.fentalix.muscle.dialog.MobiTestTranslationDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;

public class MobiTestEnduranceView extends AbstractView implements View.OnClickListener {
    private static final String TAG = "MobiTestEnduranceView";
    private MobiTestEnduranceView mContext= null;
    /**
     * Persistent store for user profile and test answers; every read and write in this activity
     * goes through it.
     */
    private Utils mUtils =new Utils(this);
    
    private ImageView iv_back;
    private TextView tv_title,tv_exercise_style,tv_occupation,tv_exercise_frequency,tv_translation,tv_injuries;
    private RelativeLayout rl_exercise_style,rl_exercise_frequency,rl_translation,rl_occupation,rl_injuries;
    private TextView tv_next;
    private ImageView strangle_green,strangle_red,strangle_yellow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // autoLoad_mobi_test_02 must run before the other two calls, because they write into the
        // views it looks up.
        setContentView(R.layout.mobi_test_02);
        
        autoLoad_mobi_test_02();
        caculateGreenAndRed();
        initView();
        
    }
    public void autoLoad_mobi_test_02() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.mobi_test);
        
        strangle_yellow = (ImageView) findViewById(R.id.strangle_yellow);
        strangle_red = (ImageView) findViewById(R.id.strangle_red);
        strangle_green = (ImageView) findViewById(R.id.strangle_green);
        
        rl_exercise_style = (RelativeLayout) findViewById(R.id.rl_exercise_style);
        tv_exercise_style = (TextView) findViewById(R.id.tv_exercise_style);
        rl_exercise_style.setOnClickListener(this);

        rl_exercise_frequency = (RelativeLayout) findViewById(R.id.rl_exercise_frequency);
        tv_exercise_frequency = (TextView) findViewById(R.id.tv_exercise_frequency);
        rl_exercise_frequency.setOnClickListener(this);
        
        rl_translation = (RelativeLayout) findViewById(R.id.rl_translation);
        tv_translation = (TextView) findViewById(R.id.tv_translation);
        rl_translation.setOnClickListener(this);
        
        rl_occupation = (RelativeLayout) findViewById(R.id.rl_occupation);
        tv_occupation = (TextView) findViewById(R.id.tv_occupation);
        rl_occupation.setOnClickListener(this);
        
        rl_injuries = (RelativeLayout) findViewById(R.id.rl_injuries);
        tv_injuries = (TextView) findViewById(R.id.tv_injuries);
        rl_injuries.setOnClickListener(this);
        
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
    }
    
    private void initView(){
        // Sets the yellow triangle before the rows are filled, from the stored sport frequency,
        // age, sex, weight and height.
        generateEnduranceValue();
        //运动频率
        int exercise_frequency = mUtils.getUserSportFrequence();
        String[] levelDescription = mContext.getResources()
                .getStringArray(R.array.physical_activity);
        // Frequency is used as an index with no range check, unlike the three rows below, which
        // stay empty while their stored index is negative.
        tv_exercise_frequency.setText(levelDescription[exercise_frequency]);
        
        //运动场地
        int exercise_style = mUtils.getMobiTestExerciseStyle();
        if(exercise_style>=0){
        String[] exercise_styles = mContext.getResources()
                .getStringArray(R.array.exercise_styles);
        tv_exercise_style.setText(exercise_styles[exercise_style]);
        }
        //职业
        int occupation = mUtils.getMobiTestOccupation();
        if(occupation>=0){
            String[] occupations = mContext.getResources()
                    .getStringArray(R.array.occupations);
            tv_occupation.setText(occupations[occupation]);
        }
        //交通
        int transport = mUtils.getMobiTestTranslation();
        if(transport>=0){
            String[] transportation = mContext.getResources()
                .getStringArray(R.array.transportation);
            tv_translation.setText(transportation[transport]);
        }
        //受伤部位
        String injuryString = mUtils.getMobiTestInjuries();
        String[] injuries=mContext.getResources()
               .getStringArray(R.array.injuries);
        // Builds one line per selected injury, each prefixed with a newline so entries stack
        // vertically.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < injuries.length; i++) {
            // Indices are matched with commas on both sides, so the stored string must wrap every
            // index, as in ",1,4,"; this keeps ",1," from matching inside ",11,".
            if(injuryString.contains(","+i+",")){
                sb.append("\n").append(injuries[i]);
            }
        }
        if(StringUtil.isBlank(sb.toString())){
            tv_injuries.setText(R.string.no_injury);
        }else{
            // Drops the leading newline: for ",1,4," the buffer is "\nA\nB" and the row shows
            // "A\nB".
            tv_injuries.setText(sb.toString().substring(1,sb.toString().length()));
        }
    }
    
    private void caculateGreenAndRed(){
    	//FMS
    	String fms = mUtils.getActionCompleteCase();
    	int fmsNum = 0;
    	// Splits the stored action results and reads only the first six entries.
    	String[] actionAray = fms.split(",");
    	for(int i=0;i<6;i++){
    		// Counts how many of the six entries equal "2"; for "2,1,2,0,2,2" the count is 4.
    		if(actionAray[i].equals("2")){
    			fmsNum++;
    		}
    	}
    	// The count picks the image in reverse: 0 gives triangle_green6, 4 gives triangle_green2,
    	// and 6 gives green.
    	switch(fmsNum){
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
    	//BMI
    	int mWeight = 25 + mUtils.getUserWeight();
        int mHeight = 110 + mUtils.getUserHeight();
        // The division is done in float, so the fraction is kept. With stored weight 45 and
        // height 65 this is 70*10000/(175*175) = 700000/30625 = 22.86.
        float bmi = mWeight * 10000f / (mHeight * mHeight);
        int bmiValue = StringUtil.getFinger(bmi);
        // StringUtil.getFinger turns the BMI into a band; only 0, 1 and 2 change the red image,
        // and any other value leaves the layout's image in place.
        switch(bmiValue){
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
        //保存BMI值
        mUtils.setMobiTestBMI((int)bmi);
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
    	// Requests a garbage collection after the activity is torn down.
    	System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling, which also finishes the activity.
        this.finish();
        System.gc();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is routed to onBackPressed; the key-up and all other keys go
        // to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
    

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.rl_exercise_style:
            new ExerciseStyleDialog(mContext, R.style.mobi_dialog).show();
            break;
        case R.id.rl_exercise_frequency:
            new MobiTestPhysicActivityDialog(mContext, R.style.mobi_dialog).show();
            break;
        case R.id.rl_translation:
            new MobiTestTranslationDialog(mContext, R.style.mobi_dialog).show();
            break;
        case R.id.rl_occupation:
            new MobiTestOccupationDialog(mContext, R.style.mobi_dialog).show();
            break;
        case R.id.rl_injuries:
            new MobiTestInjuriesDialog(mContext, R.style.mobi_dialog).show();
            break;
        case R.id.tv_next:
            // Checks the rows in a fixed order and shows a toast for the first blank one; the
            // injuries row is not checked because it always shows either the list or the no-injury
            // text.
            if(StringUtil.isBlank(tv_exercise_style.getText().toString())){
                BitmapUtil.showToast(mContext, R.string.please_choose_sport_place);
            }else if(StringUtil.isBlank(tv_exercise_frequency.getText().toString())){
                BitmapUtil.showToast(mContext, R.string.please_choose_sport_freq);
            }else if(StringUtil.isBlank(tv_translation.getText().toString())){
                BitmapUtil.showToast(mContext, R.string.please_choose_communication);
            }else if(StringUtil.isBlank(tv_occupation.getText().toString())){
                BitmapUtil.showToast(mContext, R.string.please_choose_occupation);
            }else{
                // Only reached when exercise place, frequency, transport and occupation all have
                // text; this activity stays on the back stack.
                mIntent = new Intent(mContext,MobiTestResultView.class);
                startActivity(mIntent);
            }
            break;
        }

    }
    
    /**
     * Shows the chosen exercise place and stores its index; the index must lie inside the
     * exercise_styles array.
     */
    public void setExerciseStyle(int index){
        String[] exercise_styles = mContext.getResources()
                .getStringArray(R.array.exercise_styles);
        tv_exercise_style.setText(exercise_styles[index]);
        mUtils.setMobiTestExerciseStye(index);
    }
    /**
     * The only setter that recomputes endurance, since the VO2max estimate takes sport frequency
     * as input.
     */
    public void setPhysicalAvtivity(int index){
        String[] levelDescription = mContext.getResources()
                .getStringArray(R.array.physical_activity);
        tv_exercise_frequency.setText(levelDescription[index]);
        mUtils.setUserSportFrequence(index);
        generateEnduranceValue();
    }
    /**
     * Shows and stores the occupation index; the local is named exercise_styles but holds the
     * occupations array.
     */
    public void setOccupation(int index){
        String[] exercise_styles = mContext.getResources()
                .getStringArray(R.array.occupations);
        tv_occupation.setText(exercise_styles[index]);
        mUtils.setMobiTestOccupation(index);
    }
    /**
     * Shows and stores the transport index, read from the transportation array.
     */
    public void setTranslation(int index){
        String[] exercise_styles = mContext.getResources()
                .getStringArray(R.array.transportation);
        tv_translation.setText(exercise_styles[index]);
        mUtils.setMobiTestTranslation(index);
    }
    /**
     * Takes the same comma-wrapped index string as initView reads, so both render the injuries row
     * the same way, and stores it unchanged.
     */
    public void setInjuries(String injuryString){
        String[] levelDescription = mContext.getResources()
               .getStringArray(R.array.injuries);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < levelDescription.length; i++) {
            if(injuryString.contains(","+i+",")){
                sb.append("\n").append(levelDescription[i]);
            }
        }
        if(StringUtil.isBlank(sb.toString())){
            tv_injuries.setText(R.string.no_injury);
        }else{
            tv_injuries.setText(sb.toString().substring(1,sb.toString().length()));
        }
        // Logs the raw selection string at error level before saving it.
        MyLog.e(TAG, injuryString);
        mUtils.setMobiTestInjuries(injuryString);
    }
    //生成耐力相关的值
    private void generateEnduranceValue(){
    	 //耐力 vo2max
        int physic = mUtils.getUserSportFrequence();
        int age = mUtils.getUserAge();
        //3001 为男性
        int gender = mUtils.getUserSex()==Constants.SEX_MAN?1:0;
        // Same offsets and BMI as in caculateGreenAndRed.
        int mWeight = 25 + mUtils.getUserWeight();
        int mHeight = 110 + mUtils.getUserHeight();
        float bmi = mWeight * 10000f / (mHeight * mHeight);
        // Estimated from frequency, age, BMI and gender; the level is then judged against a row of
        // a per-sex table.
        float endurance_value = StringUtil.getvo2max(physic, age, bmi, gender);
        int endurance_level = 0;
        switch (gender) {
        case 0:
            // Users under 18 always get level 2, the plain yellow image, without any table lookup.
            if(age<18){
                endurance_level = 2;
            }else{
            String[] vo2values = mContext.getResources().getStringArray(R.array.female_vo2);
            // StringUtil.getArrange maps the age to a row of female_vo2, and getJudge compares
            // that row with the estimate.
            endurance_level = StringUtil.getJudge(vo2values[StringUtil.getArrange(age)], endurance_value);
            }
            break;
        case 1:
            if(age<18){
                endurance_level = 2;
            }else{
            String[] vo2values = mContext.getResources().getStringArray(R.array.male_vo2);
            endurance_level = StringUtil.getJudge(vo2values[StringUtil.getArrange(age)], endurance_value);
            }
            break;

        }
        // Levels 0, 1 and 2 map to yellow3, yellow2 and yellow; any other level leaves the image
        // as it was but is still saved below.
        if (endurance_level == 0) {
            strangle_yellow.setImageResource(R.drawable.yellow3);
        } else if (endurance_level == 1) {
            strangle_yellow.setImageResource(R.drawable.yellow2);
        } else if (endurance_level == 2) {
            strangle_yellow.setImageResource(R.drawable.yellow);
        }
        //保存耐力等级
        mUtils.setMobiTestEndurance(endurance_level);
    }
    
}
