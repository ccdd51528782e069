package com.fentalix.muscle.net;

public class HttpUrls {
	public static final String PORT = "9999";
	public static final String GET_IDENTIFING_CODE = "http://203.0.113.10:" + PORT + "/client/get_pin";
	public static final String REGISTER_USER = "http://203.0.113.10:" + PORT + "/client/mobi_register";
	public static final String USER_LOGIN = "http://203.0.113.10:" + PORT + "/client/mobi_login";
	public static final String GET_UPLOAD_TOKEN = "http://203.0.113.10:" + PORT + "/client/get_token";
	public static final String UPDATE_USER_INFO = "http://203.0.113.10:" + PORT + "/client/update_user_info";
	public static final String GET_USER_INFO = "http://203.0.113.10:" + PORT + "/client/get_user_info";
	
	public static final String MOBITEST_USER_TIZHILV = "http://203.0.113.11:71/check_user_pbf";;
	public static final String GET_MOBITEST_COMPLETE_NUMBER = "http://203.0.113.10:"+PORT+"/client/check_up";
	public static final String POST_MOBITEST_COMPLETE_RESULT = "http://203.0.113.10:"+PORT+"/client/upload_checkup";
	
	public static final String CIRCLE_TOP_ARTICLE = "http://203.0.113.10:"+PORT+"/client/top_post";
	public static final String SHANGHAI_CIRCLE_TEST_URL = "http://203.0.113.10:"+PORT+"/client/top_post";
	public static final String POST_CIRCLE_ITEM_ZAN_STATUS = "http://203.0.113.10:"+PORT+"/client/user_praise_tample";
	public static final String POST_CIRCLE_ITEM_ZAN = "http://203.0.113.10:"+PORT+"/client/update_praise_tample_new";
	public static final String CIRCLE_ITEM_COMMENT = "http://203.0.113.10:"+PORT+"/client/submit_comment_new";
	public static final String CIRCLE_ITEM_COMMENT_LIST = "http://203.0.113.10:"+PORT+"/client/comment_list_new";
	public static final String CIRCLE_LIST_HEADER = "application/json";
	public static final String CIRCLE_ITEM_COMMENT_ZAN = "http://203.0.113.10:"+PORT+"/client/update_praise_comment";
	public static final String CIRCLE_ITEM_INFO_COUNTS = "http://203.0.113.10:"+PORT+"/client/get_post_goods";
	public static final String MOBI_CIRCLE_SEARCH = "http://203.0.113.10:"+PORT+"/client/search_post";
	public static final String MOBI_CIRCLE_ITEM_GENERATED = "http://203.0.113.10:"+PORT+"/client/get_relative_post";
	public static final String CIRCLR_LIST = "http://203.0.113.10:"+PORT+"/client/post_list";
	public static final String CIRCLR_ITEM_SHARE = "http://203.0.113.10:"+PORT+"/client/poster_share?postid=";

	public static final String MOBITEST_RESULT_SHARE_URL = "http://203.0.113.10:"+PORT+"/client/share_url?share_dict=";
	public static final String VIDEO_FAVOR_LOG = "http://203.0.113.13:9988/client/collect_video_log";
	public static final String VIDEO_SHARE_LOG = "http://203.0.113.13:9988/client/share_video_log";
	public static final String VIDEO_VIEW_LOG = "http://203.0.113.13:9988/client/view_video_log";
	public static final String GET_RUNNING_LOG = "http://203.0.113.12:8866/fitclass/check_execrise_record";
	public static final String CLUB_CURRENT_USERS = "http://203.0.113.12:8866/fitclass/check_club_current_users";

	// my shows
	public static final String MOBI_SHOW_GET_TOP_SHOW = "http://203.0.113.10:"+PORT+"/show/top_show";
	public static final String MOBI_SHOW_GET_HOT_SHOW = "http://203.0.113.10:"+PORT+"/show/hot_show";
	public static final String MOBI_SHOW_SUBMIT_SHOW_COMMENT = "http://203.0.113.10:"+PORT+"/show/submit_remark"; 
	public static final String MOBI_SHOW_GET_SHOW_ITEM_COMMENT = "http://203.0.113.10:"+PORT+"/show/remark_list"; 
	public static final String POST_SHOW_ITEM_ZAN_STATUS = "http://203.0.113.10:"+PORT+"/show/user_praise_tample_show";
	public static final String POST_SHOW_ITEM_ZAN = "http://203.0.113.10:"+PORT+"/show/update_praise_tample_show";
	public static final String POST_SHOW_ITEM_COMMENT_ZAN = "http://203.0.113.10:"+PORT+"/show/update_praise_remark";
	public static final String GET_SHOW_TAG_DETAIL_LIST = "http://203.0.113.10:"+PORT+"/show/label_show"; 
	
	public static final String MOBI_SHOW_UPLOAD_GET_TOKEN = "http://203.0.113.10:"+PORT+"/show/get_token"; 
	public static final String MOBI_SHOW_UPLOAD_SOMETHING = "http://203.0.113.10:"+PORT+"/show/submit_show"; 
	
	// web shop
	public static final String MOBI_OFFICIAL_WEBSITE = "http://webshop.example/phone/app/";
	
	// zan and pay
	public static final String MOBI_ZAN_PAY_USER = "http://app.fitvendor.example/payment/donation/query";
	public static final String MOBI_ZAN_PAY_CHARGE = "http://app.fitvendor.example/payment/donation/charge";
	
	// weigh machine
	public static final String MOBI_WEIGHT_MACHINE_USER = "http://www.fitvendor.example/scales/member/get_member/0/";
	public static final String MOBI_WEIGHT_MACHINE_USERWEIGHT_PAGE = "http://www.fitvendor.example/scales/weixin/weixin_web/";
}
