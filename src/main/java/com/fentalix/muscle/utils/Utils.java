/*
 * Keeps a user's profile, test answers, daily-practice markers and login data in one private
 * SharedPreferences file behind typed getters and setters, and adds static helpers for dp-to-pixel
 * conversion, toasts, empty-string checks and circular bitmaps. An instance is built with a
 * Context, and the first preference access opens the file and caches it in a field that every
 * later getter and setter reuses. Each setter opens an editor, writes one key and commits before
 * returning. Getters return a fixed default when a key is absent, so -1, 0 or an empty string
 * usually means the value was never set. The float overloads for birth year, height and weight
 * store offsets from fixed bases, and getUserAge adds the birth-year base back.
 */
package com.fentalix.muscle.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.widget.Toast;

import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class Utils {

	/**
	 * Every key in this class lives in this one file, so all keys share a single namespace and
	 * reusing a name overwrites the other value.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MOBI_POWER_SP";
	/**
	 * Private mode lets only this application read and write the file.
	 */
	private static final int SHARED_PREFERENCES_MODE = Context.MODE_PRIVATE;
	
	public static String TAG = Utils.class.getName();
	/**
	 * Context used to open the preferences file lazily; it is set once by the constructor.
	 */
	private Context mContext;
	/**
	 * Cached preferences handle, filled on first use by getUserPreferences and shared by every
	 * getter and setter on this instance.
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Opens the file on the first call and returns the cached handle after that; the local
	 * variable shadows the field so the catch branch can return null without clearing the cache.
	 */
	private SharedPreferences getUserPreferences() {
		SharedPreferences mSharedPreferences;
		try {
			if (this.mSharedPreferences == null)
				this.mSharedPreferences = mContext.getSharedPreferences(
						SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_MODE);
			mSharedPreferences = this.mSharedPreferences;
		} catch (Exception e) {
			e.printStackTrace();
			// The field stays null after a failure, so the next call tries to open the file again.
			mSharedPreferences = null;
		}
		return mSharedPreferences;
	}

	/**
	 * Only stores the Context; the preferences file is not opened until the first getter or setter
	 * runs.
	 */
	public Utils(Context mContext) {
		if (this.mContext == null)
			this.mContext = mContext;
	}
	
	/**
	 * 用户肌肉训练目标
	 * @param num
	 */
	public void setUserTizhiStatus(Float num){
		  // Every setter follows this pattern: a fresh editor, one put, then commit(), which
		  // writes to storage before returning; its boolean result is not read.
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putFloat("user_tizhilv", num);
		  localEditor.commit();
	}
	
	public float getUserTizhiStatus(){
		 // Returns 0 when nothing has been stored, which cannot be told apart from a stored 0.
		 return getUserPreferences().getFloat("user_tizhilv",0);
	}
	
	/**
	 * 用户肌肉实际情况
	 * @param num
	 */
	public void setUserTizhiStatusF(Float num){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putFloat("user_tizhilv_f", num);
		  localEditor.commit();
	}
	
	public float getUserTizhiStatusF(){
		 return getUserPreferences().getFloat("user_tizhilv_f",0);
	}
	
	/**
	 * 用户最后一次进行每日一练的时间
	 * @param mills
	 */
	public void setLastDailyPracticeTime(long mills){
		 SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putLong("last_dailypractice_time", mills);
		  localEditor.commit();
	}
	
	public long getLastDailyPracticeTime(){
		 // 0 means no daily practice has been recorded.
		 return getUserPreferences().getLong("last_dailypractice_time",0);
	}
	/**
	 * 创建每日一练
	 * @param num
	 */
	public void setLastDailyPracticeVoice(int num){
		 SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("last_dailypractice_voice", num);
		  localEditor.commit();
	}
	
	public int getLastDailyPracticeVoice(){
		 // -1 marks that no voice choice has been stored yet.
		 return getUserPreferences().getInt("last_dailypractice_voice",-1);
	}
	
	public void setLastDailyPracticeVideo(int num){
		 SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("last_dailypractice_video", num);
		  localEditor.commit();
	}
	
	public int getLastDailyPracticeVideo(){
		 return getUserPreferences().getInt("last_dailypractice_video",-1);
	}
	
	/**
	 * 测试肌肉状态
	 * @param status
	 */
	public void setTestStatus(boolean status){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putBoolean("test_status", status);
		  localEditor.commit();
	}
	
	public boolean getTestStatus(){
		 // Defaults to false until a test status is saved.
		 return getUserPreferences().getBoolean("test_status",false);
	}
	
	/**
	 * 训练测试状态
	 * @param status
	 */
	public void setActionCompleteCase(String status){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putString("fms", status);
		  localEditor.commit();
	}
	
	public String getActionCompleteCase(){
		 // Returns an empty string, never null, when the "fms" key is absent.
		 return getUserPreferences().getString("fms","");
	}
	/**
	 * mobi测试结果
	 */
	public void setMobiTestBMI(int bmi){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("bmi", bmi);
		  localEditor.commit();
	}
	
	public int getMobiTestBMI(){
		 // The test answers below all use -1 as the not-yet-answered default.
		 return getUserPreferences().getInt("bmi",-1);
	}
	
	/**
	 * mobi测试耐力
	 */
	public void setMobiTestEndurance(int endurance){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("endurance", endurance);
		  localEditor.commit();
	}
	
	public int getMobiTestEndurance(){
		 return getUserPreferences().getInt("endurance",-1);
	}
	
	/**
	 * mobi测试锻炼方式
	 */
	public void setMobiTestExerciseStye(int exerciseStyle){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("exercise_style", exerciseStyle);
		  localEditor.commit();
	}
	
	public int getMobiTestExerciseStyle(){
		 return getUserPreferences().getInt("exercise_style",-1);
	}
	
	/**
	 * mobi测试运动方式
	 */
	public void setMobiTestTranslation(int translation){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("translation", translation);
		  localEditor.commit();
	}
	
	public int getMobiTestTranslation(){
		 return getUserPreferences().getInt("translation",-1);
	}
	
	
	/**
	 * mobi测试工作
	 */
	public void setMobiTestOccupation(int occupation){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("occupation", occupation);
		  localEditor.commit();
	}
	
	public int getMobiTestOccupation(){
		 return getUserPreferences().getInt("occupation",-1);
	}
	
	/**
	 * mobi测试伤病
	 */
	public void setMobiTestInjuries(String injuries){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putString("injuries", injuries);
		  localEditor.commit();
	}
	
	public String getMobiTestInjuries(){
		 // Empty string when no injuries were saved.
		 return getUserPreferences().getString("injuries","");
	}
	
	/**
	 * 用户信息上传状态
	 */
	public void setUploadedUserInfoStatus(boolean flag){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putBoolean("user_upload_userinfo_status", flag);
		  localEditor.commit();
	}
	
	public boolean getUploadedUserInfoStatus(){
		 return getUserPreferences().getBoolean("user_upload_userinfo_status",false);
	}
	
	
	/**
	 * 用户mobiid
	 */
	public void setUserMobiId(int mobi_id){
		  SharedPreferences.Editor localEditor = getUserPreferences().edit();
		  localEditor.putInt("mobi_id", mobi_id);
		  localEditor.commit();
	}
	
	public int getUserMobiId(){
		 // A missing id reads as 0.
		 return getUserPreferences().getInt("mobi_id",0);
	}
	
	
	/**
	 * 用户手机号
	 */
	public void setUserPhoneNumber(String phoneNumber){
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString("phone_number", phoneNumber);
		localEditor.commit();
	}
	
	public String getUserPhoneNumber(){
	    return getUserPreferences().getString("phone_number","");
    }
	
	/**
	 * 用户密码
	 */
	
	public void setUserPassword(String password){
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString("user_password", password);
		localEditor.commit();
	}
	
	public String getUserPassword(){
	    return getUserPreferences().getString("user_password","");
    }
	
	/**
	 * 是否登录过
	 */
	public void setUserLoginStatus(boolean status){
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putBoolean("is_run_login", status);
		localEditor.commit();
	}
	
	public Boolean getUserLoginStatus(){
	    // The primitive boolean is autoboxed, so the returned Boolean is never null.
	    return getUserPreferences().getBoolean("is_run_login",false);
    }

	/**
	 * 用户识别码
	 */
	public void setUserIdentifyCode(String identifyNumber){
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString("identify_number", identifyNumber);
		localEditor.commit();
	}
	
	public String getUserIdentifyCode(){
	    return getUserPreferences().getString("identify_number","");
    }
	
	
	/**
	 * 个人中心头像url
	 */
	public void setUserHeadPortraitUrl(String url){
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString("user_portrait_url", url);
		localEditor.commit();
	}
	
	public String getUserHeadPortraitUrl(){
	   return getUserPreferences().getString("user_portrait_url","");
    }
	
	
	/**
	 * 锻炼频次
	 */
	public void setUserSportFrequence(int fre){
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt("user_sport_frequency", fre);
		localEditor.commit();
	}
	
	public int getUserSportFrequence(){
	    // Defaults to 2; it is stored under a different key from getExerciseFrequency, which also
	    // defaults to 2, so the two values are independent.
	    return getUserPreferences().getInt("user_sport_frequency",2);
    }

	public void setUserBirthday(int birthday) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		// This int overload stores its argument unchanged, while the float overload below stores
		// an offset; an int argument such as 1990 resolves here and is stored as 1990.
		localEditor.putInt(Constants.USER_INFO_BIRTHDAY_A, birthday);
		localEditor.commit();
	}

	public void setUserHeight(int centimeters) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.USER_INFO_HEIGHT_A, centimeters);
		localEditor.commit();
	}

	public void setUserWeight(int kilograms) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.USER_INFO_WEIGHT_A, kilograms);
		localEditor.commit();
	}

	/**
	 * 选择页面的出生年份，存为相对1926年的偏移
	 */
	public void setUserBirthday(float year) {
		// Rounds, then subtracts the base year: 1990.4f rounds to 1990 and is stored as 64.
		setUserBirthday(Math.round(year) - 1926);
	}

	/**
	 * 选择页面的身高（米），存为相对110厘米的偏移
	 */
	public void setUserHeight(float meters) {
		// Converts metres to whole centimetres, then subtracts 110: 1.75f gives 175, which is
		// stored as 65.
		setUserHeight(Math.round(meters * 100) - 110);
	}

	/**
	 * 选择页面的体重（公斤），存为相对25公斤的偏移
	 */
	public void setUserWeight(float kilograms) {
		// Rounds to whole kilograms, then subtracts 25: 62.6f gives 63, which is stored as 38.
		setUserWeight(Math.round(kilograms) - 25);
	}

	public void setUserId(int userId) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.USER_INFO_USERID, userId);
		localEditor.commit();
	}

	public void setUserHeadPortrait(Uri userHeadPortrait) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString(Constants.USER_HEAD_PORTRAIT_URI,
				userHeadPortrait.toString());
		localEditor.commit();
	}

	public void setExerciseFrequency(int frequency) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.EXERCISE_FREQUENCY, frequency);
		localEditor.commit();
	}

	public void setUserProvince(String province) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString(Constants.USER_INFO_PROVINCE, province);
		localEditor.commit();
	}

	public void setUserCity(String city) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString(Constants.USER_INFO_CITY, city);
		localEditor.commit();
	}
	
	public void setUserProvinceItem(int province) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.USER_INFO_PROVINCE_ITEM, province);
		localEditor.commit();
	}

	public void setUserCityItem(int city) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.USER_INFO_CITY_ITEM, city);
		localEditor.commit();
	}
	
	
	public int getUserProvinceItem() {
		SharedPreferences localEditor = getUserPreferences();
		// 0 when unset, which is the first list position.
		return localEditor.getInt(Constants.USER_INFO_PROVINCE_ITEM, 0);
	}

	public int getUserCityItem() {
		SharedPreferences localEditor = getUserPreferences();
		return localEditor.getInt(Constants.USER_INFO_CITY_ITEM, 0);
	}
	
	public void setUserNickname(String nickname) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString(Constants.USER_NICKNAME, nickname);
		localEditor.commit();
	}
	
	public void setUserSignture(String signture) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putString(Constants.USER_SIGNTURE, signture);
		localEditor.commit();
	}
	
	public void setUserSex(int sex) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt(Constants.USER_SEX, sex);
		localEditor.commit();
	}

	public String getUserNickName() {
		return getUserPreferences().getString(Constants.USER_NICKNAME,"");
	}
	
	public String getUserSignture() {
		// When no signature is stored, a fixed Chinese sentence is returned as the default.
		return getUserPreferences().getString(Constants.USER_SIGNTURE,"运动的作用可以替代药物，药物却不能替代运动。");
	}
	
	public int getUserSex() {
		// Falls back to Constants.SEX_WOMAN when no sex has been stored.
		return getUserPreferences().getInt(Constants.USER_SEX,Constants.SEX_WOMAN);
	}
	
	public String getUserProvince() {
		// The province and city getters fall back to fixed place names rather than empty strings.
		return getUserPreferences().getString(Constants.USER_INFO_PROVINCE,"北京");
	}
	public String getUserHeadPortrait() {
		return getUserPreferences().getString(Constants.USER_HEAD_PORTRAIT_URI,"");
	}

	public int getExerciseFrequency() {
		return getUserPreferences().getInt(Constants.EXERCISE_FREQUENCY,2);
	}

	public int getUserAge() {
		// 存储的生日是相对1926年的偏移
		int birthday = getUserPreferences().getInt(Constants.USER_INFO_BIRTHDAY_A,0) + 1926;
		Calendar now  = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		// Only calendar years are compared, so with birth year 1990 the age is the current year
		// minus 1990, whatever the birth month.
		int age = nowYear - birthday;
		return age;
	}
	
	public int getUserBirthday() {
		// Returns the stored value as is: the offset from 1926 if the float setter was used, or
		// the raw int otherwise.
		int birthdayA = getUserPreferences().getInt(Constants.USER_INFO_BIRTHDAY_A,0);
		int birthday = birthdayA;
		return birthday;
	}

	public String getUserCity() {
		return getUserPreferences().getString(Constants.USER_INFO_CITY,"海淀区");
	}

	public int getUserHeight() {
		// Returned without adding 110 back; callers must know which setter wrote it.
		return getUserPreferences().getInt(Constants.USER_INFO_HEIGHT_A,0);
	}

	public int getUserId() {
		return getUserPreferences().getInt(Constants.USER_INFO_USERID,0);
	}

	public int getUserWeight() {
		// Like height, this is the raw stored int, an offset from 25 when the float setter wrote
		// it.
		return getUserPreferences().getInt(Constants.USER_INFO_WEIGHT_A,0);
	}

	public static int dip2pixel(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results: 10 dp at density 2.75 is 27.5,
		// plus 0.5 is 28.0, so 28 pixels.
		return (int) (dip * density + 0.5f);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmpty(String str) {
		// Null and "" both count as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	public static Bitmap createCircleImage(Bitmap source, int min)
	{
	    // Draws a filled circle onto a transparent min×min canvas, then draws the source with
	    // SRC_IN so only source pixels inside the circle survive.
	    final Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
	    Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
	    /**
	     * 产生一个同样大小的画布
	     */
	    Canvas canvas = new Canvas(target);
	    /**
	     * 首先绘制圆形
	     */
	    canvas.drawCircle(min/2, min/2, min/2, paint);
	    /**
	     * 使用SRC_IN
	     */
	    paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
	    /**
	     * 绘制图片
	     */
	    canvas.drawBitmap(source, 0, 0, paint);
	    // The source is drawn unscaled at (0,0), so only its top-left min×min region appears; with
	    // an odd min such as 101, the integer halves give centre 50 and radius 50.
	    return target;
	 }
	
	/**
	 * 初始肌肉状态
	 * 
	 * @param num
	 */
	public void setLevelFindBar(int num) {
		SharedPreferences.Editor localEditor = getUserPreferences().edit();
		localEditor.putInt("init_level", num);
		localEditor.commit();
	}

	public int getLevelFindBar() {
		// -1 means no initial level has been chosen yet.
		int num = getUserPreferences().getInt("init_level", -1);
		return num;
	}
}
