package com.fentalix.muscle.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * String, JSON and number helpers. The JSON getters never fail on a missing key: "" for strings,
 * 0 for numbers, an empty array for arrays.
 */
public class StringUtil {

	public static String parseNull(String str) {
		return str == null ? "" : str;
	}

	public static int parseNull(Integer num) {
		return num == null ? 0 : num;
	}

	public static long parseNull(Long num) {
		return num == null ? 0 : num;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Any value as text (numbers, arrays and objects as their JSON); "" for a missing key.
	 */
	public static String getJsonString(JSONObject json, String key) {
		return json.optString(key, "");
	}

	public static int getJsonInt(JSONObject json, String key) throws JSONException {
		return json.optInt(key, 0);
	}

	public static Double getJsonDouble(JSONObject json, String key) {
		return json.optDouble(key, 0.0);
	}

	public static JSONObject getJsonObject(JSONArray array, int index) {
		return array.optJSONObject(index);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * Start index of every occurrence of sub in text: "nice\n//@Tom:ok" and ":" give [11].
	 */
	public static List<Integer> getSpecialCharPositions(String text, String sub) {
		List<Integer> positions = new ArrayList<Integer>();
		int index = text.indexOf(sub);
		while (index >= 0) {
			positions.add(index);
			index = text.indexOf(sub, index + sub.length());
		}
		return positions;
	}

	/**
	 * 大陆手机号：1开头的11位数字
	 */
	public static boolean checkMobilePhone(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static String generatePassWordString() {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/**
	 * The chosen muscle parts as ",p,q" ("" when none). Grid index i is part i+2, as SecondView
	 * numbers them.
	 */
	public static String muscleBooleanToString(boolean[] choices) {
		return chosenCodes(choices, 2);
	}

	/**
	 * The chosen equipment as ",a,b" ("" when none). Grid index i is equipment i+1.
	 */
	public static String equipBooleanToString(boolean[] choices) {
		return chosenCodes(choices, 1);
	}

	private static String chosenCodes(boolean[] choices, int first) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < choices.length; i++) {
			if (choices[i]) {
				sb.append(",").append(i + first);
			}
		}
		return sb.toString();
	}

	/**
	 * The exercises of the chosen parts that use the chosen equipment; a blank list does not
	 * filter. Part 2 is the grid's first cell, whose exercises MuscleListView shows from part 1;
	 * part 9 also lists part 2, as TableCollection.getMuscle does.
	 */
	public static String generateSqlString(String muscles, String equips) {
		List<String> parts = new ArrayList<String>();
		for (String code : codes(muscles)) {
			if (code.equals("2")) {
				parts.add("1");
			} else {
				parts.add(code);
				if (code.equals("9")) {
					parts.add("2");
				}
			}
		}
		StringBuilder sql = new StringBuilder("select * from muscles");
		String where = " where ";
		if (!parts.isEmpty()) {
			sql.append(where).append("part in (").append(joinQuoted(parts)).append(")");
			where = " and ";
		}
		List<String> equipments = codes(equips);
		if (!equipments.isEmpty()) {
			sql.append(where).append("equipment in (").append(joinQuoted(equipments)).append(")");
		}
		sql.append(" order by cast(part as int) asc, cast(num as int) asc");
		return sql.toString();
	}

	private static List<String> codes(String list) {
		List<String> codes = new ArrayList<String>();
		if (isNotBlank(list)) {
			for (String code : list.split(",")) {
				if (code.length() > 0) {
					codes.add(String.valueOf(Integer.parseInt(code.trim())));
				}
			}
		}
		return codes;
	}

	private static String joinQuoted(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'").append(values.get(i)).append("'");
		}
		return sb.toString();
	}

	/**
	 * BMI class: 0 below 18.5 (thin), 1 below 24 (normal), 2 from 24 (heavy).
	 */
	public static int getFinger(float bmi) {
		if (bmi < 18.5f) {
			return 0;
		} else if (bmi < 24f) {
			return 1;
		}
		return 2;
	}

	/**
	 * Estimated VO2max in ml/kg/min from the activity level (index of physical_activity), age,
	 * BMI and sex (1 = male): more activity raises it, age and BMI lower it.
	 */
	public static float getvo2max(int activity, int age, float bmi, int gender) {
		return 54.0f + 1.5f * activity - 0.3f * age - 0.6f * bmi + 6.0f * gender;
	}

	/**
	 * Row of female_vo2/male_vo2 for an age from 18: 18-29, 30-39, 40-49, 50-59, 60 and older.
	 */
	public static int getArrange(int age) {
		if (age < 30) {
			return 0;
		} else if (age < 40) {
			return 1;
		} else if (age < 50) {
			return 2;
		} else if (age < 60) {
			return 3;
		}
		return 4;
	}

	/**
	 * row is "a,b": 0 (bad) below a, 1 (middle) below b, else 2 (good).
	 */
	public static int getJudge(String row, float vo2) {
		String[] limits = row.split(",");
		if (vo2 < Float.parseFloat(limits[0].trim())) {
			return 0;
		} else if (vo2 < Float.parseFloat(limits[1].trim())) {
			return 1;
		}
		return 2;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to epoch millis; 0 when the text does not parse.
	 */
	public static long parseDateToLong(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Percent-encodes the characters a URL may not hold (non-ASCII, spaces); :/?&= and the rest
	 * stay.
	 */
	public static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 0x7f) {
				try {
					sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.appendCodePoint(c);
				}
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	public static String encodeByMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return str;
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
