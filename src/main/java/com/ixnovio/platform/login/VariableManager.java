/*
 * Holds, in one process-wide instance, the app's id and key, the signed-in user's identity and
 * session values, customer-service contact fields and flags for connected social accounts. Code
 * reaches it through getInstance and plain getters and setters. Only getInstance is synchronized,
 * so reads and writes of the fields are not coordinated between threads. clear resets the user,
 * session and most customer-service fields while keeping appId, appKey, email, msgNum, csNum and
 * csPhone.
 */
package com.ixnovio.platform.login;

import android.text.TextUtils;

public class VariableManager {
	
	/**
	 * Created on first getInstance, or replaced through setManager.
	 */
	private static VariableManager manager;
	
	private String appId;
	
	private String appKey;
	
	private String email;
	
	private String userId;
	
	/**
	 * Starts as "" rather than null, and clear resets it to "" as well.
	 */
	private String pid = "";
	
	private String nickname;
	
	private String token;
	
	private String sessionId;

	/**
	 * 0 after clear; the String setter leaves it unchanged for an empty input.
	 */
	private long sessionExpireTime;
	
	private int userStat = 0;

	private long msgNum = 0;

	private long csNum = 0;

	private int csType = 0;

	/**
	 * Backs both the getCsUrl/setCsUrl and the getCsTextUrl/setCsTextUrl pairs, so either pair
	 * reads and writes the same value.
	 */
	private String csTextUrl;
	
	private String csTextUrlName;

	private String csWebUrl;

	private String csPhone;
	
	private String csPhoneName;
	
	private String csEmail;
	
	private String csEmailName;
	
	private String csQQGroup;
	
	private String csQQGroupName;
	
	private boolean isWeakAccount = false;
	
	private boolean isConnectFacebook = false;
	
	private boolean isConnectTwitter = false;
	
	private boolean isConnectGooglePlus = false;
	
	private VariableManager(){}
	
	/**
	 * Synchronized so that two threads calling it first at the same time cannot create two
	 * instances.
	 */
	public static synchronized VariableManager getInstance(){
		if(manager == null)
			manager = new VariableManager();
		return manager;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getSessionExpireTime() {
		return sessionExpireTime;
	}

	public void setSessionExpireTime(long sessionExpireTime) {
		this.sessionExpireTime = sessionExpireTime;
	}

	/**
	 * Sets the expire time from a server reply's field. An absent field reads as "" and leaves the
	 * time as it was.
	 */
	public void setSessionExpireTime(String sessionExpireTime) {
		if (!TextUtils.isEmpty(sessionExpireTime)) {
			// Long.valueOf throws NumberFormatException for text that is not a whole number, for
			// example "12a"; "3600" stores 3600.
			setSessionExpireTime(Long.valueOf(sessionExpireTime));
		}
	}


	public boolean isWeakAccount() {
		return isWeakAccount;
	}

	public void setWeakAccount(boolean isWeakAccount) {
		this.isWeakAccount = isWeakAccount;
	}

	/**
	 * @return the pid
	 */
	public String getPid() {
		return pid;
	}

	/**
	 * @param pid the pid to set
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * @return the userStat
	 */
	public int getUserStat() {
		return userStat;
	}

	/**
	 * @param userStat the userStat to set
	 */
	public void setUserStat(int userStat) {
		this.userStat = userStat;
	}

	public long getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(long msgNum) {
		this.msgNum = msgNum;
	}

	public long getCsNum() {
		return csNum;
	}

	public void setCsNum(long csNum) {
		this.csNum = csNum;
	}

	public void setCsType(int csType) {
		this.csType = csType;
	}

	/**
	 * Returns the field as it is, without creating an instance, so it yields null before the first
	 * getInstance.
	 */
	public static VariableManager getManager() {
		return manager;
	}

	/**
	 * Replaces the instance getInstance hands out; passing null makes the next getInstance create
	 * a fresh, empty one.
	 */
	public static void setManager(VariableManager manager) {
		VariableManager.manager = manager;
	}

	public String getCsPhone() {
		return csPhone;
	}

	public void setCsPhone(String csPhone) {
		this.csPhone = csPhone;
	}

	public String getCsEmail() {
		return csEmail;
	}

	public void setCsEmail(String csEmail) {
		this.csEmail = csEmail;
	}

	public String getCsQQGroup() {
		return csQQGroup;
	}

	public void setCsQQGroup(String csQQGroup) {
		this.csQQGroup = csQQGroup;
	}

	/**
	 * Same field as getCsTextUrl.
	 */
	public String getCsUrl() {
		return csTextUrl;
	}

	public void setCsUrl(String csUrl) {
		this.csTextUrl = csUrl;
	}

	public int getCsType() {
		return csType;
	}
	
	public String getCsTextUrl() {
		return csTextUrl;
	}

	public void setCsTextUrl(String csTextUrl) {
		this.csTextUrl = csTextUrl;
	}

	public String getCsWebUrl() {
		return csWebUrl;
	}

	public void setCsWebUrl(String csWebUrl) {
		this.csWebUrl = csWebUrl;
	}

	public String getCsPhoneName() {
		return csPhoneName;
	}

	public void setCsPhoneName(String csPhoneName) {
		this.csPhoneName = csPhoneName;
	}

	public String getCsEmailName() {
		return csEmailName;
	}

	public void setCsEmailName(String csEmailName) {
		this.csEmailName = csEmailName;
	}

	public String getCsQQGroupName() {
		return csQQGroupName;
	}

	public void setCsQQGroupName(String csQQGroupName) {
		this.csQQGroupName = csQQGroupName;
	}

	public String getCsTextUrlName() {
		return csTextUrlName;
	}

	public void setCsTextUrlName(String csTextUrlName) {
		this.csTextUrlName = csTextUrlName;
	}
	
	
	
	public boolean isConnectFacebook() {
		return isConnectFacebook;
	}

	public void setConnectFacebook(boolean isConnectFacebook) {
		this.isConnectFacebook = isConnectFacebook;
	}

	public boolean isConnectTwitter() {
		return isConnectTwitter;
	}

	public void setConnectTwitter(boolean isConnectTwitter) {
		this.isConnectTwitter = isConnectTwitter;
	}

	public boolean isConnectGooglePlus() {
		return isConnectGooglePlus;
	}

	public void setConnectGooglePlus(boolean isConnectGooglePlus) {
		this.isConnectGooglePlus = isConnectGooglePlus;
	}

	/**
	 * Leaves appId, appKey, email, msgNum, csNum and csPhone as they were; pid returns to "" and
	 * numeric fields and flags return to 0 or false.
	 */
	public void clear(){
		userId = null;
		nickname = null;
		token = null;
		sessionId = null;
		csType = 0;
		csEmail = null;
		csQQGroup = null;
		csTextUrl = null;
		csWebUrl = null;
		csEmailName = null;
		csPhoneName = null;
		csQQGroupName = null;
		csTextUrlName = null;
		sessionExpireTime = 0L;
		pid = "";
		userStat = 0;
		isWeakAccount = false;
		isConnectFacebook = false;
		isConnectGooglePlus = false;
		isConnectTwitter = false;
	}
}
