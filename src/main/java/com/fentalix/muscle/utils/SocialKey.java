/*
 * Keeps the app keys and IDs for the Weibo, QQ, WeChat and Baidu Push integrations together as
 * constants.
 */
package com.fentalix.muscle.utils;

/**
 * 社交类key统一管理
 *
 */
public class SocialKey {
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WINXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String BAIDU_PUSH_APIKEY = "YOUR_BAIDU_PUSH_API_KEY";
}
