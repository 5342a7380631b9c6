/*
 * Every value here is joined by plain string concatenation, domain + path + method, to form a
 * request address. That is why paths start and end with "/" and method names carry none:
 * CHARGE_DOMAIN + ORDER_ROUTER_PATH + APPLY_ORDER_METHOD gives the apply-order address. The
 * domains can be changed at run time and are read each time an address is built. Several method
 * names repeat across paths, and the shown signatures hash only the method name, so only the path
 * keeps such requests apart.
 */
package com.ixnovio.platform.helper;

/**
 * The platform server's addresses and request paths. The domains are settings (public static and
 * not final) that point at the platform's servers; tests point them at a stand-in server. The path
 * and method names below the domains are the same as in KNABConstants, with the paths of the
 * dashboard, chat, forum and profile requests after them.
 */
public class Constants {

	/**
	 * Reassigning a domain affects only addresses built afterwards; addresses already built keep
	 * the old value.
	 */
	public static String PF_DOMAIN = "http://pf.platform.example";

	public static String PF_LOGIN_DOMAIN = "https://login.platform.example";

	/**
	 * The shown order and history-delete requests build their addresses on this domain.
	 */
	public static String CHARGE_DOMAIN = "https://charge.platform.example";

	public static String OPEN_PF_DOMAIN = "http://open.platform.example";

	public static String CHAT_DOMAIN = "http://chat.platform.example";

	public static String FORUM_DOMAIN = "http://forum.platform.example";

	/**
	 * Used with GET_K9IDS.
	 */
	public static final String GET_KICK9_ID_METHOD = "get_k9ids";

	public static final String GET_K9IDS = "/api/fb/";

	// 获取产品列表方法
	public static final String GET_PRODUCT_LIST_METHOD = "get";

	// 三方登录方法
	public static final String THIRD_LOGIN_METHOD = "lg";

	public static final String COMFIRM_TRANSACTION_METHOD = "comfirm_transaction";

	public static final String APPLY_TRANSACTION_METHOD = "apply_transaction";
	// 申请订单方法
	public static final String APPLY_ORDER_METHOD = "apply_order";

	// 订单充值方法
	public static final String ORDER_METHOD = "dispatch";

	public static final String FORGET_PWD_GET_VERICODE = "get_verify_code";

	/**
	 * Same value as RESET_PWD_METHOD, so the path placed before it decides which reset is meant.
	 */
	public static final String FORGET_PWD_RESET_PWD = "reset_pwd";

	public static final String COMFIRM_ORDER_METHOD = "comfirm_order";

	/**
	 * GAME_DETAIL_METHOD, MSG_DETAIL_METHOD, USER_PROFILE_METHOD, PEOPLE_API_METHOD,
	 * X_PROMO_METHOD, SYS_PULL_METHOD and PRE_LOG_METHOD are all "get". A signature over the
	 * method name alone is the same for every one of them.
	 */
	public static final String GAME_DETAIL_METHOD = "get";

	public static final String MSG_DETAIL_METHOD = "get";

	public static final String FAQ_PAGE_METHOD = "getall";

	public static final String SAVE_TP_INFO_METHOD = "save_tp_info";

	public static final String EMAIL_SIGN_UP_METHOD = "email_reg";

	public static final String PHONE_SIGN_UP_METHOD = "phone_reg";

	public static final String PHONE_VERIFY_METHOD = "phone_verify";

	public static final String EASY_LOGIN_METHOD = "easy_lg";

	public static final String EASY_LOGIN_TEST_METHOD = "lg_d";

	public static final String LOGIN_BY_SSO_METHOD = "sso_lg";

	public static final String LOGIN_BY_TOKEN_METHOD = "lg_t";

	public static final String LOGIN_BY_ACCOUNT_METHOD = "lg_np";

	/**
	 * PushUtil signs this name and sends it under GCM_TOKEN_PATH on PF_DOMAIN.
	 */
	public static final String GCM_TOKEN_METHOD = "add_token";

	/**
	 * PUSH_NOTIFICATION_METHOD refers to this same value.
	 */
	public static final String GCM_PUSH_METHOD = "update";

	public static final String USER_PROFILE_METHOD = "get";

	public static final String CHARGE_BALANCE_METHOD = "get_balance";

