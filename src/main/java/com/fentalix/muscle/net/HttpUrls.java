/*
 * Collects the server addresses the app calls as string constants, plus the zone and port used for
 * file uploads. Most addresses pass through url(), which returns them unchanged unless the system
 * property mobi.server is set. When it is set, each one is rebuilt as plain http on that
 * host:port, with its original path and query kept. UPLOAD_ZONE and UPLOAD_PORT read the same
 * property through serverHost() and serverPort(). SERVER is declared first because static fields
 * initialise top to bottom, so url() already sees its value when the later constants are built.
 */
package com.fentalix.muscle.net;

import com.qiniu.android.storage.Zone;

public class HttpUrls {
	// System property mobi.server ("host:port"): when set, every address below goes to that server
	public static final String SERVER = System.getProperty("mobi.server");
	/**
	 * Port of the main API host. Once mobi.server is set it drops out of the results, since url()
	 * replaces the whole host:port part.
	 */
	public static final String PORT = "9999";
	public static final String GET_IDENTIFING_CODE = url("http://203.0.113.10:" + PORT + "/client/get_pin");
	public static final String REGISTER_USER = url("http://203.0.113.10:" + PORT + "/client/mobi_register");
	public static final String USER_LOGIN = url("http://203.0.113.10:" + PORT + "/client/mobi_login");
	public static final String GET_UPLOAD_TOKEN = url("http://203.0.113.10:" + PORT + "/client/get_token");
	public static final String UPDATE_USER_INFO = url("http://203.0.113.10:" + PORT + "/client/update_user_info");
	public static final String GET_USER_INFO = url("http://203.0.113.10:" + PORT + "/client/get_user_info");
	
	public static final String MOBITEST_USER_TIZHILV = url("http://203.0.113.11:71/check_user_pbf");;
	public static final String GET_MOBITEST_COMPLETE_NUMBER = url("http://203.0.113.10:"+PORT+"/client/check_up");
	public static final String POST_MOBITEST_COMPLETE_RESULT = url("http://203.0.113.10:"+PORT+"/client/upload_checkup");
	
	public static final String CIRCLE_TOP_ARTICLE = url("http://203.0.113.10:"+PORT+"/client/top_post");
	/**
	 * Built without url(), so this address keeps its original host even when mobi.server is set.
	 */
	public static final String SHANGHAI_CIRCLE_TEST_URL = "http://203.0.113.10:"+PORT+"/client/top_post";
	public static final String POST_CIRCLE_ITEM_ZAN_STATUS = url("http://203.0.113.10:"+PORT+"/client/user_praise_tample");
	public static final String POST_CIRCLE_ITEM_ZAN = url("http://203.0.113.10:"+PORT+"/client/update_praise_tample_new");
	public static final String CIRCLE_ITEM_COMMENT = url("http://203.0.113.10:"+PORT+"/client/submit_comment_new");
	public static final String CIRCLE_ITEM_COMMENT_LIST = url("http://203.0.113.10:"+PORT+"/client/comment_list_new");
	/**
	 * A media type rather than an address, so it is not passed through url().
	 */
	public static final String CIRCLE_LIST_HEADER = "application/json";
	public static final String CIRCLE_ITEM_COMMENT_ZAN = url("http://203.0.113.10:"+PORT+"/client/update_praise_comment");
	public static final String CIRCLE_ITEM_INFO_COUNTS = url("http://203.0.113.10:"+PORT+"/client/get_post_goods");
	public static final String MOBI_CIRCLE_SEARCH = url("http://203.0.113.10:"+PORT+"/client/search_post");
	public static final String MOBI_CIRCLE_ITEM_GENERATED = url("http://203.0.113.10:"+PORT+"/client/get_relative_post");
	public static final String CIRCLR_LIST = url("http://203.0.113.10:"+PORT+"/client/post_list");
	public static final String CIRCLR_ITEM_SHARE = url("http://203.0.113.10:"+PORT+"/client/poster_share?postid=");
	public static final String CIRCLE_ITEM_PAGE = url("http://203.0.113.10:"+PORT+"/client/post_two?postid=");
	public static final String WEATHER = url("http://weatherapi.market.xiaomi.com/wtr-v2/weather?cityId=");
	public static final String MOBITEST_VIDEO = url("http://cdn.example/SFMS0");

