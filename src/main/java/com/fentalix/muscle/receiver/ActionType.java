/*
 * Holds the shared names of the receiver package: String action names carried by broadcasts, and
 * int type codes that ReceiverFactory.create turns into a receiver. Each action string is APP_NAME
 * followed by a fixed suffix, so a sender and a receiver match only when both use the same
 * constant. Receivers compare intent.getAction() against these strings with equals. Several
 * actions reach more than one receiver: the portrait upload and user-info save results go to both
 * the account-creation and the profile-edit receivers, and the article detail result goes to both
 * detail receivers.
 */
package com.fentalix.muscle.receiver;

/**
 * Every field is public static final, so the int codes are compile-time constants and can be case
 * labels in ReceiverFactory. The codes are not in numeric order: 113 and 119 sit apart from their
 * neighbours, and 103 is not used. Each code is distinct, as a switch needs, because duplicate
 * case labels do not compile.
 */
public class ActionType {
	// 本软件的名称缩写
	public static final String APP_NAME = "mobicustom";
	
	// 界面相关动作前缀
	public static final String ACTION_UIACTION = APP_NAME + "UIAction";
	public static final String ACTION_SHOW_CATEGOR = APP_NAME + "ActionShowCategory";
	
	public static final String ACTION_NETWORK_FAIL = APP_NAME + "ActionNetworkFail";
	
	/**
	 * The value is APP_NAME plus "ActionDownloadBackgroundStatus", not a suffix built from the
	 * constant's name, so code matching on this action must use the constant.
	 */
	public static final String ACTION_GRID_AVATAR_REFRESH = APP_NAME + "ActionDownloadBackgroundStatus";
	
	/**
	 * Handled by both MobiCircleFirstViewReceiver and MobiCircleViewReceiver; each stops its
	 * refresh indicator and then reads a boolean "request" and a "result" string.
	 */
	public static final String ACTION_REFRESH_CIRCLE_TOP_ARTICLE = APP_NAME + "actionrefreshcircletoparticle";
	
	// 训练页面，天气信息更新
	public static final String ACTION_REFRESH_WEATHER = APP_NAME + "actionrefreshweather";
	
	// 获取到了文章列表
	public static final String ACTION_REFRESH_CIRCLE_LIST = APP_NAME + "actionrefreshcirclelist";
	
	// 第一个文章列表请求回调
	public static final String ACTION_REFRESH_CIRCLE_LIST_FIRST = APP_NAME + "actionrefreshcirclelistfirst";
	
	// 俱乐部人数更新
	public static final String ACTION_REFRESH_CLUB_USERS_MEMBER = APP_NAME + "actionrefreshclubysersmember";
	
	// 文章某一项点击请求返回
	public static final String ACTION_REFRESH_CIRCLE_ITEM_DETAIL = APP_NAME + "actionrefreshcircleitemdetail";
	
	// 文章点击状态变化
	public static final String ACTION_REFRESH_CIRCLE_ITEM_COUNTS_INFO = APP_NAME + "actionrefreshcircleitemcountsinfo";
	// 文章被赞状态返回
	public static final String ACTION_REFRESH_CIRCLE_ITEM_ZAN = APP_NAME + "actionrefreshcircleitemzan";
	// 文章赞
	public static final String ACTION_REFRESH_CIRCLE_ITEM_USER_ZAN = APP_NAME + "actionrefreshcircleitemuserzan";
	
	// 文章的相关文章的返回
	public static final String ACTION_REFRESH_MOBI_CIRCLE_RALATED_ARTICLE = APP_NAME + "actionrefreshmobicircleralatedarticle";
	
	// 获取到评论
	public static final String ACTION_REFRESH_GETTED_COMMENT = APP_NAME + "actionrefreshgettedcomment";
	
	// 评论是否点赞
	public static final String ACTION_REFRESH_COMMENT_ZANED = APP_NAME + "actionrefreshcommentzaned";
	
	// 推送点击某一项点击请求返回
	public static final String ACTION_REFRESH_SHOW_ITEM_DETAIL = APP_NAME + "actionrefreshshowitemdetail";
	// 获取到评论
	public static final String ACTION_REFRESH_GETTED_SHOWCOMMENT = APP_NAME + "actionrefreshgettedshowcomment";
	// 获取到标签
	public static final String ACTION_REFRESH_GETTED_SHOWTAG = APP_NAME + "actionrefreshgettedshowtag";
	
	// 体脂秤设置结果
	public static final String ACTION_REFRESH_SETTING_WEIGHT_MACHINE_RESULT = APP_NAME + "actionrefreshsettingweightmachineresult";
	// 创建用户信息
	public static final String ACTION_REFRESH_CREATEUSERINFO = APP_NAME + "actionrefreshcreateuserinfo";
	// 获取用户信息
	public static final String ACTION_REFRESH_GET_USERINFO = APP_NAME + "actionrefreshgetuserinfo";
	