	public static final String CHARGE_HISTORY_METHOD = "get_history";

	/**
	 * Same value and path as ORDER_METHOD and ORDER_ROUTER_PATH, so direct charges and order
	 * dispatch hit the same endpoint.
	 */
	public static final String CHARGE_DIRECT_METHOD = "dispatch";

	public static final String GET_GAMELIST_METHOD = "get_list";
	
	/**
	 * RechargeHistoryDeleteRequestModel hashes this name into its signature and places it after
	 * CHARGE_HISTORY_PATH.
	 */
	public static final String DELETE_CHARGE_HISTORY_METHOD = "del_history_item";

	public static final String EASH_LOGIN_PATH = "/api/elg/";

	/**
	 * Shares "/api/lg/" with SSO_LOGIN_PATH and LOGIN_PATH; the method name alone selects the
	 * login kind.
	 */
	public static final String EASH_LOGIN_TEST_PATH = "/api/lg/";

	/**
	 * Shares "/api/bind/" with SAVE_TP_INFO_PATH.
	 */
	public static final String EASH_BIND_PATH = "/api/bind/";

	public static final String EASH_BIND_USER_METHOD = "bind_user";

	public static final String EASH_BIND_THIRD_METHOD = "bind_party";

	/**
	 * An empty user agent string.
	 */
	public static final String USER_AGENT = "";

	public static final String TRANSACTION_PATH = "/billing/";

	public static final String CHARGE_BALANCE_PATH = "/charge/balance/";

	/**
	 * The delete request's base path; it sits under "/charge/", like the balance, router and
	 * product paths.
	 */
	public static final String CHARGE_HISTORY_PATH = "/charge/order/";

	/**
	 * Base of apply_order and comfirm_order in the order requests. CHARGE_DIRECT_PATH has the same
	 * value.
	 */
	public static final String ORDER_ROUTER_PATH = "/charge/router/";

	/**
	 * Same value as ORDER_ROUTER_PATH.
	 */
	public static final String CHARGE_DIRECT_PATH = "/charge/router/";

	public static final String PEOPLE_API_METHOD = "get";

	public static final String AUTH_TOKEN_METHOD = "update_session";

	public static final String FORGET_PWD_PATH = "/api/pwd/";

	public static final String INSTALL_REFERRER_METHOD = "feedback";

	public static final String GAME_LIST_PATH = "/game/game/";

	public static final String GCM_PUSH_PATH = "/push/push/";

	public static final String GCM_TOKEN_PATH = "/sys/device/";

	public static final String SIGN_UP_PATH = "/api/reg/";

	/**
	 * Same value as POST_USER_EFFECT, so the profile resets and the effect update share one path
	 * and differ only by method.
	 */
	public static final String RESET_PROFILE_PATH = "/user/conf/";

	public static final String INFO_UPLOAD_METHOD = "upload";

	public static final String INFO_UPLOAD_PATH = "/user/info_upload/";

	public static final String INSTALL_REFERRER_PATH = "/adstat/gplus/";

	public static final String SSO_LOGIN_PATH = "/api/lg/";

	public static final String LOGIN_PATH = "/api/lg/";

	public static final String THIRD_PARTY_LOGIN_PATH = "/api/plg/";

	public static final String SAVE_TP_INFO_PATH = "/api/bind/";

	public static final String FAQ_PAGE_PATH = "/api/faq/";

	public static final String USER_PROFILE_PATH = "/user/profile/";

	/**
	 * "/user/" is also the start of USER_PROFILE_PATH, RESET_PROFILE_PATH, INFO_UPLOAD_PATH and
	 * POST_USER_EFFECT.
	 */
	public static final String PEOPLE_API_PATH = "/user/";
	
	public static final String PRODUCT_LIST_PATH = "/charge/product/";

	public static final String GAME_LIST_BANNER_METHOD = "get_glist";

	public static final String HOME_BANNER_METHOD = "get_home";

	public static final String GAME_DETAIL_BANNER_METHOD = "get_gdetail";
	
	public static final String RESET_PWD_METHOD = "reset_pwd";
	
	public static final String RESET_EMAIL_METHOD = "reset_email";
	
	public static final String LOGOUT_METHOD = "logout";
	
	public static final String RESET_NAME_METHOD = "reset_name";
	