	/**
	 * Like SHANGHAI_CIRCLE_TEST_URL, this is kept out of url() and is not redirected.
	 */
	public static final String MOBITEST_RESULT_SHARE_URL = "http://203.0.113.10:"+PORT+"/client/share_url?share_dict=";
	public static final String VIDEO_FAVOR_LOG = url("http://203.0.113.12:9988/client/collect_video_log");
	public static final String VIDEO_SHARE_LOG = url("http://203.0.113.12:9988/client/share_video_log");
	public static final String VIDEO_VIEW_LOG = url("http://203.0.113.12:9988/client/view_video_log");
	public static final String GET_RUNNING_LOG = url("http://203.0.113.13:8866/fitclass/check_execrise_record");
	public static final String CLUB_CURRENT_USERS = url("http://203.0.113.13:8866/fitclass/check_club_current_users");

	// my shows
	public static final String MOBI_SHOW_GET_TOP_SHOW = url("http://203.0.113.10:"+PORT+"/show/top_show");
	public static final String MOBI_SHOW_GET_HOT_SHOW = url("http://203.0.113.10:"+PORT+"/show/hot_show");
	public static final String MOBI_SHOW_SUBMIT_SHOW_COMMENT = url("http://203.0.113.10:"+PORT+"/show/submit_remark"); 
	public static final String MOBI_SHOW_GET_SHOW_ITEM_COMMENT = url("http://203.0.113.10:"+PORT+"/show/remark_list"); 
	public static final String POST_SHOW_ITEM_ZAN_STATUS = url("http://203.0.113.10:"+PORT+"/show/user_praise_tample_show");
	public static final String POST_SHOW_ITEM_ZAN = url("http://203.0.113.10:"+PORT+"/show/update_praise_tample_show");
	public static final String POST_SHOW_ITEM_COMMENT_ZAN = url("http://203.0.113.10:"+PORT+"/show/update_praise_remark");
	public static final String GET_SHOW_TAG_DETAIL_LIST = url("http://203.0.113.10:"+PORT+"/show/label_show"); 
	
	public static final String MOBI_SHOW_UPLOAD_GET_TOKEN = url("http://203.0.113.10:"+PORT+"/show/get_token"); 
	public static final String MOBI_SHOW_UPLOAD_SOMETHING = url("http://203.0.113.10:"+PORT+"/show/submit_show"); 
	
	// web shop
	public static final String MOBI_OFFICIAL_WEBSITE = url("http://official-site.example/phone/app/");
	
	// zan and pay
	public static final String MOBI_ZAN_PAY_USER = "http://app.fitvendor.example/payment/donation/query";
	/**
	 * When mobi.server is set this https address becomes http, because url() always rebuilds with
	 * the http scheme.
	 */
	public static final String MOBI_ZAN_PAY_CHARGE = url("https://app.payserver.example/payment/donation/charge");
	public static final String MOBI_ZAN_OTHER_PAY_CHARGE = url("https://api.example/payment/donation/charge");
	
	// weigh machine
	public static final String MOBI_WEIGHT_MACHINE_USER = url("http://scales.example/scales/member/get_member/0/");
	public static final String MOBI_WEIGHT_MACHINE_USERWEIGHT_PAGE = url("http://www.weighing.example/scales/weixin/weixin_web/");

	// qiniu upload host and the prefixes of uploaded files
	public static final Zone UPLOAD_ZONE = SERVER == null ? Zone.zone0
			: new Zone(serverHost(), serverHost(), serverHost());
	/**
	 * When mobi.server is unset the upload target is Zone.zone0 on port 80. When it is set, the
	 * host part of mobi.server serves as all three zone hosts, and its port (80 if none is given)
	 * becomes the upload port.
	 */
	public static final int UPLOAD_PORT = SERVER == null ? 80 : serverPort();
	public static final String PORTRAIT_FILE_URL = url("http://portraits.example/");
	public static final String SHOW_FILE_URL = url("http://show-files.example/");

	// Unset: the address as given. Set: http://SERVER with the address's path and query.
	public static String url(String address) {
		if (SERVER == null) {
			return address;
		}
		int slash = address.indexOf('/', address.indexOf("://") + 3);
		return "http://" + SERVER + (slash < 0 ? "/" : address.substring(slash));
	}

	/**
	 * Returns the text before the last colon of mobi.server, or the whole value when it has no
	 * colon; "localhost:8080" gives "localhost".
	 */
	private static String serverHost() {
		int colon = SERVER.lastIndexOf(':');
		return colon < 0 ? SERVER : SERVER.substring(0, colon);
	}

	/**
	 * Returns the digits after the last colon, or 80 when there is no colon. A non-numeric or
	 * empty port makes Integer.parseInt throw, and during static initialisation that fails the
	 * loading of this class.
	 */
	private static int serverPort() {
		int colon = SERVER.lastIndexOf(':');
		return colon < 0 ? 80 : Integer.parseInt(SERVER.substring(colon + 1));
	}
}
