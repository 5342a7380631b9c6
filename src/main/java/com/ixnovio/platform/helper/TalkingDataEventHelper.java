/*
 * Collects the event name strings for user actions: start-up, login, registration and account
 * binding by each method, profile edits, customer service and feedback, the game list, push
 * messages, charge history and logout. It holds constants only and has no behavior.
 */
package com.ixnovio.platform.helper;

public class TalkingDataEventHelper {
	public static final String INIT_KICK9 = "init_kick9";
	
	public static final String ENTER_KICK9 = "enter_kick9";
	
	public static final String ENTER_DASHBOARD = "enter_dashboard";
	
	public static final String PRE_LOGIN_IMPRESSION = "pre_login_impression";
		
	/**
	 * Login events, one per login method. The values follow the field names except
	 * LOGIN_BY_ACCOUNT, whose value has an extra word, so search by value when tracing it.
	 */
	public static final String LOGIN_BY_CHANNEL = "login_by_channel";
	public static final String LOGIN_BY_SSO = "login_by_sso";
	public static final String LOGIN_BY_ACCOUNT = "login_by_kick9_account";
	public static final String LOGIN_BY_FACEBOOK = "login_by_facebook";
	public static final String LOGIN_BY_TWITTER = "login_by_twitter";
	public static final String LOGIN_BY_GOOGLEPLUS = "login_by_googleplus";
	
	/**
	 * Registration events per method; REGISTER_BY_WEAK_ACCOUNT has no matching login or bind
	 * constant.
	 */
	public static final String REGISTER_BY_ACCOUNT = "register_by_account";
	public static final String REGISTER_BY_FACEBOOK = "register_by_facebook";
	public static final String REGISTER_BY_TWITTER = "register_by_twitter";
	public static final String REGISTER_BY_GOOGLEPLUS = "register_by_googleplus";
	public static final String REGISTER_BY_WEAK_ACCOUNT = "register_by_weak_account";
	
	/**
	 * Binding events cover only the three external login methods.
	 */
	public static final String BIND_BY_FACEBOOK = "bind_by_facebook";
	public static final String BIND_BY_TWITTER = "bind_by_twitter";
	public static final String BIND_BY_GOOGLEPLUS = "bind_by_googleplus";
	
	public static final String ENTER_CHARGE = "enter_charge";
	
	public static final String ENTER_PROFILE = "enter_profile";
	
	/**
	 * UPDATE_PROFILE sits beside one constant per editable field.
	 */
	public static final String UPDATE_PROFILE = "update_profile";
	public static final String UPDATE_AVATAR = "update_avatar";
	public static final String UPDATE_NICKNAME = "update_nickname";
	public static final String UPDATE_EMAIL = "update_email";
	public static final String UPDATE_GENDER = "update_gender";
	public static final String UPDATE_BIRTHDAY = "update_birthday";
	
	public static final String ENTER_CUSTOM_SERVICE = "enter_custom_service";
	
	public static final String SEND_CUSTOM_SERVICE_MESSAGE = "send_custom_service_message";
	
	public static final String ENTER_FEEDBACK = "enter_feedback";
	
	public static final String SEND_FEEDBACK = "send_feedback";
	
	/**
	 * Game list events split clicks from impressions, and list-level events from detail-level
	 * ones.
	 */
	public static final String ENTER_GAMELIST = "enter_gamelist";
	public static final String GAMELIST_ITEM_CLICK = "gamelist_item_click";
	public static final String GAMELIST_SETUP_CLICK = "gamelist_setup_click";
	public static final String GAMELIST_BANNER_CLICK = "gamelist_banner_click";
	public static final String GAMELIST_BANNER_IMPRESSION = "gamelist_banner_impression";
	public static final String GAMEDETAIL_SETUP_CLICK = "gamedetail_setup_click";
	public static final String GAMEDETAIL_BANNER_IMPRESSION = "gamedetail_banner_impression";
	
	public static final String ENTER_FORUM = "enter_forum";
	
	public static final String RECEIVE_PUSH_MESSAGE = "receive_push_message";
	public static final String CLICK_NOTIFICATION_BUTTON = "click_notification_button";
	
	/**
	 * Two constants for the same charge history action, told apart by the screen it was opened
	 * from.
	 */
	public static final String CLICK_CHARGE_HISTORY_IN_PROFILE = "click_charge_history_in_profile";
	public static final String CLICK_CHARGE_HISTORY_IN_CHARGE = "click_charge_history_in_charge";
	
	public static final String CLICK_BACK_GAME_BUTTON = "click_back_game_button";
	
	/**
	 * Logout event; its name ties it to the dashboard, the only logout source named here.
	 */
	public static final String LOGOUT_IN_DASHBOARD = "logout_in_dashboard";
}
