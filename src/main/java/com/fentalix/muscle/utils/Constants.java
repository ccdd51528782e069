/*
 * Holds app-wide int codes, two mutable static values and string keys for user-info, exercise,
 * goal and personal-data settings; all are static, and only some are final.
 */
package com.fentalix.muscle.utils;

public class Constants {
	public static final int REQUEST_ADDRESS = 1002;

	/**
	 * SEX_MAN and SEX_WOMAN are distinct ints, 3001 and 3002, so a comparison against one never
	 * matches the other.
	 */
	public static final int SEX_MAN = 3001;

	public static final int SEX_WOMAN = 3002;

	/**
	 * resumeTime and isUp are neither final nor private, so any code can change them, and every
	 * reader shares the same value; until assigned they are 0 and false.
	 */
	public static int resumeTime;
	public static boolean isUp;

	/**
	 * These keys are public static but not final, so an assignment anywhere changes the key for
	 * every later lookup; from here to USER_HEAD_PORTRAIT_URI each value equals its field name.
	 */
	public static String USER_INFO_WEIGHT_A = "USER_INFO_WEIGHT_A";
	public static String USER_INFO_HEIGHT_A = "USER_INFO_HEIGHT_A";
	public static String USER_INFO_BIRTHDAY_A = "USER_INFO_BIRTHDAY_A";
	public static String USER_INFO_WEIGHT = "USER_INFO_WEIGHT";
	public static String USER_INFO_HEIGHT = "USER_INFO_HEIGHT";
	public static String USER_INFO_BIRTHDAY = "USER_INFO_BIRTHDAY";
	public static String USER_INFO_USERID = "USER_INFO_USERID";
	public static String USER_INFO_GENDER = "USER_INFO_GENDER";
	public static String USER_INFO_PROVINCE = "USER_INFO_PROVINCE";
	public static String USER_INFO_CITY = "USER_INFO_CITY";
	public static String USER_INFO_PROVINCE_ITEM = "USER_INFO_PROVINCE_ITEM";
	public static String USER_INFO_CITY_ITEM = "USER_INFO_CITY_ITEM";
	public static String USER_NICKNAME = "USER_NICKNAME";
	public static String USER_SIGNTURE = "USER_SIGNTURE";
	public static String USER_SEX = "USER_SEX";
	public static String USER_HEAD_PORTRAIT_URI = "USER_HEAD_PORTRAIT_URI";

	/**
	 * The exercise and goal keys store a longer prefixed string than their field names, so a
	 * lookup has to go through the constant rather than a retyped name.
	 */
	public static String EXERCISE_FREQUENCY = "PREFERENCE_ACTIVITY_EXERCISE_FREQUENCY";
	public static String EXERCISE_OFTEN = "PREFERENCE_ACTIVITY_EXERCISE_OFTEN";
	public static String EXERCISE_TYPE = "PREFERENCE_ACTIVITY_EXERCISE_TYPE";
	public static String GOAL_TYPE = "GOAL_ACTIVITY_GOAL_TYPE";
	public static String GOAL_STEP = "GOAL_ACTIVITY_GOAL_STEP";
	public static String PERSONAL_DATA_BIRTHDAY = "PERSONAL_DATA_BIRTHDAY";
	public static String PERSONAL_DATA_HEIGHT = "PERSONAL_DATA_HEIGHT";
	public static String PERSONAL_DATA_WEIGHT = "PERSONAL_DATA_WEIGHT";

	public static final String EXTRA_FREQUENCY_NUMBER_KEY = "frequency_number";
}