	// 注册
	public static final String ACTION_REFRESH_USER_REGISTER = APP_NAME + "actionrefreshuserregister";
	/**
	 * Read by CreateUserInfoViewReceiver, which acts only when "status_code" is 200 and
	 * "is_upload" is 1.
	 */
	public static final String ACTION_REFRESH_USER_LOGIN = APP_NAME + "actionrefreshuserlogin";
	
	// 获取到完成测试的人数
	public static final String ACTION_REFRESH_MOBITEST_COMPLETE_NUMBER = APP_NAME + "actionrefreshmobitestcompletenumber";
	
	// 直播刷新
	public static final String ACTION_REFRESH_MOBI_SHOW_TOP_SHOW = APP_NAME + "actionrefreshmobishowtopshow";
	
	// 点播刷新
	public static final String ACTION_REFRESH_MOBI_SHOW_HOT_SHOW = APP_NAME + "actionrefreshmobishowhotshow";
	
	// 上传状态变化
	public static final String ACTION_REFRESH_MOBI_SHOW_UPLOAD = APP_NAME + "actionrefreshmobishowupload";
	
	// 提交评论
	public static final String ACTION_REFRESH_MOBI_SHOW_SUBMIT = APP_NAME + "actionrefreshmobishowshubmit";
	
	// 更新上次跑步记录
	public static final String ACTION_REFRESH_RUNNING_LOG = APP_NAME + "actionrefreshrunninglog";
	
	// 上传头像
	public static final String ACTION_UPLOADED_PORTRAIT = APP_NAME + "actionuploadedportrait";
	
	// 搜索出结果
	public static final String ACTION_REFRESH_MOBI_CIRCLE_SEARCH_RESULT = APP_NAME + "actionrefreshmobicirclesearchresult";
	
	/**
	 * Unlike the action names above, this string has no APP_NAME prefix.
	 */
	public static final String DOWNLOAD_AVATAR = "DownloadAvatar";
	
	/**
	 * An int kept beside the strings; ReceiverFactory.create has no case for 3, so passing it
	 * there returns null.
	 */
	public static final int DOWNLOAD_BACKGROUND = 3;
	
	// ====================================
	// ReceiverFactory中使用的type
	// 界面控件相关函数
	public static final int UI_ACTION = 100;
	
	// 训练页面
	public static final int REFRESH_LEARNVIEW = 101;
	
	// 圈子列表页面
	public static final int REFRESH_CIRCLR_LIST = 102;
	
	// 圈子列表页面第一个的下拉刷新
	public static final int REFRESH_CIRCLR_LIST_FIRST = 113;
	
	// 圈子某一项详细内容
	public static final int REFRESH_CIRCLR_ITEM_DETAIL = 104;
	
	// 推送某一项队详细内容
	public static final int REFRESH_NOTIFACATION_ITEM_DETAIL = 105;
	
	// 天气状态改变
	public static final int REFRESH_WEATHER = 106;
	
	// 关闭登录页面
	public static final int REFRESH_USER_LOGIN_MEMBER = 107;
	
	// 俱乐部人员变化
	public static final int REFRESH_CLUB_USERS = 108;
	
	// 运动日志变化
	public static final int REFRESH_RUNNING_LOG = 109;
	
	// 体脂秤返回
	public static final int REFRESH_SETTING_VIEW = 110;
	
	// 创建用户
	public static final int REFRESH_CREATEUSERINFO_VIEW = 111;
	
	// 测试完成页面
	public static final int REFRESH_MOBITEST_PREVIEW = 119;

	
	// 个人信息编辑页面
	public static final int REFRESH_PERSONAL_EDIT_DATA_VIEW = 112;
	
	/**
	 * Code 114 makes ReceiverFactory build a MobiCircleSearchViewReceiver, which listens for
	 * ACTION_REFRESH_MOBI_CIRCLE_SEARCH_RESULT.
	 */
	public static final int REFRESH_MOBI_CIRCLE_SEARCH = 114;
	
	// 秀: 上传, 主页, 详情, 标签
	public static final int REFRESH_SHOW_UPLOAD = 115;
	/**
	 * 116 maps to ShowMainViewReceiver in ReceiverFactory.
	 */
	public static final int REFRESH_SHOW_MAIN = 116;
	/**
	 * 117 maps to ShowItemDetailViewreceiver.
	 */
	public static final int REFRESH_SHOW_ITEM_DETAIL = 117;
	/**
	 * 118 maps to ShowTagDetailViewReceiver.
	 */
	public static final int REFRESH_SHOW_TAG_DETAIL = 118;
	
	
	
}