	public static final String RESET_GENDER_METHOD = "reset_sex";
	
	public static final String RESET_BIRTH_METHOD = "reset_birth";
	
	public static final String X_PROMO_METHOD = "get";
	
	public static final String X_PROMO_PATH = "/xpromo/xp/";
	
	public static final String SYS_MSG_METHOD = "get_list";
	
	public static final String SYS_FEED_METHOD = "submit";
	
	public static final String SYS_MSG_PATH = "/sys/msg/";
	
	public static final String SYS_FEED_PATH = "/sys/feedback/";
	
	public static final String SYS_PULL_METHOD = "get";
	
	public static final String SYS_PULL_PATH = "/sys/data/";
	
	public static final String PRE_LOG_METHOD = "get";
	
	public static final String PRE_LG_PATH = "/sys/prelg/";
	
	/**
	 * The package name is appended directly after "id=", so these prefixes end without a
	 * separator.
	 */
	public static final String GOOGLE_PLAY_WEB_SCHEMA = "http://play.google.com/store/apps/details?id=";
	
	/**
	 * Like the Google web prefix, this ends in "=" so the package name is appended directly.
	 * AppHelper uses it as the Amazon store address.
	 */
	public static final String AMAZON_PLAY_WEB_SCHEMA = "http://www.amazon.com/gp/mas/dl/android?p=";

	/**
	 * Opens the store app; the web schema above serves when no store app handles this URI.
	 */
	public static final String GOOGLE_PLAY_MARKET_SCHEMA = "market://details?id=";
	
	public static final String SYS_INIT_METHOD = "init";
	
	/**
	 * A path value, like the _PATH constants, even though its name lacks that ending.
	 */
	public static final String SYS_INIT = "/api/start/";
	
	/**
	 * Page sizes: items asked for per request in lists.
	 */
	public static final int GAME_LIST_PAGE_NUM = 10;
	
	public static final int RECHARGE_HISTORY_NUM = 10;
	
	public static final int SYS_MESSAGE_PAGE_NUM = 10;
	
	public static final int PRODUCT_LIST_NUM = 10;
	
	public static final String AD_BANNER_PATH = "/ad/banner/";
	
	public static final String SYS_CS_PATH = "/sys/cs/";
	
	public static final String GET_CS_MESSAGE = "get_msg";
	
	public static final String SEND_CS_MESSAGE = "send_msg";
	
	/**
	 * Customer-service messages are fetched twenty at a time.
	 */
	public static final int CS_MESSAGE_NUM = 20;

	/**
	 * Followed by the pack() parameters and /uid/{uid} on CHAT_DOMAIN; signed with the method "get".
	 */
	public static final String GET_MENUBAR = "/menubar/get";

	/**
	 * GET_HOME_ACTIVE, GET_COMMUNITY, GET_SMILIES and GET_MENUBAR hold path and method together in
	 * one string, unlike the split constants above, so no separate method constant follows them.
	 */
	public static final String GET_HOME_ACTIVE = "/activity/get";

	public static final String GET_COMMUNITY = "/community/get";

	public static final String GET_SMILIES = "/chat/get_smilies";

	/**
	 * ToolSetRequestModel puts "get" after it for its cache key.
	 */
	public static final String TOOL_SET_PATH = "/toolset/";

	/**
	 * On FORUM_DOMAIN, followed by a query string.
	 */
	public static final String HOT_NOTE_PATH = "/hot_note.php";

	/**
	 * On PF_DOMAIN, followed by /{uid}/{key}/{appid}.
	 */
	public static final String GET_PLANTFORM_TIME = "/user/plantform_time/get";

	/**
	 * With POST_USER_EFFECT_METHOD this gives "/user/conf/reset_effect".
	 */
	public static final String POST_USER_EFFECT = "/user/conf/";

	public static final String POST_USER_EFFECT_METHOD = "reset_effect";

	/**
	 * PUSH_NOTIFICATION and PUSH_NOTIFICATION_METHOD copy GCM_PUSH_PATH and GCM_PUSH_METHOD, so
	 * changing either original in the source changes both names.
	 */
	public static final String PUSH_NOTIFICATION = GCM_PUSH_PATH;

	public static final String PUSH_NOTIFICATION_METHOD = GCM_PUSH_METHOD;
}
